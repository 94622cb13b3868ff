/*
 * Tests AbstractGenericGeoPath and AbstractGeoMarker against the default map state. Paths are
 * projected, split where they cross the 180° cut, selected by their outline, and either rebuilt or
 * only restyled depending on how far the scale changed. A marker's position and rotation are
 * computed once, while its scale factor follows every prepare. The local PathRenderer keeps
 * projected coordinates unchanged, so parts() can compare the built rootPath directly with
 * Projection results.
 */
package de.zalrarix.mpmappane.core.layers.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalrarix.mpcore.gis.geo.GeoCoordinate;
import de.zalrarix.mpcore.gis.geo.GeoLineGenerator;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.proj.ProjectedLineGenerator;
import de.zalrarix.mpcore.gis.raster.Viewport;
import de.zalrarix.mpmappane.core.map.MapState;
import de.zalrarix.mpmappane.core.util.GenericGeoPathRenderer;

import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GeoGeometryTest {

    private static final Viewport VIEWPORT = MapState.DEFAULT.getViewport();
    /**
     * Projected x of the ±180° meridian, π × 6378137 ≈ 20037508 m, which the assertions below
     * treat as the default projection's half-width.
     */
    private static final double HALF_WORLD = Math.PI * 6378137.0;

    private static GeoCoordinate geo(final double lonDeg, final double latDeg) {
        return VIEWPORT.getProjection().getEllipsoid().createGeoCoordinate(lonDeg, latDeg);
    }

    private static class PathRenderer extends GenericGeoPathRenderer<Path2D> {
        @Override
        public Path2D newPath() {
            return new Path2D.Double();
        }

        @Override
        public void clear(final Path2D path) {
            path.reset();
        }

        @Override
        public void close(final Path2D path) {
            path.closePath();
        }

        @Override
        public void moveTo(final double x, final double y, final Path2D path) {
            path.moveTo(x, y);
        }

        @Override
        public void lineTo(final double x, final double y, final Path2D path) {
            path.lineTo(x, y);
        }
    }

    private static class GeoPath extends AbstractGenericGeoPath<String, Path2D> {
        /**
         * Count copyGeometry and applyStylesToGeometry calls, which show whether prepare rebuilt
         * the path or only restyled it.
         */
        int builds = 0;
        int stylings = 0;

        GeoPath(final boolean closed, final GeoCoordinate... points) {
            super(List.of(points), closed, List.of("style"), new PathRenderer());
        }

        @Override
        protected GeoLineGenerator getGeoLineGenerator() {
            return new GeoLineGenerator();
        }

        @Override
        protected ProjectedLineGenerator getProjectedLineGenerator() {
            return new ProjectedLineGenerator(viewport.getProjection());
        }

        @Override
        protected void copyGeometry() {
            builds++;
        }

        @Override
        protected void applyStylesToGeometry() {
            stylings++;
        }

        /** The subpaths' bounds, and the number of closed ones as the last entry's width. */
        List<Rectangle2D> parts() {
            // Each moveTo opens a zero-size rectangle that later segment endpoints grow.
            final List<Rectangle2D> parts = new ArrayList<>();
            final double[] c = new double[6];
            int closes = 0;
            for (final PathIterator it = rootPath.getPathIterator(null); !it.isDone(); it.next()) {
                final int type = it.currentSegment(c);
                if (type == PathIterator.SEG_MOVETO) {
                    parts.add(new Rectangle2D.Double(c[0], c[1], 0, 0));
                } else if (type == PathIterator.SEG_CLOSE) {
                    closes++;
                } else {
                    parts.get(parts.size() - 1).add(c[0], c[1]);
                }
            }
            // The extra entry carries the number of closePath segments, so every entry but the
            // last is a subpath.
            parts.add(new Rectangle2D.Double(0, 0, closes, 0));
            return parts;
        }
    }

    @Test
    void openAndClosedPathsAreProjectedAndSplitAtTheCut() {
        final GeoPath open = new GeoPath(false, geo(10, 10), geo(20, 20));
        open.prepare(VIEWPORT);
        List<Rectangle2D> parts = open.parts();
        // One subpath plus the count entry; the count entry's width of 0 shows the open path was
        // not closed.
        assertEquals(2, parts.size());
        final ProjectedCoordinate p10 = VIEWPORT.getProjection().toProjectedCoordinate(geo(10, 10));
        final ProjectedCoordinate p20 = VIEWPORT.getProjection().toProjectedCoordinate(geo(20, 20));
        assertEquals(p10.x, parts.get(0).getMinX(), 1e-6);
        assertEquals(p20.y, parts.get(0).getMaxY(), 1e-6);
        assertEquals(0, parts.get(1).getWidth());

        final GeoPath closed = new GeoPath(true, geo(170, -10), geo(-170, -10), geo(-170, 10), geo(170, 10));
        closed.prepare(VIEWPORT);
        parts = closed.parts();
        // The closed square is cut at 180° into two subpaths, each closed, so the count entry has
        // width 2.
        assertEquals(3, parts.size());
        assertEquals(2, parts.get(2).getWidth());
        final Rectangle2D west = parts.get(0).getMinX() < 0 ? parts.get(0) : parts.get(1);
        final Rectangle2D east = parts.get(0).getMinX() < 0 ? parts.get(1) : parts.get(0);
        assertEquals(-HALF_WORLD, west.getMinX(), 1.0);
        assertEquals(HALF_WORLD, east.getMaxX(), 1.0);
        // 170° lies about 94% of the way to the edge, so each piece must stay within the outer
        // tenth of its half.
        assertTrue(west.getMaxX() < -0.9 * HALF_WORLD && east.getMinX() > 0.9 * HALF_WORLD);

        // Crossing the cut twice: the two eastern pieces stay apart, not joined along the edge.
        final GeoPath twice = new GeoPath(false, geo(170, 0), geo(-170, 0), geo(-170, 10), geo(170, 10));
        twice.prepare(VIEWPORT);
        parts = twice.parts();
        // The open path crosses the cut at latitude 0 and again at 10, giving three pieces (east,
        // west, east) plus the count entry.
        assertEquals(4, parts.size());
        final double y5 = VIEWPORT.getProjection().toProjectedCoordinate(geo(0, 5)).y;
        for (final Rectangle2D part : parts.subList(0, 3)) {
            // Each eastern piece lies wholly below or wholly above latitude 5; a piece spanning it
            // would mean the two had been joined along the edge.
            assertTrue(part.getMinX() < 0 || part.getMaxY() < y5 || part.getMinY() > y5, part.toString());
        }
    }

    @Test
    void outlineSelection() {
        final GeoPath path = new GeoPath(false, geo(10, 10), geo(20, 20), geo(0, 89.9995));
        path.prepare(VIEWPORT);
        // A point 0.001° east of the first vertex is within 1000 of the outline; one at (-50, -50)
        // is not.
        assertTrue(path.selectsOutline(geo(10.001, 10), 1000));
        assertFalse(path.selectsOutline(geo(-50, -50), 1000));
        // Even the path's own last vertex, right next to the pole, is not selected, and an open
        // path selects no area.
        assertFalse(path.selectsOutline(geo(0, 89.9995), 1000));
        assertFalse(path.selectsArea(geo(10, 10), 1000));
    }

    @Test
    void smallZoomOnlyRestylesLargeZoomRebuilds() {
        final GeoPath path = new GeoPath(false, geo(10, 10), geo(20, 20));
        final MapState state = MapState.DEFAULT;
        path.prepare(state.getViewport());
        // A second prepare with the same viewport neither rebuilds nor restyles.
        path.prepare(state.getViewport());
        assertEquals(1, path.builds);
        assertEquals(1, path.stylings);
        // Scaling the original state by 2 only restyles, while scaling it by 2.5 rebuilds, so the
        // rebuild threshold lies between those factors.
        path.prepare(state.withScaleBy(2).getViewport());
        assertEquals(1, path.builds);
        assertEquals(2, path.stylings);
        path.prepare(state.withScaleBy(2.5).getViewport());
        assertEquals(2, path.builds);
    }

    private static class Marker extends AbstractGeoMarker {
        Marker(final GeoCoordinate location, final double azimuthDeg) {
            this.location = location;
            this.azimuthDeg = azimuthDeg;
        }
    }

    @Test
    void markerFollowsTheViewport() {
        final Marker marker = new Marker(geo(30, 40), 30);
        marker.prepare(VIEWPORT);
        final ProjectedCoordinate expected = VIEWPORT.getProjection().toProjectedCoordinate(geo(30, 40));
        assertTrue(expected.equals2D(marker.worldLocation, 1e-6));
        // rotateDeg is the negated projected azimuth, about -30 here for an azimuth of 30.
        assertEquals(-VIEWPORT.getProjection().toProjectedAzimuthDeg(geo(30, 40), 30), marker.rotateDeg, 1e-12);
        assertEquals(-30, marker.rotateDeg, 1e-3);
        // scaleFactor is the viewport's world meters per pixel.
        assertEquals(VIEWPORT.getWorldMetersPerPixel(), marker.scaleFactor);

        final ProjectedCoordinate before = marker.worldLocation;
        marker.location = geo(-60, 0);
        marker.azimuthDeg = 90;
        final Viewport zoomed = MapState.DEFAULT.withScaleBy(4).getViewport();
        marker.prepare(zoomed);
        // Changing location and azimuth directly does not make prepare recompute them:
        // worldLocation stays the same object and rotateDeg is unchanged, while scaleFactor
        // follows the new viewport.
        assertSame(before, marker.worldLocation);
        assertEquals(-30, marker.rotateDeg, 1e-3);
        assertEquals(zoomed.getWorldMetersPerPixel(), marker.scaleFactor);
    }

}
