/*
 * Splits a lon/lat LineString or LinearRing at a cut meridian into a western and an eastern part.
 * The cut meridians lie halfWidthDeg west and east of the central meridian and are recomputed by
 * init whenever either setter runs. split collects longitude bounds and cuts at the western
 * meridian if the bounds contain it, otherwise at the eastern one, and otherwise returns the
 * input. computeCutGeometry adjusts the longitudes, intersects the result with a 360° box on each
 * side of the cut, and normalizedGeometry maps each piece back.
 */
package de.zalrarix.mpmappane.core.util;

import de.zalrarix.mpcore.gis.geo.Ellipsoid;
import de.zalrarix.mpcore.gis.geo.EllipsoidFactory;
import de.zalrarix.mpcore.gis.geo.GeoBoundsBuilder;
import de.zalrarix.mpcore.gis.proj.CutInfo;
import de.zalrarix.mpcore.util.AngleUtil;
import de.zalrarix.mpcore.util.jts.gf.GeometryFactoryExt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoGeometrySplitter {
	
	private static final Logger log = LoggerFactory.getLogger(GeoGeometrySplitter.class.getName());

	private final GeometryFactoryExt gf;
	
	private double centralMeridian;
	
	private double halfWidthDeg;
	
	/**
	 * Kept unwrapped, so it may lie outside [-180, 180]: central 170 with half width 30 gives 140
	 * here and 200 for the eastern one.
	 */
	private double deNormalizedWesternCutMeridian;
	
	private double deNormalizedEasternCutMeridian;
	
	private final Ellipsoid ellipsoid;
	
	public GeoGeometrySplitter(GeometryFactoryExt gf, Ellipsoid ellipsoid) {
		// Central meridian 0 and half width 180 put the cut meridians at -180 and +180.
		this(0.0, 180, gf, ellipsoid);
	}

	public GeoGeometrySplitter(CutInfo cutInfo, GeometryFactoryExt gf, Ellipsoid ellipsoid) {
		this(cutInfo.getCentralMeridian(), cutInfo.getHalfWidthDeg(), gf, ellipsoid);
	}

	public GeoGeometrySplitter(double centralMeridian, double halfWidthDeg, GeometryFactoryExt gf, Ellipsoid ellipsoid) {
		this.gf = gf;
		this.ellipsoid = ellipsoid;
		setCentralMeridian(centralMeridian);
		setHalfWidth(halfWidthDeg);
		init();
	}
	
	public void setCutInfo(CutInfo cutInfo) {
		setCentralMeridian(cutInfo.getCentralMeridian());
		setHalfWidth(cutInfo.getHalfWidthDeg());
	}
	
	public double getCentralMeridian() {
		return centralMeridian;
	}

	public void setCentralMeridian(double centralMeridian) {
		if (centralMeridian < -180 || centralMeridian > 180) {
			throw new IllegalArgumentException("Central meridian out of bounds [-180°, +180°]: " + centralMeridian);
		}
		this.centralMeridian = centralMeridian;
		init();
	}

	public double getHalfWidth() {
		return halfWidthDeg;
	}

	public void setHalfWidth(double halfWidthDeg) {
		if (halfWidthDeg <= 0 || halfWidthDeg > 180) {
			throw new IllegalArgumentException("Half width out of bounds ]0°, +180°]: " + halfWidthDeg);
		}
		this.halfWidthDeg = halfWidthDeg;
		init();
	}
	
	private void init() {
		deNormalizedWesternCutMeridian = centralMeridian - halfWidthDeg;
		deNormalizedEasternCutMeridian = centralMeridian + halfWidthDeg;
	}
	
	private GeoBoundsBuilder getGeoBoundsBuilder(LineString lineString) {
		GeoBoundsBuilder geoBoundsBuilder = EllipsoidFactory.get().createGeoBoundsBuilder(ellipsoid);
		CoordinateSequence cseq = lineString.getCoordinateSequence();
		for (int n=0; n < cseq.size(); ++n) {
			geoBoundsBuilder.addCoordinate(cseq.getX(n), cseq.getY(n));
		}
		return geoBoundsBuilder;
	}
	
	public Geometry split(LineString lineString) {
		return split(lineString, getGeoBoundsBuilder(lineString));
	}
	
	public Geometry split(LineString lineString, GeoBoundsBuilder geoBoundsBuilder) {
		CoordinateSequence cseq = lineString.getCoordinateSequence();
		// The western cut is tested first, so bounds that contain both cut meridians are cut only
		// at the western one; a LinearRing input is cut as a closed polygon.
		if (isInside(deNormalizedWesternCutMeridian, geoBoundsBuilder)) {
			return computeCutGeometry(cseq, lineString instanceof LinearRing, deNormalizedWesternCutMeridian);
		}
		if (isInside(deNormalizedEasternCutMeridian, geoBoundsBuilder)) {
			return computeCutGeometry(cseq, lineString instanceof LinearRing, deNormalizedEasternCutMeridian);
		}
		// The bounds contain neither cut meridian, so the same instance is returned uncut.
		return lineString;
	}

	private boolean isInside(double deNormalizedCutMeridian, GeoBoundsBuilder geoBoundsBuilder) {
		// Both ends are inclusive, so a geometry that only touches a cut meridian is still cut.
		return geoBoundsBuilder.getDeNormalizedMinLongitude() <= deNormalizedCutMeridian && deNormalizedCutMeridian <= geoBoundsBuilder.getDeNormalizedMaxLongitude();
	}

	private Geometry computeCutGeometry(CoordinateSequence cseq, boolean closed, double deNormalizedCutMeridian) {
		Coordinate[] denormCoords = new Coordinate[cseq.size()];
		double deNormalizedLonDeg, prevDeNormalizedLonDeg = Double.NaN;
		// The previous adjusted longitude, seeded with the first point's own, is the reference for
		// adjusting the next one; a coordinate is only copied when its longitude changes.
		for (int n=0; n < cseq.size(); ++n) {
			Coordinate c = cseq.getCoordinate(n);
			if (n == 0) {
				prevDeNormalizedLonDeg = c.x;
			}
			deNormalizedLonDeg = AngleUtil.normalizeLongitudeRelativeToPoint(c.x, prevDeNormalizedLonDeg);
			denormCoords[n] = deNormalizedLonDeg != c.x ? new Coordinate(deNormalizedLonDeg, c.y): c;
			prevDeNormalizedLonDeg = deNormalizedLonDeg;
		}
		Geometry denormLineString;
		if (closed) {
			// After adjustment the last vertex may no longer equal the first; copying it over the
			// first closes the ring, so the intersections below yield polygon pieces.
			denormCoords[0] = denormCoords[denormCoords.length-1];
			try {
				denormLineString = gf.createPolygon(denormCoords);
			} catch (IllegalArgumentException e) {
				// The coordinates and the closure check are logged, then the exception is rethrown
				// unchanged.
				log.error("Cannot create polygon from: " + Arrays.toString(denormCoords));
				log.error(String.format(
					"Cannot create polygon. Num. Pts.: %d, is eff. closed: %b"
					, denormCoords.length
					, denormCoords.length > 0 ? denormCoords[0].equals2D(denormCoords[denormCoords.length-1]): false)
				, e);
				throw e;
			}
		} else {
			denormLineString = gf.createLineString(denormCoords);
		}
		// A 360° wide box that ends at the cut meridian; latitudes -100 to 100 cover every
		// latitude with margin. Cut 180 gives longitudes -180 to 180.
		Polygon westernQuadrant = gf.createPolygon(
			new Coordinate[] {
				  new Coordinate(deNormalizedCutMeridian, -100)
				, new Coordinate(deNormalizedCutMeridian - 360.0, -100)
				, new Coordinate(deNormalizedCutMeridian - 360.0, 100)
				, new Coordinate(deNormalizedCutMeridian, 100)
				, new Coordinate(deNormalizedCutMeridian, -100)
			}
		);
		Geometry westernGeom = denormLineString.intersection(westernQuadrant);
		Geometry normalizedWesternGeom = normalizedGeometry(westernGeom, deNormalizedCutMeridian);
		// The mirror box starts at the cut meridian, for example 180 to 540 for cut 180.
		Polygon easternQuadrant = gf.createPolygon(
			new Coordinate[] {
				  new Coordinate(deNormalizedCutMeridian, -100)
				, new Coordinate(deNormalizedCutMeridian + 360.0, -100)
				, new Coordinate(deNormalizedCutMeridian + 360.0, 100)
				, new Coordinate(deNormalizedCutMeridian, 100)
				, new Coordinate(deNormalizedCutMeridian, -100)
			}
		);
		Geometry easternGeom = denormLineString.intersection(easternQuadrant);
		Geometry normalizedEasternGeom = normalizedGeometry(easternGeom, deNormalizedCutMeridian);
		// Western part first, then eastern, each a collection built by normalizedGeometry.
		return gf.createGeometryCollection(
			new Geometry[] { normalizedWesternGeom, normalizedEasternGeom }
		);
	}

	/**
	 * Rebuilds each component with its longitudes clamped to its own side of the cut and then
	 * normalized; returns null for a null input.
	 */
	private Geometry normalizedGeometry(Geometry geom, double deNormalizedCutMeridian) {
		if (geom != null) {
			List<Geometry> normGeoms = new ArrayList<>();
			for (int n=0; n < geom.getNumGeometries(); ++n) {
				Geometry g = geom.getGeometryN(n);
				Envelope e = g.getEnvelopeInternal();
				Coordinate[] coords = g.getCoordinates();
				// A piece whose envelope starts exactly at the cut is handled as eastern and kept
				// 10 ulps of halfWidthDeg east of it; every other piece is capped the same
				// distance west. With half width 180 one ulp is 2^-45, so a vertex at cut 180
				// becomes about 180 + 2.8e-13 before normalizing.
				if (deNormalizedCutMeridian == e.getMinX()) {
					double minBound = deNormalizedCutMeridian + 10*Math.ulp(halfWidthDeg);
					for (int i=0; i < coords.length; ++i) {
						Coordinate c = coords[i];
						double newLon = AngleUtil.normalizedLongitude(Math.max(c.x, minBound));
						if (newLon != c.x) {
							coords[i] = new Coordinate(newLon, c.y);
						}
					}
				} else {
					double maxBound = deNormalizedCutMeridian - 10*Math.ulp(halfWidthDeg);
					for (int i=0; i < coords.length; ++i) {
						Coordinate c = coords[i];
						double newLon = AngleUtil.normalizedLongitude(Math.min(c.x, maxBound));
						if (newLon != c.x) {
							coords[i] = new Coordinate(newLon, c.y);
						}
					}
				}
				// Each kept component is rebuilt with its own type from the adjusted coordinates;
				// a type other than polygon, line or point throws.
				if (g instanceof Polygon) {
					normGeoms.add(gf.createPolygon(coords));
				} else if (g instanceof LineString) {
					if (g instanceof LinearRing) {
						normGeoms.add(gf.createLinearRing(coords));
					} else {
						normGeoms.add(gf.createLineString(coords));
					}
				} else if (g instanceof Point) {
					// Points are dropped from the result.
				} else {
					throw new IllegalArgumentException("Unexpected geometry type detected: " + g.getClass().getName());
				}
			}
			return gf.createGeometryCollection(normGeoms.toArray(new Geometry[normGeoms.size()]));
		} else {
			return null;
		}
	}
	
}
