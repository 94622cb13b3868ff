/*
 * Rewrites each pixel of a tile image in place with the color that the subclass's mappedColor
 * returns. process walks columns, x outer and y inner, and reuses the last mapping while
 * successive pixels share a color, so a run of equal colors costs one mappedColor call.
 */
package de.zalrarix.mpmappane.core.layers.tiles.postprocessors.colorfilters;

import de.zalrarix.mpcore.gis.tiles.GeoTileSchemeSettings;
import de.zalrarix.mpcore.gis.tiles.TileID;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.TileImageCodec;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.TileImagePostProcessor;

public abstract class AbstractColorFilterTileImagePostProcessor implements TileImagePostProcessor
{
	private static final boolean CACHE_COLOR_MAPPING = true;

	/**
	 * Set to true at the start of every process call and returned at its end; subclasses can clear
	 * it while mapping.
	 */
	protected boolean processValid;


	private final class ColorMapperState
	{
		private int previousInputColor;
		private int previousMappedColor;


		private ColorMapperState()
		{
			previousInputColor = 0;
			// Seeding with input 0 lets a leading run of 0 pixels reuse this value, and a fresh
			// state per process call keeps mappings from carrying over between images.
			previousMappedColor = mappedColor( previousInputColor );
		}
	}



	protected abstract int mappedColor( final int inColor );



	@Override
	public boolean process( final TileImageCodec<?> tileImageCodec, final GeoTileSchemeSettings tileSchemeSettings, final TileID tileID )
	{
		processValid = true;

		final ColorMapperState cms = new ColorMapperState();

		for( int x = 0; x < tileImageCodec.imageWidth(); ++x )
			for( int y = 0; y < tileImageCodec.imageHeight(); ++y )
				setMappedColor( tileImageCodec, x, y, tileImageCodec.argb( x, y ), cms );

		return processValid;
	}


	private void setMappedColor( final TileImageCodec<?> tileImageCodec, final int x, final int y, final int argb, final ColorMapperState cms )
	{
		// reuse the last mapping while consecutive pixels have the same color
		if( cms.previousInputColor != argb )
		{
			cms.previousInputColor = argb;
			cms.previousMappedColor = mappedColor( argb );
		}
		tileImageCodec.setArgb( x, y, cms.previousMappedColor );
	}

}
