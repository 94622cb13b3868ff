/*
 * Reads the 24 RGB bits as one integer, ignores alpha, and maps 0 to -10000 m in steps of 0.1 m.
 */
package de.zalrarix.mpmappane.core.layers.tiles.postprocessors.terrainheights.decoders;

public class MapBoxRGBTerrainHeightDecoder implements RGBTerrainHeightDecoder
{
    @Override
    public double heightFromTerrainRGB(int argb)
    {
        return -10000d + ((argb & 0x00FFFFFF) * 0.1d);
    }
}
