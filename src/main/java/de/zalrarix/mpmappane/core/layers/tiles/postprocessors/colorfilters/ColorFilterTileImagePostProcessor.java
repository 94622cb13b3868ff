/*
 * Recolors each pixel to a shade of one fixed color, scaled by the pixel's brightness, and keeps
 * its alpha.
 */
package de.zalrarix.mpmappane.core.layers.tiles.postprocessors.colorfilters;

public class ColorFilterTileImagePostProcessor extends AbstractColorFilterTileImagePostProcessor
{
	/**
	 * White (255,255,255) has RGB length sqrt(3)*255, so this scales grey into the range 0..1.
	 */
	private static final double GREY_NORM = 1.0 / (Math.sqrt( 3.0 ) * 255.0);


	@Override
	protected int mappedColor( final int argb )
	{
		final int blue = 0xFF & argb;
		final int green = 0xFF & (argb >> 8);
		final int red = 0xFF & (argb >> 16);
		final int alpha = 0xFF & (argb >> 24);

		final int targetBlue = 0xF3;
		final int targetGreen = 0x96;
		final int targetRed = 0x21;

		final double grey = Math.sqrt( blue*blue + green*green + red*red ) * GREY_NORM;
		// Maps brightness into 0.3..1.0, so black becomes blue 72, green 45, red 9, and white
		// keeps the full target color.
		final double targetGrey = 0.3 + 0.7*grey;

		final int newBlue = (int)(targetBlue * targetGrey);
		final int newGreen = (int)(targetGreen * targetGrey);
		final int newRed = (int)(targetRed * targetGrey);

		return (alpha << 24) | (newRed << 16) | (newGreen << 8) | (newBlue);
	}

}
