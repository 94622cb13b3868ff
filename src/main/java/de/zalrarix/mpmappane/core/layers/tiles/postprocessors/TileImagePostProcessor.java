package de.zalrarix.mpmappane.core.layers.tiles.postprocessors;

import de.zalrarix.mpcore.gis.tiles.GeoTileSchemeSettings;
import de.zalrarix.mpcore.gis.tiles.TileID;

/**
 * Tile image processor to apply color filter, pixelisation and other image operations.
 */
public interface TileImagePostProcessor
{
	/**
	 * Apply image processing to a tile image.
	 *
	 * @param tileImageCodec pixel access to the tile image
	 * @param tileSchemeSettings tile scheme the image belongs to
	 * @param tileID tile ID of the image
	 * @return whether the processing was valid
	 */
	boolean process( TileImageCodec<?> tileImageCodec, GeoTileSchemeSettings tileSchemeSettings, TileID tileID );
}
