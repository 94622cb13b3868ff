/*
 * Keeps a tile layer's displayed tiles in step with a wanted set of tile IDs. setNewTileIDs diffs
 * that set against what the texture view manager holds, removes tiles no longer wanted, serves
 * added tiles from a RAM image cache when their zoom matches, and queues the rest. A daemon
 * scheduler thread takes each queued set and passes it to the current MapTileDataProvider, which
 * calls back doAddImageFromSource to decode, post-process, cache and show each tile.
 * createMappingInfo sets the zoom level that cache hits and arriving tiles are checked against.
 * Changing the source, theme or post-processor discards cached images.
 */
package de.zalrarix.mpmappane.core.layers.tiles;

import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.gis.tiles.GeoTileSchemeSettings;
import de.zalrarix.mpcore.gis.tiles.TileID;
import de.zalrarix.mpcore.maps.model.MapTileDataProviderFactory;
import de.zalrarix.mpcore.maps.model.data.MapTileDataProvider;
import de.zalrarix.mpcore.maps.model.sources.MapTileSource;
import de.zalrarix.mpcore.util.Sets;
import de.zalrarix.mpcore.util.jts.gf.GeometryFactoryExt;
import de.zalrarix.mpmappane.core.layers.tiles.internal.MappingInfoImpl;
import de.zalrarix.mpmappane.core.layers.tiles.internal.caches.RamTileImageCache;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.TileImageCodec;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.TileImagePostProcessor;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTileManager<I> {

    private static final Logger log = LoggerFactory.getLogger(AbstractTileManager.class);

    /**
     * Shared by all instances and used only to give scheduler threads distinct names; it is
     * incremented before the thread is named, so the first instance gets 1.
     */
    private static int schedulerInstanceCounter = 0;

    /**
     * Process-wide counter behind newRequestID; the synchronized static accessor locks the class,
     * so every request gets a distinct, increasing ID starting at 1.
     */
    private static long requestID = 0L;

    private final static synchronized long newRequestID() {
        return ++requestID;
    }

    private final MapTileDataProviderFactory mapTileDataProviderFactory;

    private final TileTextureViewManager tileTextureViewManager;

    private final Thread scheduler;
    /**
     * Each element is one batch of tile IDs, handed to the provider as a single request; clearing
     * the queue drops only batches the scheduler has not yet taken.
     */
    private final LinkedBlockingQueue<Set<TileID>> executionQueue;

    private final GeometryFactoryExt gf;

    /**
     * Replaced by a fresh cache in initTileSource, so a new tile source never serves images from
     * the old one.
     */
    private RamTileImageCache<I> ramTileImageCache;

    /**
     * The scheduler reads this field each time it takes a batch, so after a source or theme change
     * later batches go to the new provider.
     */
    private MapTileDataProvider mapTileDataProvider;

    private MappingInfo mappingInfo;

    private MapTileSource<?> tileSource;

    private GeoTileSchemeSettings tileSchemeSettings;

    private TileImagePostProcessor tileImagePostProcessor;

    public AbstractTileManager(final MapTileSource<?> tileSource, final MapTileDataProviderFactory mapTileDataProviderFactory,
                               final TileTextureViewManager textureViewManager, final GeometryFactoryExt gf) {
        super();
        schedulerInstanceCounter++;
        this.gf = gf;
        this.mapTileDataProviderFactory = mapTileDataProviderFactory;
        this.tileTextureViewManager = textureViewManager;
        // Runs before the queue and thread exist; mapTileDataProvider is still null here, so no
        // dispose happens on this first call.
        initTileSource(tileSource);
        this.executionQueue = new LinkedBlockingQueue<>();
        // take() blocks until a batch arrives, and an interrupt is only logged before the loop
        // continues, so the thread runs for the JVM's lifetime; being a daemon, it does not keep
        // the JVM alive.
        this.scheduler = new Thread( () -> {
            while(true) {
                try {
                    final Set<TileID> requestedTileIDs = executionQueue.take();
                    mapTileDataProvider.requestTileData(this::doAddImageFromSource, newRequestID(), requestedTileIDs);
                } catch (final InterruptedException e) {
                    log.debug("Scheduler was interrupted.");
                }
            }
        });
        // For example, a subclass named XTileManager created as the third instance yields the name
        // XTileManager-Scheduler3.
        scheduler.setName(this.getClass().getSimpleName()+"-Scheduler"+schedulerInstanceCounter);
        scheduler.setDaemon(true);
        scheduler.setPriority(Thread.NORM_PRIORITY-1);
        scheduler.start();
    }

    private void initTileSource(final MapTileSource<?> tileSource) {
        // The old provider is disposed before it is replaced, so it is not left running for a
        // source that is no longer shown.
        if (mapTileDataProvider!=null) mapTileDataProvider.dispose();
        mapTileDataProvider = mapTileDataProviderFactory.getMapTileDataProvider(tileSource);
        this.tileSource = tileSource;
        // The nominal tile size is passed for both dimensions, so tiles are treated as square.
        tileSchemeSettings = new GeoTileSchemeSettings(tileSource.getTileScheme(), tileSource.getTileProjection(),
                                                       tileSource.getNominalTileSize(), tileSource.getNominalTileSize());
        ramTileImageCache = new RamTileImageCache<>();
    }

    public void setTileImagePostProcessor(final TileImagePostProcessor tileImagePostProcessor) {
        this.tileImagePostProcessor = tileImagePostProcessor;
        // Cached images were made with the previous post-processor, so they are dropped; tiles
        // already on screen keep the old processing until they are reloaded.
        this.ramTileImageCache.clear();
    }

    private void cancelCurrentLoading() {
        executionQueue.clear();
    }

    public void setTileSource(final MapTileSource<?> tileSource) {
        // This compares references, so a distinct but equal source object still resets everything.
        if (this.tileSource!=tileSource) {
            clear();
            initTileSource(tileSource);
        }
    }

    /**
     * Unlike setTileSource, this keeps the current scheme settings and cache object, although
     * clear() still empties the cache and all views.
     */
    public void setTheme(final String theme) {
        if (!tileSource.getTheme().equals(theme)) {
            clear();
            tileSource = tileSource.withTheme(theme);
            // Tile data is only requested from the provider, so it must serve the new source.
            mapTileDataProvider.dispose();
            mapTileDataProvider = mapTileDataProviderFactory.getMapTileDataProvider(tileSource);
        }
    }

    /**
     * Batches still queued were computed for the old settings, so they are dropped when the zoom
     * changes or the DPI differs. The mapping is then rebuilt from the target projection and the
     * source's tile projection and handed to the view manager.
     */
    public void createMappingInfo(final Projection targetProjection, final int zoomLevel, final double maxDist,
                                  final double dpi, final boolean newProjection, final boolean newZoom) {
        if (newZoom)
            cancelCurrentLoading();
        if (tileSchemeSettings.getDPI()!=dpi)
            cancelCurrentLoading();
        // This must follow the DPI check, because that check compares against the DPI currently
        // stored.
        tileSchemeSettings = tileSchemeSettings.withDPI(dpi).withZoomLevel(zoomLevel);
        mappingInfo = new MappingInfoImpl(targetProjection, tileSource.getTileProjection(), tileSchemeSettings, maxDist, gf);
        tileTextureViewManager.setMappingInfo(mappingInfo, newProjection, newZoom);
    }

    public MappingInfo getMappingInfo() {
        return mappingInfo;
    }

    public GeoTileSchemeSettings getTileSchemeSettings() {
        return tileSchemeSettings;
    }

    public MapTileSource<?> getTileSource() {
        return tileSource;
    }

    public void clearTextureView() {
        tileTextureViewManager.clear();
    }

    /**
     * Drops pending batches, cached images and all views, but keeps the provider and scheme
     * settings.
     */
    public void clear() {
        cancelCurrentLoading();
        ramTileImageCache.clear();
        tileTextureViewManager.clear();
    }

    /**
     * Only the views are checked; the RAM cache may still hold images.
     */
    public boolean isClear() {
        return tileTextureViewManager.isEmpty();
    }

    public void clearCache() {
        ramTileImageCache.clear();
    }

    public double getDpi() {
        return tileSchemeSettings.getDPI();
    }

    public int getZoomLevel() {
        return tileSchemeSettings.getZoomLevel();
    }

    /**
     * The zoom range comes from the provider, not from the tile scheme settings.
     */
    public int getMinZoomLevel() {
        return mapTileDataProvider.getMinZoom();
    }

    public int getMaxZoomLevel() {
        return mapTileDataProvider.getMaxZoom();
    }

    /**
     * The tile index is computed at the zoom level currently stored in the scheme settings.
     */
    public TileID tileIndex(final ProjectedCoordinate coordinate) {
        return tileSchemeSettings.getTileID(coordinate.getX(), coordinate.getY());
    }

    protected abstract I doCreateImage(byte[] tileDataBytes, int tileSize, String format);

    protected abstract TileImageCodec<I> getTileImageCodec(I image);

    /**
     * Returns null when there are no bytes or the subclass cannot decode them. The decode size is
     * the nominal size times the integer render scale, e.g. 256 × 2 = 512. If post-processing
     * throws, the error is logged and the unprocessed image is returned.
     */
    private I createImage(final byte[] tileContentBytes, final TileID tileID) {
        if (tileContentBytes!=null) {
            I image = doCreateImage(tileContentBytes, mapTileDataProvider.getNominalTileSize()*mapTileDataProvider.getIntRenderScale(), mapTileDataProvider.getFormat());
            if (image!=null) {
                if (tileImagePostProcessor!=null) {
                    try {
                        final TileImageCodec<I> tileImageCodec = getTileImageCodec(image);
                        tileImagePostProcessor.process(tileImageCodec, tileSchemeSettings, tileID);
                        image = tileImageCodec.processedImage();
                    } catch (final Exception e) {
                        log.error("Could not process tile image.", e);
                    }
                }
                return image;
            }
        }
        return null;
    }

    /**
     * Pending batches are cleared first, so stale requests are not sent. For example, with {A,B}
     * shown and {B,C} wanted, A is removed, C is added, and B stays untouched.
     */
    public void setNewTileIDs(final Set<TileID> newTileIDs) {
        executionQueue.clear();
        final Set<TileID> currentTileIDs = tileTextureViewManager.getTileIDs();
        final Set<TileID> removedTileIDs = Sets.difference(currentTileIDs, newTileIDs);
        final Set<TileID> addedTileIDs = Sets.difference(newTileIDs, currentTileIDs);
        removeImages(removedTileIDs);
        addImages(addedTileIDs);
    }

    public GeometryFactoryExt getGf() {
        return gf;
    }

    private void removeImages(final Set<TileID> removedTileIDs) {
        if (!removedTileIDs.isEmpty())
            for (final TileID tileID : removedTileIDs) {
                removeImage(tileID);
            }
    }

    /**
     * Cache hits at the current zoom are removed from the set in place and shown at once, so only
     * misses are queued, all as one batch. Cached tiles from another zoom stay in the set and are
     * requested from the source again.
     */
    private void addImages(final Set<TileID> tileIDSet) {
        if (!tileIDSet.isEmpty()) {
            final Iterator<TileID> it = tileIDSet.iterator();
            while (it.hasNext()) {
                final TileID tileID = it.next();
                if (ramTileImageCache.contains(tileID) && tileID.getZ()==getZoomLevel()) {
                    it.remove();
                    doAddImageFromRAMCache(tileID);
                }
            }
            try {
                // The no-argument LinkedBlockingQueue is unbounded, so put does not wait for
                // space; an interrupt here is ignored.
                if (!tileIDSet.isEmpty())
                    executionQueue.put(tileIDSet);
            } catch (final InterruptedException e) {
            }
        }
    }

    private void doAddImageFromRAMCache(final TileID tileID) {
        final I image = ramTileImageCache.get(tileID);
        if (image!=null) {
            tileTextureViewManager.add(tileID, image);
            log.trace("Image added from RAM cache: {}", tileID);
        }
    }

    /**
     * Runs on whatever thread the provider uses for callbacks. Empty or null data is ignored, and
     * tiles whose zoom is no longer current are dropped so that stale tiles never appear; a
     * decoded image is both cached and shown.
     */
    private void doAddImageFromSource(final TileID tileID, final long requestID, final byte[] tileDataBytes) {
        if (tileDataBytes!=null && tileDataBytes.length>0) {
            if (tileID.getZ()==getZoomLevel()) {
                final I image = createImage(tileDataBytes, tileID);
                if (image==null) {
                    log.error("Image cannot be optained for tileID: {}", tileSource.getLocalTileUri(tileID));
                } else {
                    ramTileImageCache.put(tileID, image);
                    tileTextureViewManager.add(tileID, image);
                    log.trace("Image added from source: {}", tileID);
                }
            }
        }
    }

    /**
     * The tile leaves only the view; its image stays in the RAM cache, so returning to it is
     * served without a new request.
     */
    private void removeImage(final TileID tileID) {
        tileTextureViewManager.remove(tileID);
    }
}
