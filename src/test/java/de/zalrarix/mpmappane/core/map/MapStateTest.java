/*
 * Checks that MapState's with-methods return new states whose viewport moves as expected. Panning
 * shifts the display reference point. Zoom and rotation about a pivot keep the world point under
 * that pivot. North-up adds the projection's north azimuth offset to the rotation. Tests compare
 * points before and after through the viewport's display/world conversions, and the last test
 * checks that a change to the current value returns the identical instance.
 */
package de.zalrarix.mpmappane.core.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalrarix.mpcore.gis.geo.EllipsoidFactory;
import de.zalrarix.mpcore.gis.proj.MercatorProjection;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.raster.RasterCoordinate;
import de.zalrarix.mpcore.gis.raster.Viewport;
import de.zalrarix.mpcore.gis.raster.ViewportFactory;

import org.junit.jupiter.api.Test;

class MapStateTest {

    private static final MapState DEFAULT = MapState.DEFAULT;
    /**
     * A display point away from the reference point, so zooming or rotating about it differs from
     * doing so about the centre.
     */
    private static final RasterCoordinate PIVOT = new RasterCoordinate(100, 200);

    private static void assertAt(final double x, final double y, final RasterCoordinate c) {
        assertEquals(x, c.getX(), 1e-6);
        assertEquals(y, c.getY(), 1e-6);
    }

    private static ProjectedCoordinate worldAt(final MapState state, final RasterCoordinate display) {
        return state.getViewport().toWorldCoordinate(display);
    }

    @Test
    void panMovesThePicture() {
        assertAt(512, 512, DEFAULT.getViewport().getDisplayRefPoint());
        final ProjectedCoordinate world = worldAt(DEFAULT, PIVOT);
        final MapState panned = DEFAULT.withTranslationBy(10, -20);
        // Panning moves the display reference point by exactly the delta, 512 + 10 and 512 − 20,
        // and keeps the very same world reference point. Every world point therefore moves on
        // screen by that delta: the one at 100, 200 ends up at 110, 180.
        assertAt(522, 492, panned.getViewport().getDisplayRefPoint());
        assertSame(DEFAULT.getViewport().getWorldRefPoint(), panned.getViewport().getWorldRefPoint());
        assertAt(110, 180, panned.getViewport().toDisplayCoordinate(world));
    }

    @Test
    void zoomAndRotationKeepThePivotsWorldPoint() {
        // Runs once with the reference point relative to the display bounds and once with it
        // absolute; the pivot must hold in both modes.
        for (final MapState state : new MapState[] { DEFAULT, DEFAULT.withUseRelativeDisplayRefPoint(false) }) {
            final ProjectedCoordinate world = worldAt(state, PIVOT);
            final MapState zoomed = state.withScaleBy(2, PIVOT);
            assertEquals(2 * state.getViewport().getScale(), zoomed.getViewport().getScale(), 1e-20);
            // The world point under the pivot is unchanged after zooming, within 1e-3 projected
            // units; the rotation check below uses the same tolerance.
            assertTrue(world.equals2D(worldAt(zoomed, PIVOT), 1e-3));
            final MapState rotated = state.withRotationBy(30, PIVOT);
            assertEquals(30, rotated.getViewport().getRotation(), 1e-12);
            assertTrue(world.equals2D(worldAt(rotated, PIVOT), 1e-3));
        }
    }

    @Test
    void displayBoundsChangeKeepsRelativeOrAbsoluteRefPoint() {
        // In relative mode the reference point follows the bounds: for 2048 by 1024 it moves to
        // the new centre, 1024, 512. In absolute mode it stays at 512, 512.
        final MapState relative = DEFAULT.withDisplayBounds(ViewportFactory.get().createRasterBounds(0, 0, 2048, 1024));
        assertAt(1024, 512, relative.getViewport().getDisplayRefPoint());
        final MapState absolute = DEFAULT.withUseRelativeDisplayRefPoint(false)
                                         .withDisplayBounds(ViewportFactory.get().createRasterBounds(0, 0, 2048, 1024));
        assertAt(512, 512, absolute.getViewport().getDisplayRefPoint());
    }

    @Test
    void northUpAddsTheProjectionsOffset() {
        final MapState northUp = DEFAULT.withMapOrientation(15).withMapOrientationNorthUp(true);
        assertTrue(northUp.isMapOrientationNorthUp());
        final Viewport viewport = northUp.getViewport();
        // The projected azimuth of north at the world reference point, negated, is the offset
        // north-up adds, so the rotation is 15 + offset.
        final double offset = -viewport.getProjection().toProjectedAzimuthDeg(viewport.getWorldRefPoint(), 0);
        assertEquals(15 + offset, viewport.getRotation(), 1e-12);
    }

    @Test
    void rotationByTurnsByExactlyDeltaUnderNorthUp() {
        // North's projected azimuth is 20° less than the base class gives. The expected rotation
        // of 20 means north-up adds +20 here, so the base class gives 0 at this point.
        final MapState northUp = DEFAULT.withProjection(new MercatorProjection(EllipsoidFactory.get().getWGS84(), 0) {
            @Override
            public double toProjectedAzimuthDeg(final ProjectedCoordinate c, final double azimuthDeg) {
                return super.toProjectedAzimuthDeg(c, azimuthDeg) - 20;
            }
        }).withMapOrientationNorthUp(true);
        assertEquals(20, northUp.getViewport().getRotation(), 1e-6);
        // Under north-up, withRotationBy turns by exactly the delta, 20 + 10 = 30; the pivot
        // variant also keeps the pivot's world point.
        assertEquals(30, northUp.withRotationBy(10).getViewport().getRotation(), 1e-6);
        final RasterCoordinate pivot = new RasterCoordinate(300, 700);
        final MapState rotated = northUp.withRotationBy(10, pivot);
        assertEquals(30, rotated.getViewport().getRotation(), 1e-6);
        assertTrue(worldAt(northUp, pivot).equals2D(worldAt(rotated, pivot), 1e-3));
    }

    @Test
    void unchangedValuesReturnTheSameState() {
        // Each with-call that changes nothing returns this same object, so an unchanged state can
        // be detected with ==. withBothRefPoints accepts a display point, the relative centre
        // constant or a world point.
        final Viewport viewport = DEFAULT.getViewport();
        assertSame(DEFAULT, DEFAULT.withScale(viewport.getScale()));
        assertSame(DEFAULT, DEFAULT.withScaleBy(1));
        assertSame(DEFAULT, DEFAULT.withTranslationBy(0, 0));
        assertSame(DEFAULT, DEFAULT.withRotationBy(0, PIVOT));
        assertSame(DEFAULT, DEFAULT.withProjection(viewport.getProjection()));
        assertSame(DEFAULT, DEFAULT.withDisplayBounds(viewport.getDisplayBounds()));
        assertSame(DEFAULT, DEFAULT.withBothRefPoints(viewport.getDisplayRefPoint()));
        assertSame(DEFAULT, DEFAULT.withBothRefPoints(MapState.RELATIVE_CENTER_POINT));
        assertSame(DEFAULT, DEFAULT.withBothRefPoints(viewport.getWorldRefPoint()));
    }

}
