/*
 * Contract used by AbstractTileManager: it diffs getTileIDs against the wanted IDs, calls add and
 * remove, and forwards each new MappingInfo.
 */
package de.zalrarix.mpmappane.core.layers.tiles;

import de.zalrarix.mpcore.gis.tiles.TileID;

import java.util.Set;

public interface TileTextureViewManager {
    void setMappingInfo(final MappingInfo mappingInfo, final boolean newProjection, final boolean newZoom);
    Set<TileID> getTileIDs();
    void add(TileID tileID, Object image);
    void remove(TileID tileID);
    void clear();
    boolean isEmpty();
}
