package de.zalrarix.mpmappane.core.layers.tiles.postprocessors;

/**
 * Pixel access to a tile image, independent of the backend image processing library.
 */
public interface TileImageCodec<I>
{
	int imageWidth();
	int imageHeight();
	I processedImage();
	/**
	 * Packed ARGB, with alpha in bits 24-31 and blue in bits 0-7.
	 */
	int argb( int x, int y );
	void setArgb( int x, int y, int argb );
}
