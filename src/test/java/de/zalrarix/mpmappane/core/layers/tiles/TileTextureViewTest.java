/*
 * Checks where AbstractRectangularImageTileTextureView places a tile. setMapping passes the tile's
 * rectangle, in target projection units, to apply; here apply only records it. Each recorded
 * rectangle is compared with the tile scheme's own bounds at zoom 2, with and without a shift of
 * the central meridian. Views are also tested after clearing and with incompatible projections. A
 * separate test checks NativeToTextureTransform, which turns projected coordinates into texture
 * coordinates.
 */
package de.zalrarix.mpmappane.core.layers.tiles;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.zalrarix.mpcore.gis.geo.Ellipsoid;
import de.zalrarix.mpcore.gis.geo.EllipsoidFactory;
import de.zalrarix.mpcore.gis.proj.MercatorProjection;
import de.zalrarix.mpcore.gis.proj.ProjectedBounds;
import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.gis.tiles.GeoTileSchemeSettings;
import de.zalrarix.mpcore.gis.tiles.TileID;
import de.zalrarix.mpcore.util.jts.gf.GeometryFactoryExt;
import de.zalrarix.mpmappane.core.layers.tiles.internal.MappingInfoImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TileTextureViewTest {

    private static final Ellipsoid WGS84 = EllipsoidFactory.get().getWGS84();
    private static final Projection PROJECTION = new MercatorProjection(WGS84, 0);
    /**
     * π times the semi-major axis, so the bounds below are a square of side 2H centred on the
     * origin.
     */
    private static final double H = Math.PI * WGS84.getSemiMajorAxis();
    private static final GeoTileSchemeSettings SETTINGS =
        new GeoTileSchemeSettings(new ProjectedBounds(-H, -H, H, H), PROJECTION, 256, 256).withZoomLevel(2);

    /**
     * Records every rectangle that apply receives instead of drawing it, so a test can count the
     * calls and read their values.
     */
    private static class View extends AbstractRectangularImageTileTextureView {
        final List<double[]> applied = new ArrayList<>();

        View(final TileID tileID) {
            super(tileID);
        }

        @Override
        protected void apply(final double x0, final double y0, final double prjWidth, final double prjHeight) {
            applied.add(new double[] { x0, y0, prjWidth, prjHeight });
        }
    }

    private static MappingInfo mapping(final Projection target, final Projection source) {
        return new MappingInfoImpl(target, source, SETTINGS, 1000, new GeometryFactoryExt());
    }

    /**
     * Maps a fresh view once and returns the single rectangle it passed to apply: x0, y0, width
     * and height in projected units.
     */
    private static double[] placed(final TileID tileID, final MappingInfo mappingInfo) {
        final View view = new View(tileID);
        view.setMapping(mappingInfo);
        assertEquals(1, view.applied.size());
        return view.applied.get(0);
    }

    /**
     * The expected rectangle: the scheme's bounds for the tile, with x moved by shiftX and the
     * size unchanged.
     */
    private static double[] bounds(final TileID tileID, final double shiftX) {
        final ProjectedBounds b = SETTINGS.getTileBounds(tileID);
        return new double[] { b.getMinX() + shiftX, b.getMinY(), b.getWidth(), b.getHeight() };
    }

    @Test
    void tilesLandOnTheirBounds() {
        final MappingInfo same = mapping(PROJECTION, PROJECTION);
        for (final TileID tileID : new TileID[] { new TileID(1, 1, 2), new TileID(3, 0, 2), new TileID(0, 3, 2) }) {
            assertArrayEquals(bounds(tileID, 0), placed(tileID, same), 1e-6);
        }
        final MappingInfo shifted = mapping(new MercatorProjection(WGS84, 10), PROJECTION);
        // The target's central meridian lies 10° east of the source's. H spans 180° of longitude,
        // so every x moves west by 10/180 of H, i.e. H/18, while y and size stay the same.
        assertArrayEquals(bounds(new TileID(1, 1, 2), -H / 18), placed(new TileID(1, 1, 2), shifted), 1e-6);
    }

    @Test
    void clearedViewIsPlacedAgain() {
        final View view = new View(new TileID(2, 1, 2));
        final MappingInfo mappingInfo = mapping(PROJECTION, PROJECTION);
        view.setMapping(mappingInfo);
        // clearMapping sets mappingInfo to null. A later setMapping with the same MappingInfo
        // calls apply again and gets the identical rectangle.
        view.clearMapping();
        assertNull(view.mappingInfo);
        view.setMapping(mappingInfo);
        assertEquals(2, view.applied.size());
        assertArrayEquals(view.applied.get(0), view.applied.get(1));
    }

    @Test
    void incompatibleProjectionsAreNotPlaced() {
        // An anonymous subclass counts as another class, and that alone makes
        // hasCompatibleProjections false although the parameters match; setMapping then never
        // calls apply.
        final MappingInfo otherClass = mapping(new MercatorProjection(WGS84, 0) {}, PROJECTION);
        assertFalse(otherClass.hasCompatibleProjections());
        final View view = new View(new TileID(1, 1, 2));
        view.setMapping(otherClass);
        assertEquals(0, view.applied.size());
        // A differing ellipsoid is not reported through hasCompatibleProjections; the
        // MappingInfoImpl constructor itself throws.
        assertThrows(IllegalArgumentException.class,
            () -> mapping(new MercatorProjection(new Ellipsoid(6378000, 0), 0), PROJECTION));
    }

    @Test
    void textureCoordinatesAreHalfATexelInAndFlipped() {
        // Bounds of 256 by 128 units are mapped onto a 256 by 128 texture, with the edges landing
        // on the centres of the outer texels. For x, 100 gives 0.5/256 and 356 gives 255.5/256.
        // The y axis is flipped: the top edge 328 gives 0.5/128 and the bottom edge 200 gives
        // 127.5/128.
        final NativeToTextureTransform t = new NativeToTextureTransform(new ProjectedBounds(100, 200, 356, 328), 256, 128);
        assertEquals(0.5 / 256, t.tx(100), 1e-7);
        assertEquals(255.5 / 256, t.tx(356), 1e-7);
        assertEquals(0.5 / 128, t.ty(328), 1e-7);
        assertEquals(127.5 / 128, t.ty(200), 1e-7);
    }

}
