// Stand-in for the mpcore library: reads the tiles of one source on a worker thread of its own.
package de.zalrarix.mpcore.maps.model.data;

import de.zalrarix.mpcore.gis.tiles.TileID;
import de.zalrarix.mpcore.maps.model.sources.MapTileSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapTileDataProvider {

    private static final Logger log = LoggerFactory.getLogger(MapTileDataProvider.class);

    private final MapTileSource<?> tileSource;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, "MapTileDataProvider-Worker");
        thread.setDaemon(true);
        return thread;
    });

    public MapTileDataProvider(final MapTileSource<?> tileSource) {
        this.tileSource = tileSource;
    }

    /**
     * Reads each tile's file and hands its bytes to the consumer; a missing file is logged and
     * skipped. A disposed provider reads nothing.
     */
    public void requestTileData(final MapTileDataConsumer consumer, final long requestID, final Set<TileID> tileIDs) {
        try {
            worker.execute(() -> {
                for (final TileID tileID : tileIDs) {
                    try {
                        consumer.tileDataReceived(tileID, requestID, Files.readAllBytes(Path.of(tileSource.getLocalTileUri(tileID))));
                    } catch (final IOException e) {
                        log.warn("Tile {} cannot be read: {}", tileID, e.toString());
                    }
                }
            });
        } catch (final RejectedExecutionException e) {
            log.debug("Provider is disposed, request {} dropped.", requestID);
        }
    }

    public void dispose() {
        worker.shutdownNow();
    }

    public int getMinZoom() {
        return tileSource.getMinZoom();
    }

    public int getMaxZoom() {
        return tileSource.getMaxZoom();
    }

    public int getNominalTileSize() {
        return tileSource.getNominalTileSize();
    }

    public String getFormat() {
        return tileSource.getFormat();
    }

    public int getIntRenderScale() {
        return 1;
    }

}
