/*
 * Tests three helpers. GeoGeometrySplitter cuts lon/lat geometries at the meridian 180° from its
 * central meridian, and GeoGeometrySplitterUtil applies that split to rings. GeoJTSUtils turns
 * geographic or projected coordinate lists into JTS polygons and line strings. The split tests
 * read each resulting part's envelope and check where the cut fell.
 */
package de.zalrarix.mpmappane.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalrarix.mpcore.gis.geo.Ellipsoid;
import de.zalrarix.mpcore.gis.geo.EllipsoidFactory;
import de.zalrarix.mpcore.gis.geo.GeoCoordinate;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.gis.proj.ProjectionFactory;
import de.zalrarix.mpcore.util.jts.gf.GeometryFactoryExt;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.junit.jupiter.api.Test;

class GeoUtilTest {

    private static final GeometryFactoryExt GF = new GeometryFactoryExt();
    private static final Ellipsoid WGS84 = EllipsoidFactory.get().getWGS84();

    /**
     * Takes alternating longitude and latitude values, x first; an odd trailing value is dropped
     * by the integer division.
     */
    private static LineString line(final double... lonLat) {
        final Coordinate[] coordinates = new Coordinate[lonLat.length / 2];
        for (int i = 0; i < coordinates.length; i++) {
            coordinates[i] = new Coordinate(lonLat[2 * i], lonLat[2 * i + 1]);
        }
        return GF.createLineString(coordinates);
    }

    /** The envelopes of the western and the eastern part. */
    private static Envelope[] parts(final Geometry split) {
        // Fails unless the split gave exactly two parts; the envelopes keep the order the split
        // returned its parts in.
        assertEquals(2, split.getNumGeometries());
        return new Envelope[] { split.getGeometryN(0).getEnvelopeInternal(), split.getGeometryN(1).getEnvelopeInternal() };
    }

    @Test
    void linesAreSplitAtTheEasternOrWesternCut() {
        final GeoGeometrySplitter splitter = new GeoGeometrySplitter(GF, WGS84);
        // The line runs east across 180°, from 170 to −170: 20° of longitude in all, with the cut
        // after 10°. The latitude at the cut is interpolated halfway between 0 and 10, i.e. 5, the
        // eastern part's minimum y.
        Envelope[] parts = parts(splitter.split(line(170, 0, -170, 10)));
        assertEquals(170, parts[0].getMinX());
        assertEquals(180, parts[0].getMaxX(), 1e-9);
        assertEquals(-180, parts[1].getMinX(), 1e-9);
        assertEquals(-170, parts[1].getMaxX());
        assertEquals(5, parts[1].getMinY(), 1e-9);

        // Run in the opposite direction, the 170..180 part still comes first, so the part order
        // does not follow the line's direction.
        parts = parts(splitter.split(line(-170, 0, 170, 10)));
        assertEquals(170, parts[0].getMinX());
        assertEquals(180, parts[0].getMaxX(), 1e-9);
        assertEquals(-170, parts[1].getMaxX());

        final LineString inside = line(-175, 0, -165, 0);
        // A line that crosses no cut comes back as the very same instance.
        assertSame(inside, splitter.split(inside));
        // With central meridian 10 the cut moves to 10 − 180 = −170, which now lies inside the
        // line, so the line is split there.
        splitter.setCentralMeridian(10);
        parts = parts(splitter.split(inside));
        assertEquals(-175, parts[0].getMinX());
        assertEquals(-170, parts[0].getMaxX(), 1e-9);
        assertEquals(-170, parts[1].getMinX(), 1e-9);
        assertEquals(-165, parts[1].getMaxX());
    }

    @Test
    void outOfRangeCutIsRejected() {
        final GeoGeometrySplitter splitter = new GeoGeometrySplitter(GF, WGS84);
        // 180.5 is out of range for both setters, and a half width of 0 is rejected too.
        assertThrows(IllegalArgumentException.class, () -> splitter.setCentralMeridian(180.5));
        assertThrows(IllegalArgumentException.class, () -> splitter.setHalfWidth(0));
        assertThrows(IllegalArgumentException.class, () -> splitter.setHalfWidth(180.5));
    }

    @Test
    void ringsAreSplitIntoRings() {
        final GeoGeometrySplitterUtil util = new GeoGeometrySplitterUtil(new GeoGeometrySplitter(GF, WGS84));
        // A box from 170 to −170 across the cut becomes two rings, each closed again so that its
        // first and last points match.
        final List<LinearRing> rings = util.createSplittedGeoCoordinateRings(
            GF.createLinearRing(line(170, -10, -170, -10, -170, 10, 170, 10, 170, -10).getCoordinates()));
        assertEquals(2, rings.size());
        final Envelope west = rings.get(0).getEnvelopeInternal();
        final Envelope east = rings.get(1).getEnvelopeInternal();
        assertEquals(170, west.getMinX());
        assertEquals(180, west.getMaxX(), 1e-9);
        assertEquals(-180, east.getMinX(), 1e-9);
        assertEquals(-170, east.getMaxX());
        assertTrue(rings.get(0).isClosed() && rings.get(1).isClosed());

        final LinearRing inside = GF.createLinearRing(line(0, 0, 10, 0, 10, 10, 0, 0).getCoordinates());
        // A ring that crosses no cut is returned alone in a list, equal to the input.
        assertEquals(List.of(inside), util.createSplittedGeoCoordinateRings(inside));
    }

    @Test
    void geoAndProjectedPointsToJTS() {
        final Projection projection = new ProjectionFactory().createDefaultProjection();
        final List<GeoCoordinate> geo = List.of(WGS84.createGeoCoordinate(0, 0), WGS84.createGeoCoordinate(10, 0),
                                                WGS84.createGeoCoordinate(10, 10));
        // Three geographic points become four polygon points, because the exterior ring is closed
        // by repeating the first point. Each point is projected first, as the check on point 2
        // shows; the line string keeps three points and is not closed.
        final Polygon polygon = GeoJTSUtils.toPolygon(projection, geo, GF);
        assertEquals(4, polygon.getNumPoints());
        assertTrue(polygon.getCoordinates()[2].equals2D(projection.toProjectedCoordinate(geo.get(2)), 1e-9));
        assertEquals(3, GeoJTSUtils.toLineString(projection, geo, GF).getNumPoints());

        final List<ProjectedCoordinate> projected = List.of(new ProjectedCoordinate(0, 0), new ProjectedCoordinate(1, 0),
                                                            new ProjectedCoordinate(1, 1));
        // Projected points are closed into a ring in the same way, so ring[3] equals ring[0];
        // their coordinates are used unchanged.
        final Coordinate[] ring = GeoJTSUtils.toPolygon(projected, GF).getExteriorRing().getCoordinates();
        assertEquals(4, ring.length);
        assertTrue(ring[2].equals2D(projected.get(2)) && ring[3].equals2D(ring[0]));
        final LineString line = GeoJTSUtils.toLineString(projected, GF);
        assertEquals(3, line.getNumPoints());
        assertTrue(line.getCoordinateN(2).equals2D(projected.get(2)));
    }

}
