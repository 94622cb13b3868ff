/*
 * Tests GridRenderer through a view that records every line it is given: which parallels and
 * meridians are emitted, in what order, with which color index and width, and whether lines are
 * clipped to the grid or span the whole bounds. It also checks the floating-point end case of the
 * step loop, how AbstractStandardGridView turns a closed line string into points, and
 * LonLatGridLayout equality.
 */
package de.zalrarix.mpmappane.core.layers.graticules.lonlat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalrarix.mpcore.gis.geo.GeoBounds;
import de.zalrarix.mpcore.gis.grid.GridDefinition;
import de.zalrarix.mpcore.gis.proj.ProjectedLineGenerator;
import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.gis.proj.ProjectionFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

class GridRendererTest {

    private static final int MAJOR = 5;
    private static final int MINOR = 7;
    private static final Projection PROJECTION = new ProjectionFactory().createDefaultProjection();

    /**
     * Keeps each apply call's arguments in parallel lists, indexed by the order the lines arrive.
     */
    private static class RecordingGridView extends AbstractStandardGridView {
        final List<double[]> lines = new ArrayList<>();
        final List<Boolean> closed = new ArrayList<>();
        final List<Double> widths = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        @Override
        public void clear() {
        }

        @Override
        public void create() {
        }

        @Override
        protected void apply(final double[] points, final boolean isClosed, final double width, final int colorIndex) {
            lines.add(points);
            closed.add(isClosed);
            widths.add(width);
            colors.add(colorIndex);
        }
    }

    /**
     * Longitudes -20..40 and latitudes -30..30 with step 10 and a major line every 30; 2.0 and 1.0
     * are the major and minor widths, as the first test checks.
     */
    private static RecordingGridView render(final GeoBounds bounds, final boolean clipToGrid) {
        final RecordingGridView view = new RecordingGridView();
        final ProjectedLineGenerator generator = new ProjectedLineGenerator(PROJECTION);
        new GridRenderer(new GeometryFactory(), view, MAJOR, MINOR).render(bounds, new GridDefinition(-20, 40, 10, 30),
            new GridDefinition(-30, 30, 10, 30), clipToGrid, generator, generator, 1000, 2.0, 1.0);
        return view;
    }

    @Test
    void parallelsAndMeridiansWithTheirMajorLines() {
        final RecordingGridView view = render(new GeoBounds(-50, -60, 60, 70), true);
        // 7 parallels and 7 meridians. Majors fall on multiples of 30, not on every third line
        // from the start: -30, 0 and 30 for parallels and 0 and 30 for meridians, so the meridians
        // begin MINOR, MINOR.
        assertEquals(14, view.lines.size());
        // parallels -30..30, then meridians -20..40
        assertEquals(List.of(MAJOR, MINOR, MINOR, MAJOR, MINOR, MINOR, MAJOR, MINOR, MINOR, MAJOR, MINOR, MINOR, MAJOR, MINOR),
                     view.colors);
        assertEquals(2.0, view.widths.get(0));
        assertEquals(1.0, view.widths.get(1));
        // points are flat x,y pairs, so the last x sits at length - 2 and the last y at length -
        // 1; when clipped, the first parallel runs from -20 to 40, and the last meridian, at 40,
        // ends at latitude 30.
        final double[] firstParallel = view.lines.get(0);
        assertEquals(PROJECTION.toProjectedCoordinate(-20, -30).x, firstParallel[0], 1e-6);
        assertEquals(PROJECTION.toProjectedCoordinate(40, -30).x, firstParallel[firstParallel.length - 2], 1e-6);
        assertEquals(PROJECTION.toProjectedCoordinate(0, 30).y, view.lines.get(13)[view.lines.get(13).length - 1], 1e-6);
        assertTrue(view.closed.stream().noneMatch(c -> c));
    }

    @Test
    void unclippedLinesSpanTheBounds() {
        final RecordingGridView view = render(new GeoBounds(-50, -60, 60, 70), false);
        final double[] parallel = view.lines.get(0);
        // Unclipped, the parallel spans the bounds' longitudes -50..60, and the first meridian
        // (index 7, after the 7 parallels) spans latitudes -60..70.
        assertEquals(PROJECTION.toProjectedCoordinate(-50, 0).x, parallel[0], 1e-3);
        assertEquals(PROJECTION.toProjectedCoordinate(60, 0).x, parallel[parallel.length - 2], 1e-3);
        final double[] meridian = view.lines.get(7);
        assertEquals(PROJECTION.toProjectedCoordinate(0, -60).y, meridian[1], 1e-6);
        assertEquals(PROJECTION.toProjectedCoordinate(0, 70).y, meridian[meridian.length - 1], 1e-6);
    }

    @Test
    void lastLineKeptWhenTheStepSumOvershootsTheEnd() {
        final ProjectedLineGenerator generator = new ProjectedLineGenerator(PROJECTION);
        // Adding 0.1 repeatedly from -0.5 need not land exactly on 0.3, yet the meridian at the
        // end must still be emitted, both with and without clipping.
        for (final boolean clipToGrid : new boolean[] { true, false }) {
            final RecordingGridView view = new RecordingGridView();
            new GridRenderer(new GeometryFactory(), view, MAJOR, MINOR).render(new GeoBounds(-0.51, 51.28, 0.34, 51.69),
                new GridDefinition(-0.5, 0.3, 0.1, 0.5), new GridDefinition(51.3, 51.6, 0.1, 0.5), clipToGrid, generator,
                generator, 1000, 2.0, 1.0);
            // 4 parallels 51.3..51.6, then 9 meridians -0.5..0.3
            assertEquals(13, view.lines.size());
            // Index 12 is the ninth meridian, whose first x must be that of 0.3°.
            assertEquals(PROJECTION.toProjectedCoordinate(0.3, 0).x, view.lines.get(12)[0], 1e-6);
        }
    }

    @Test
    void closedLineDropsItsRepeatedPoint() {
        final RecordingGridView view = new RecordingGridView();
        view.addLineString(new GeometryFactory().createLineString(new Coordinate[] {
            new Coordinate(0, 0), new Coordinate(1, 0), new Coordinate(1, 1), new Coordinate(0, 0) }), 1, MAJOR);
        // The ring's closing point, equal to the first, is dropped, and the line is flagged as
        // closed instead.
        assertArrayEquals(new double[] { 0, 0, 1, 0, 1, 1 }, view.lines.get(0));
        assertTrue(view.closed.get(0));
    }

    @Test
    void layoutEquality() {
        final LonLatGridLayout a = new LonLatGridLayout(new GeoBounds(-10, -10, 10, 10), new GridDefinition(-10, 10, 1, 5),
                                                        new GridDefinition(-10, 10, 1, 5));
        final LonLatGridLayout b = new LonLatGridLayout(new GeoBounds(-10, -10, 10, 10), new GridDefinition(-10, 10, 1, 5),
                                                        new GridDefinition(-10, 10, 1, 5));
        final LonLatGridLayout c = new LonLatGridLayout(new GeoBounds(-10, -10, 10, 10), new GridDefinition(-10, 10, 1, 5),
                                                        new GridDefinition(-10, 10, 2, 5));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // c differs from a only in the latitude step, 2 instead of 1.
        assertNotEquals(a, c);
    }

}
