/*
 * Drives AbstractTileTextureViewManager through a subclass that logs every doAdd, doRemove and
 * doClear call as a string. Each test checks which of these hooks fire and in what order. Views
 * come from createTextureView, count their setMapping calls, and can be made to throw from
 * setMapping. Every test sets a mapping before adding tiles, and added tiles are checked against
 * that mapping's zoom level.
 */
package de.zalrarix.mpmappane.core.layers.tiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalrarix.mpcore.gis.proj.ProjectedBounds;
import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.gis.proj.ProjectionFactory;
import de.zalrarix.mpcore.gis.tiles.GeoTileSchemeSettings;
import de.zalrarix.mpcore.gis.tiles.TileID;
import de.zalrarix.mpcore.util.jts.gf.GeometryFactoryExt;
import de.zalrarix.mpmappane.core.layers.tiles.internal.MappingInfoImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TileTextureViewManagerTest {

    private static final Projection PROJECTION = new ProjectionFactory().createDefaultProjection();
    /**
     * π times 6378137 m, the WGS84 semi-major axis; the bounds below form a square of side 2H,
     * about 40075 km, centred on the origin.
     */
    private static final double H = Math.PI * 6378137.0;
    private static final GeoTileSchemeSettings SETTINGS =
        new GeoTileSchemeSettings(new ProjectedBounds(-H, -H, H, H), PROJECTION, 256, 256);

    /**
     * Source and target projection are the same object, so mappings built here differ only in
     * their zoom level.
     */
    private static MappingInfo mapping(final int zoom) {
        return new MappingInfoImpl(PROJECTION, PROJECTION, SETTINGS.withZoomLevel(zoom), 1000, new GeometryFactoryExt());
    }

    /**
     * Counts setMapping calls; with failing set it throws instead, so a test can see how the
     * manager handles a view that cannot be mapped.
     */
    private static class View implements TileTextureView {
        final TileID tileID;
        int mappings = 0;
        boolean failing = false;

        View(final TileID tileID) {
            this.tileID = tileID;
        }

        @Override
        public void setMapping(final MappingInfo mappingInfo) {
            if (failing) {
                throw new IllegalStateException("cannot map");
            }
            mappings++;
        }

        @Override
        public void clearMapping() {
        }

        @Override
        public TileID getTileID() {
            return tileID;
        }
    }

    /**
     * Records hook calls in events using TileID's string form, zoom/x/y; for example TileID(0, 0,
     * 1) prints as "1/0/0".
     */
    private static class Manager extends AbstractTileTextureViewManager<View> {
        final List<String> events = new ArrayList<>();

        Manager(final boolean useDoubleBuffer) {
            super(useDoubleBuffer);
        }

        @Override
        protected void doAdd(final View textureView) {
            events.add("add " + textureView.getTileID());
        }

        @Override
        protected void doRemove(final View textureView) {
            events.add("remove " + textureView.getTileID());
        }

        @Override
        protected void doClear() {
            events.add("clear");
        }

        @Override
        protected View createTextureView(final TileID tileID, final Object image) {
            return new View(tileID);
        }

        /**
         * Reads the manager's protected textureViews map, keyed by TileID, to reach the view it
         * created for a tile.
         */
        View view(final TileID tileID) {
            return textureViews.get(tileID);
        }
    }

    @Test
    void addRemoveAndClear() {
        final Manager manager = new Manager(true);
        manager.setMappingInfo(mapping(1), true, true);
        manager.add(new TileID(0, 0, 1), "image");
        // A second add of the same tile fires no second doAdd, as the expected events show.
        manager.add(new TileID(0, 0, 1), "image");
        // A zoom-2 tile under a zoom-1 mapping is never added: it is missing from getTileIDs and
        // from the events.
        manager.add(new TileID(0, 0, 2), "image");
        manager.add(new TileID(1, 0, 1), "image");
        assertEquals(Set.of(new TileID(0, 0, 1), new TileID(1, 0, 1)), manager.getTileIDs());
        manager.remove(new TileID(0, 0, 1));
        manager.clear();
        assertTrue(manager.isEmpty());
        // remove fires doRemove for its one tile, while clear fires a single doClear for
        // everything left, not one remove per tile.
        assertEquals(List.of("add 1/0/0", "add 1/1/0", "remove 1/0/0", "clear"), manager.events);
    }

    @Test
    void doubleBufferSwapsOnZoomAndRemapsOnProjection() {
        final Manager manager = new Manager(true);
        manager.setMappingInfo(mapping(1), true, true);
        manager.add(new TileID(0, 0, 1), "image");
        manager.add(new TileID(1, 0, 1), "image");
        final View view = manager.view(new TileID(0, 0, 1));

        // Same zoom level again: both tiles stay, and by now exactly one setMapping call has
        // reached this view.
        manager.setMappingInfo(mapping(1), true, false);
        assertEquals(1, view.mappings);
        assertEquals(2, manager.getTileIDs().size());

        // When one view throws from setMapping, the manager drops every view through a single
        // doClear.
        manager.view(new TileID(1, 0, 1)).failing = true;
        manager.setMappingInfo(mapping(1), true, false);
        assertTrue(manager.isEmpty());
        assertEquals("clear", manager.events.get(manager.events.size() - 1));

        manager.add(new TileID(0, 0, 1), "image");
        // With double buffering, a zoom change empties the manager without calling doClear or
        // doRemove, so the last event is still the add.
        manager.setMappingInfo(mapping(2), false, true);
        assertTrue(manager.isEmpty());
        assertEquals("add 1/0/0", manager.events.get(manager.events.size() - 1));
    }

    @Test
    void withoutDoubleBufferEveryMappingClears() {
        // Without double buffering, every setMappingInfo call fires doClear, even the first one
        // when nothing is held yet.
        final Manager manager = new Manager(false);
        manager.setMappingInfo(mapping(1), false, false);
        manager.add(new TileID(0, 0, 1), "image");
        manager.setMappingInfo(mapping(1), false, false);
        assertTrue(manager.isEmpty());
        assertEquals(List.of("clear", "add 1/0/0", "clear"), manager.events);
    }

}
