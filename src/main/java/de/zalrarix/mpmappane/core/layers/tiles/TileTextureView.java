/*
 * One tile's texture view, which the manager remaps through setMapping when the projection
 * changes.
 */
package de.zalrarix.mpmappane.core.layers.tiles;

import de.zalrarix.mpcore.gis.tiles.TileID;

public interface TileTextureView {
    void setMapping(final MappingInfo mappingInfo);
    void clearMapping();
    TileID getTileID();
}
