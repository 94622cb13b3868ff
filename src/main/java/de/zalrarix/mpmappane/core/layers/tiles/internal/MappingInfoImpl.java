/*
 * Converts coordinates between a source and a target projection by going through geographic
 * coordinates, and exposes the tile scheme, geometry factory and one splitter per projection. The
 * constructor rejects pairs whose ellipsoids are incompatible. It then decides once whether both
 * projections share a class and map source tiles onto the target by an affine transform, and
 * hasCompatibleProjections reports that answer. All fields are final and set in the constructor.
 */
package de.zalrarix.mpmappane.core.layers.tiles.internal;

import de.zalrarix.mpcore.gis.geo.GeoCoordinate;
import de.zalrarix.mpcore.gis.proj.ProjectedBounds;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.gis.tiles.GeoTileSchemeSettings;
import de.zalrarix.mpcore.gis.tiles.TileID;
import de.zalrarix.mpcore.util.jts.gf.GeometryFactoryExt;
import de.zalrarix.mpmappane.core.layers.tiles.MappingInfo;
import de.zalrarix.mpmappane.core.util.GeoGeometrySplitter;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.util.AffineTransformation;
import org.locationtech.jts.geom.util.AffineTransformationBuilder;

public class MappingInfoImpl implements MappingInfo
{
	private final Projection targetProjection;
	private final Projection sourceProjection;
	private final GeoTileSchemeSettings tileSchemeSettings;
	private final double maxDist;
	private final GeometryFactoryExt gf;
	private final int zoomLevel;
	private final boolean compatibleProjections;

	private final GeoGeometrySplitter geoTargetGeometrySplitter;
	private final GeoGeometrySplitter geoSourceGeometrySplitter;


	public MappingInfoImpl( final Projection targetProjection, final Projection sourceProjection, final GeoTileSchemeSettings tileSchemeSettings,
			final double maxDist, final GeometryFactoryExt gf )
	{
		// Checked before any field is assigned, so an incompatible pair fails at once with
		// IllegalArgumentException.
		if( !targetProjection.getEllipsoid().isCompatibleWith( sourceProjection.getEllipsoid() ) )
			throw new IllegalArgumentException( "Source and target ellipsoids are not compatible." );
		this.targetProjection = targetProjection;
		this.sourceProjection = sourceProjection;
		this.tileSchemeSettings = tileSchemeSettings;
		this.maxDist = maxDist;
		this.gf = gf;
		zoomLevel = tileSchemeSettings.getZoomLevel();
		// This must run after the projection and tile scheme fields are assigned, because the
		// affine test converts tile corners through them. The && skips that test when the
		// projection classes differ.
		compatibleProjections = (targetProjection.getClass() == sourceProjection.getClass()) && sourceToTargetTransformIsAffine();

		geoTargetGeometrySplitter = new GeoGeometrySplitter( targetProjection.getCutInfo(), gf, targetProjection.getEllipsoid() );
		geoSourceGeometrySplitter = new GeoGeometrySplitter( sourceProjection.getCutInfo(), gf, sourceProjection.getEllipsoid() );
	}


	private boolean sourceToTargetTransformIsAffine()
	{
		// determine if corresponding source tiles can be transformed into target tiles by an affine transform
		final TileID tileID = tileSchemeSettings.getTileID( 0.0, 0.0 );
		// Only the tile that getTileID returns for (0.0, 0.0) is sampled, so the answer reflects
		// the mapping over that one tile's bounds.
		final ProjectedBounds tileBounds = tileSchemeSettings.getTileBounds( tileID );

		final Coordinate s0 = new Coordinate( tileBounds.getMinX(), tileBounds.getMinY() );
		final Coordinate s1 = new Coordinate( tileBounds.getMaxX(), tileBounds.getMinY() );
		final Coordinate s2 = new Coordinate( tileBounds.getMaxX(), tileBounds.getMaxY() );
		final Coordinate s3 = new Coordinate( tileBounds.getMinX(), tileBounds.getMaxY() );

		final Coordinate t0 = toCoordinate( toProjectedTargetCoordinate( s0.getX(), s0.getY() ) );
		final Coordinate t1 = toCoordinate( toProjectedTargetCoordinate( s1.getX(), s1.getY() ) );
		final Coordinate t2 = toCoordinate( toProjectedTargetCoordinate( s2.getX(), s2.getY() ) );
		final Coordinate t3 = toCoordinate( toProjectedTargetCoordinate( s3.getX(), s3.getY() ) );

		// Each builder fits the affine transform mapping one corner triangle exactly onto its
		// images, and the two triangles share the s0–s2 diagonal. If corners
		// (0,0),(1,0),(1,1),(0,1) go to (0,0),(2,0),(2,2),(0,2), both fits give entries
		// [2,0,0,0,2,0]. Moving only t2 to (2,2.1) gives the first fit a y-scale of 2.1, but the
		// second a y-scale of 2 with a 0.1 shear.
		final AffineTransformation sToT1 = new AffineTransformationBuilder( s0, s1, s2, t0, t1, t2 ).getTransformation();
		final AffineTransformation sToT2 = new AffineTransformationBuilder( s0, s3, s2, t0, t3, t2 ).getTransformation();

		final double[] m1 = sToT1.getMatrixEntries();
		final double[] m2 = sToT2.getMatrixEntries();

		boolean almostEqual = true;
		// Compares all six matrix entries with an absolute tolerance of 1.0e-10 and stops at the
		// first mismatch, so the result is true only if every entry is within it.
		for( int i = 0; i < m1.length; ++i )
		{
			almostEqual &= Math.abs( m1[i] - m2[i] ) < 1.0e-10;
			if( !almostEqual )
				break;
		}

		return almostEqual;
	}


	private Coordinate toCoordinate( final ProjectedCoordinate value )
	{
		return new Coordinate( value.getX(), value.getY() );
	}


	@Override
	public double getMaxDist()
	{
		return maxDist;
	}


	@Override
	public int getZoomLevel()
	{
		return zoomLevel;
	}


	@Override
	public GeometryFactoryExt getGeometryFactory()
	{
		return gf;
	}


	@Override
	public GeoGeometrySplitter getGeoTargetGeometrySplitter()
	{
		return geoTargetGeometrySplitter;
	}


	@Override
	public GeoGeometrySplitter getGeoSourceGeometrySplitter()
	{
		return geoSourceGeometrySplitter;
	}


	@Override
	public boolean hasCompatibleProjections()
	{
		return compatibleProjections;
	}


	@Override
	public ProjectedBounds getProjectedSourceTileBounds( final TileID tileID )
	{
		return tileSchemeSettings.getTileBounds( tileID );
	}


	@Override
	public ProjectedCoordinate createProjectedSourceCoordinate( final double x, final double y )
	{
		return sourceProjection.createProjectedCoordinate( x, y );
	}


	@Override
	public ProjectedCoordinate createProjectedTargetCoordinate( final double x, final double y )
	{
		return targetProjection.createProjectedCoordinate( x, y );
	}


	@Override
	public ProjectedCoordinate toProjectedSourceCoordinate( final double projectedTargetX, final double projectedTargetY )
	{
		// Inverts the target projection to a geographic coordinate, then projects that into the
		// source system; toProjectedTargetCoordinate runs the same path the other way.
		return sourceProjection.toProjectedCoordinate( targetProjection.toGeoCoordinate( projectedTargetX, projectedTargetY ) );
	}


	@Override
	public ProjectedCoordinate toProjectedTargetCoordinate( final double projectedSourceX, final double projectedSourceY )
	{
		return targetProjection.toProjectedCoordinate( sourceProjection.toGeoCoordinate( projectedSourceX, projectedSourceY ) );
	}


	@Override
	public GeoCoordinate toGeoTargetCoordinate( final ProjectedCoordinate sourceCoordinate )
	{
		// Goes through the source projection's inverse, so the argument is read in
		// source-projected units.
		return sourceProjection.toGeoCoordinate( sourceCoordinate );
	}


	@Override
	public ProjectedCoordinate toProjectedSourceCoordinate( final GeoCoordinate targetCoordinate )
	{
		return sourceProjection.toProjectedCoordinate( targetCoordinate );
	}


	@Override
	public GeoCoordinate createGeoTargetCoordinate( final double x, final double y )
	{
		// Uses the target ellipsoid, which the constructor has already required to be compatible
		// with the source one.
		return targetProjection.getEllipsoid().createGeoCoordinate( x, y );
	}

}
