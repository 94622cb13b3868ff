/*
 * Turns a list of geo coordinates into a renderer path that follows the viewport. Segments are
 * densified in geo space, the resulting line or ring goes through the splitter, and each split
 * piece is drawn as a projected subpath. A projection change, or a meters-per-pixel change outside
 * the ratio band, rebuilds everything with a new tolerance; a scale change inside the band only
 * reapplies styles. Subclasses supply the line generators and the copy and styling steps, which
 * initGeometry runs after the root path is rebuilt. The split geo geometry is kept for outline hit
 * tests against a small box around a location.
 */
package de.zalrarix.mpmappane.core.layers.geom;

import de.zalrarix.mpcore.gis.geo.GeoCoordinate;
import de.zalrarix.mpcore.gis.geo.GeoLineGenerator;
import de.zalrarix.mpcore.gis.proj.ProjectedLineGenerator;
import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.util.jts.gf.GeometryFactoryExt;
import de.zalrarix.mpmappane.core.util.GenericGeoPathRenderer;
import de.zalrarix.mpmappane.core.util.GeoGeometrySplitter;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.Polygon;

public abstract class AbstractGenericGeoPath<S, P> extends AbstractGeoGeometry {

    /**
     * The tolerance is a tenth of a pixel, turned into world meters by multiplying with meters per
     * pixel.
     */
    protected static final double ACC_PIX = 0.1;
    protected static final int MAX_DEPTH = 20;
    protected static double maxDistRatioUpperLimit = 2.0;
    /**
     * Together these form the band 0.5 to 2 for the ratio of old to new tolerance. Inside that
     * band the path is not rebuilt.
     */
    protected static double maxDistRatioLowerLimit = 1.0 / maxDistRatioUpperLimit;
    protected static final GeometryFactoryExt gf = new GeometryFactoryExt();

    protected final List<GeoCoordinate> points;
    protected final boolean closed;
    protected P rootPath;
    protected GeoGeometrySplitter geometrySplitter = null;
    protected List<S> shapeStyles;
    protected double maxDist;
    protected double previousScale;
    protected GenericGeoPathRenderer<P> pathRenderer;
    protected Geometry geoGeometry;

    /**
     * Create a new base geometry.
     *
     * @param points     A list of geo coordinates.
     * @param closed     If {@code true}, then close the path.
     * @param shapeStyles A list of styles to apply.
     * @param pathRenderer Renderer to generate path.
     */
    protected AbstractGenericGeoPath(
            final List<GeoCoordinate> points,
            final boolean closed,
            final List<S> shapeStyles,
            final GenericGeoPathRenderer<P> pathRenderer)
    {
        assert !points.isEmpty() : "Points must not be empty.";
        this.pathRenderer = pathRenderer;
        this.shapeStyles = shapeStyles;
        this.closed = closed;
        // The list is copied, so later changes to the caller's list do not change this path.
        this.points = new ArrayList<GeoCoordinate>( points );
    }

    protected abstract GeoLineGenerator getGeoLineGenerator();
    protected abstract ProjectedLineGenerator getProjectedLineGenerator();
    protected abstract void copyGeometry();
    protected abstract void applyStylesToGeometry();

    /**
     * The order is fixed: the root path must be rebuilt before subclasses copy it and then style
     * the copy. The renderer's path object is created once and reused afterwards.
     */
    protected void initGeometry() {
        if (this.rootPath == null) {
            this.rootPath = this.pathRenderer.newPath();
        }
        this.createRootGeometry();
        this.copyGeometry();
        this.applyStylesToGeometry();
    }

    protected void updateGeometry() {
        this.applyStylesToGeometry();
    }

    @Override
    public void onViewportAndProjectionChange() {
        // maxDist must be set before initGeometry, because both line generators densify with it.
        this.maxDist = this.viewport.getWorldMetersPerPixel() * ACC_PIX;
        this.previousScale = this.viewport.getScale();
        this.initGeometry();
    }

    @Override
    public void onViewportChange() {
        double newMaxDist = this.viewport.getWorldMetersPerPixel() * ACC_PIX;
        // For example, an old tolerance of 1.0 m and a new one of 0.4 m give a ratio of 2.5, above
        // 2, so the path is rebuilt. A new tolerance of 0.6 m gives about 1.67, so at most the
        // styles are reapplied.
        double maxDistRatio = this.maxDist / newMaxDist;
        if ( maxDistRatio < maxDistRatioLowerLimit || maxDistRatio > maxDistRatioUpperLimit ) {
            this.maxDist = newMaxDist;
            this.initGeometry();
        }
        else {
            if (this.previousScale != this.viewport.getScale()) {
                this.updateGeometry();
            }
        }
        // Updated on both branches, so the next call compares against the scale used now.
        this.previousScale = this.viewport.getScale();
    }

    private Polygon createSelectionArea(GeoCoordinate location, double radiusMeters) {
        // The circumference of the ellipsoid's equator, from its semi-major axis, converts a
        // radius in meters to degrees of latitude.
        double circumference = this.viewport.getProjection().getEllipsoid().getSemiMajorAxis() * 2.0 * Math.PI;
        double lonDeg = location.getLonDeg();
        double latDeg = location.getLatDeg();
        // Near the poles cos(lat) goes to zero and the longitude width would blow up, so an empty
        // polygon is returned there. Nothing intersects an empty polygon, so no selection happens.
        if (-89.999 < latDeg && latDeg < 89.999) {
            // For example, a circumference of 40,000 km and a radius of 10 m give
            // 360*10/40,000,000 = 0.00009 degrees. At latitude 60, cos is 0.5, so the longitude
            // half-width doubles to 0.00018.
            double deltaLatDeg = 360.0 * radiusMeters / circumference;
            double deltaLonDeg = deltaLatDeg / Math.cos(Math.toRadians(latDeg));
            // Coordinates are (x=lon, y=lat), matching the split geometry's axis order; the ring
            // repeats its first corner to close.
            return gf.createPolygon(
                    new Coordinate[] {
                            new Coordinate(lonDeg - deltaLonDeg, latDeg - deltaLatDeg),
                            new Coordinate(lonDeg + deltaLonDeg, latDeg - deltaLatDeg),
                            new Coordinate(lonDeg + deltaLonDeg, latDeg + deltaLatDeg),
                            new Coordinate(lonDeg - deltaLonDeg, latDeg + deltaLatDeg),
                            new Coordinate(lonDeg - deltaLonDeg, latDeg - deltaLatDeg)
                    }
            );
        }
        else {
            return gf.createPolygon();
        }
    }

    public boolean selectsOutline(GeoCoordinate location, double radiusMeters) {
        if (this.geoGeometry != null) {
          // Tests against the split geo geometry, not the projected path. It stays false until
          // createRootGeometry has run.
          return this.geoGeometry.intersects( this.createSelectionArea(location, radiusMeters) );
        }
        else {
            return false;
        }
    }

    public boolean selectsArea(GeoCoordinate location, double radiusMeters) {
        return false;
    }

    protected void createRootGeometry() {
        // The root path is cleared first, so every rebuild starts from an empty path.
        this.pathRenderer.clear(this.rootPath);
        if (this.points.isEmpty()) {
            this.geometrySplitter = null;
        }
        else {
            // The splitter takes the ellipsoid of the first point. It receives the central
            // meridian and half width from the projection's cut info before split is called.
            this.geometrySplitter = new GeoGeometrySplitter( Double.NaN, Double.NaN, gf, this.points.get(0).getEllipsoid() );
            Projection projection = this.viewport.getProjection();
            this.geometrySplitter.setCentralMeridian(projection.getCutInfo().getCentralMeridian());
            this.geometrySplitter.setHalfWidth(projection.getCutInfo().getHalfWidthDeg());
            final ArrayList<GeoCoordinate> coordinateList = new ArrayList<GeoCoordinate>();
            GeoCoordinate from = null;
            GeoCoordinate to = null;
            final GeoLineGenerator lineGenerator = getGeoLineGenerator();
            boolean first = true;
            boolean append = false;
            // The first point only seeds 'to'. Each later point adds the segment from its
            // predecessor, with append false for the first segment only. A single point adds no
            // segment and leaves the coordinate list empty.
            for (GeoCoordinate gc : this.points) {
                from = to;
                to = gc;
                if (first) {
                    first = false;
                }
                else {
                    lineGenerator.addLineSegment(from, to, maxDist, MAX_DEPTH, coordinateList, append);
                    append = true;
                }
            }
            // A closed path is built as a linear ring from the densified coordinates, an open one
            // as a line string; either way it goes through the splitter first.
            if (closed) {
                this.geoGeometry = geometrySplitter.split( gf.createLinearRing( coordinateList ) );
            }
            else {
                this.geoGeometry = geometrySplitter.split( gf.createLineString( coordinateList ) );
            }
            this.createRootPath(this.geoGeometry, closed);
        }
    }

    protected void createRootPath(Geometry geom, boolean closed) {
        if (geom != null) {
            Projection projection = this.viewport.getProjection();
            for (int n = 0; n < geom.getNumGeometries(); n++) {
                // A fresh projected line generator is taken for each piece, so no state carries
                // over between subpaths.
                final ProjectedLineGenerator projLineGenerator = getProjectedLineGenerator();
                Geometry g = geom.getGeometryN(n);
                // A side of the split is a collection whose pieces are each their own subpath.
                if (g instanceof GeometryCollection) {
                    this.createRootPath(g, closed);
                    continue;
                }
                boolean first = true;
                boolean append = false;
                GeoCoordinate pgc = null;
                for( Coordinate c : g.getCoordinates() ) {
                    // x and y are read back as longitude and latitude on the projection's
                    // ellipsoid.
                    GeoCoordinate gc = projection.getEllipsoid().createGeoCoordinate( c.x, c.y );
                    // A point within 1e-6 of the last kept point is skipped, and pgc advances only
                    // on kept points, so repeated vertices add no zero-length segments.
                    if ( pgc == null || !gc.equals2D( pgc, 1e-6 ) ) {
                        if ( first ) {
                            first = false;
                        }
                        else {
                            this.pathRenderer.addLineSegment( projLineGenerator, pgc, gc, maxDist, MAX_DEPTH, rootPath, append );
                            append = true;
                        }
                        pgc = gc;
                    }
                }
                // Each piece with points is closed on its own, so a ring split into several pieces
                // yields several closed subpaths.
                if (closed && g.getNumPoints() > 0) {
                    this.pathRenderer.close( this.rootPath );
                }
            }
        }
    }

}
