/*
 * Runs AbstractTileManager end to end on PNG tiles written to a temporary folder: tiles are loaded
 * on other threads, post-processed, handed to a view manager, cached, and loaded again from
 * another theme after setTheme. The test depends on its order of steps. Tiles are written first,
 * and the post-processor and mapping info are set before any tile IDs. Loads are awaited by
 * polling the view manager, while removals and cache hits are checked right after setNewTileIDs
 * returns.
 */
package de.zalrarix.mpmappane.core.layers.tiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalrarix.mpcore.gis.proj.ProjectionFactory;
import de.zalrarix.mpcore.gis.tiles.TileID;
import de.zalrarix.mpcore.maps.model.MapTileDataProviderFactory;
import de.zalrarix.mpcore.maps.model.sources.LocalFolderMapTileSource;
import de.zalrarix.mpcore.util.jts.gf.GeometryFactoryExt;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.BufferedImageCodec;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.TileImageCodec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TileManagerTest {

    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int MARK = 0xFF0000FF;

    private static final TileID T00 = new TileID(0, 0, 1);
    private static final TileID T10 = new TileID(1, 0, 1);
    /**
     * Same x,y at zoom 2; it is requested together with the zoom-1 tiles but is expected to be
     * left out, because the mapping info is created for zoom 1.
     */
    private static final TileID OTHER_ZOOM = new TileID(0, 0, 2);

    private static class TileManager extends AbstractTileManager<BufferedImage> {
        TileManager(final LocalFolderMapTileSource source, final TileTextureViewManager viewManager) {
            super(source, new MapTileDataProviderFactory(), viewManager, new GeometryFactoryExt());
        }

        @Override
        protected BufferedImage doCreateImage(final byte[] tileDataBytes, final int tileSize, final String format) {
            try {
                // Returns the decoded PNG unchanged, or null when the bytes cannot be read.
                return ImageIO.read(new ByteArrayInputStream(tileDataBytes));
            } catch (final IOException e) {
                return null;
            }
        }

        @Override
        protected TileImageCodec<BufferedImage> getTileImageCodec(final BufferedImage image) {
            return new BufferedImageCodec(image);
        }
    }

    /** Keeps the images it is given, as a view manager that draws them would. */
    private static class ImageViewManager implements TileTextureViewManager {
        /**
         * Guarded by this object's monitor, since loader threads add tiles while the test reads
         * them.
         */
        final Map<TileID, BufferedImage> images = new HashMap<>();
        /**
         * Counts add calls, so a tile put back after a removal counts as one more add even when it
         * comes from the cache.
         */
        int adds = 0;

        @Override
        public void setMappingInfo(final MappingInfo mappingInfo, final boolean newProjection, final boolean newZoom) {
        }

        @Override
        public synchronized Set<TileID> getTileIDs() {
            return new HashSet<>(images.keySet());
        }

        @Override
        public synchronized void add(final TileID tileID, final Object image) {
            adds++;
            images.put(tileID, (BufferedImage) image);
        }

        @Override
        public synchronized void remove(final TileID tileID) {
            images.remove(tileID);
        }

        @Override
        public synchronized void clear() {
            images.clear();
        }

        @Override
        public synchronized boolean isEmpty() {
            return images.isEmpty();
        }

        synchronized int pixel(final TileID tileID, final int x) {
            return images.get(tileID).getRGB(x, 0);
        }

        /**
         * Polls up to 200 times at 10 ms until count tiles are present, then always sleeps 50 ms
         * more, giving later adds time to arrive.
         */
        void await(final int count) throws InterruptedException {
            for (int i = 0; i < 200 && getTileIDs().size() < count; i++) {
                Thread.sleep(10);
            }
            Thread.sleep(50);
        }
    }

    private static void writeTile(final Path folder, final String theme, final TileID id, final int argb) throws IOException {
        final BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                image.setRGB(x, y, argb);
            }
        }
        // Files go to theme/z/x/y.png under the folder, the layout the source reads from.
        final File file = folder.resolve(theme + "/" + id.getZ() + "/" + id.getX() + "/" + id.getY() + ".png").toFile();
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    @Test
    void loadsPostProcessesCachesAndSwitchesTheme(@TempDir final Path folder) throws Exception {
        for (final TileID id : new TileID[] { T00, T10, OTHER_ZOOM }) {
            writeTile(folder, "a", id, RED);
            writeTile(folder, "b", id, GREEN);
        }
        final ImageViewManager views = new ImageViewManager();
        final TileManager manager = new TileManager(new LocalFolderMapTileSource(folder, "a", "png", 0, 2, 4), views);
        // Marks pixel (0, 0) of every tile and returns true; pixel 1 keeps the file's color, which
        // shows the processor ran on the loaded image.
        manager.setTileImagePostProcessor((codec, settings, tileID) -> {
            codec.setArgb(0, 0, MARK);
            return true;
        });
        manager.createMappingInfo(new ProjectionFactory().createDefaultProjection(), 1, 1000, 96, true, true);

        manager.setNewTileIDs(Set.of(T00, T10, OTHER_ZOOM));
        views.await(2);
        // OTHER_ZOOM is left out.
        assertEquals(Set.of(T00, T10), views.getTileIDs());
        assertEquals(MARK, views.pixel(T00, 0));
        assertEquals(RED, views.pixel(T00, 1));

        manager.setNewTileIDs(Set.of(T00));
        // The removal is visible at once, without awaiting.
        assertEquals(Set.of(T00), views.getTileIDs());
        // With T10's file deleted, its immediate return with red pixels and a third add can only
        // come from the manager's cache.
        Files.delete(folder.resolve("a/1/1/0.png"));
        manager.setNewTileIDs(Set.of(T00, T10));
        assertEquals(Set.of(T00, T10), views.getTileIDs());
        assertEquals(RED, views.pixel(T10, 1));
        assertEquals(3, views.adds);

        manager.setTheme("b");
        // Switching theme clears the manager, so the next request loads green tiles from "b"
        // instead of reusing the cached red ones.
        assertTrue(manager.isClear());
        manager.setNewTileIDs(Set.of(T00, T10));
        views.await(2);
        assertEquals(Set.of(T00, T10), views.getTileIDs());
        assertEquals(GREEN, views.pixel(T00, 1));
        assertEquals(GREEN, views.pixel(T10, 1));
    }

}
