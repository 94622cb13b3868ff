/*
 * Holds one texture view per tile ID and keeps them consistent with the current MappingInfo.
 * Subclasses build the views and attach, detach or clear them through createTextureView, doAdd,
 * doRemove and doClear. Every public method is synchronized on the instance, so adds from loader
 * callbacks and mapping changes do not interleave.
 */
package de.zalrarix.mpmappane.core.layers.tiles;

import de.zalrarix.mpcore.gis.tiles.TileID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTileTextureViewManager<T extends TileTextureView> implements TileTextureViewManager {

    protected static final Logger log = LoggerFactory.getLogger(AbstractTileTextureViewManager.class.getName());

    protected static final boolean USE_DOUBLE_BUFFER = true;

    protected final Map<TileID, T> textureViews;

    protected final boolean useDoubleBuffer;
    protected MappingInfo mappingInfo;

    public AbstractTileTextureViewManager(final boolean useDoubleBuffer) {
        super();
        this.textureViews = new HashMap<>();
        this.useDoubleBuffer = useDoubleBuffer;
    }

    @Override
    public synchronized void setMappingInfo(final MappingInfo mappingInfo, final boolean newProjection, final boolean newZoom) {
        this.mappingInfo = mappingInfo;
        if (useDoubleBuffer) {
            if (newZoom) {
                swapDoubleBuffer();
            } else if (newProjection) {
                // If any view fails to remap, every view is cleared rather than showing a mix of
                // old and new mappings.
                if (!updateTextureViews()) clear();
            }
        } else {
            clear();
        }
    }

    /**
     * Stops at the first failing view, so the views visited before it already carry the new
     * mapping.
     */
    protected boolean updateTextureViews() {
        for (final TileTextureView ttv : textureViews.values()) {
            try {
                ttv.setMapping(mappingInfo);
            } catch (final Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * By default this only empties the map and does not call doClear.
     */
    protected void swapDoubleBuffer() {
        textureViews.clear();
    }

    @Override
    public synchronized Set<TileID> getTileIDs() {
        // Returns a copy, so callers can diff it without holding the lock.
        return new HashSet<>(textureViews.keySet());
    }

    @Override
    public synchronized void add(final TileID tileID, final Object image) {
        assert tileID!=null;
        assert image!=null;
        try {
            // Duplicates and tiles of another zoom are ignored. If mappingInfo is still null, the
            // resulting exception is caught and logged as a rejection; the asserts above only act
            // when assertions are enabled.
            if (!textureViews.containsKey(tileID) && tileID.getZ()==mappingInfo.getZoomLevel()) {
                final T textureView = createTextureView(tileID, image);
                if (textureView!=null) {
                    textureViews.put(tileID, textureView);
                    doAdd(textureView);
                }
            }
        } catch (final Exception e) {
            log.error(String.format("Rejected tile ID: %s (%d)", tileID, textureViews.size()));
        }
    }

    @Override
    public synchronized void remove(final TileID tileID) {
        // doRemove receives null when the ID was not present.
        doRemove(textureViews.remove(tileID));
    }

    @Override
    public synchronized void clear() {
        textureViews.clear();
        // The map is emptied before the subclass hook runs.
        doClear();
    }

    @Override
    public synchronized boolean isEmpty() {
        return textureViews.isEmpty();
    }

    protected abstract void doAdd(final T textureView);

    protected abstract void doRemove(final T textureView);

    protected abstract void doClear();

    protected abstract T createTextureView(final TileID tileID, final Object image);

}
