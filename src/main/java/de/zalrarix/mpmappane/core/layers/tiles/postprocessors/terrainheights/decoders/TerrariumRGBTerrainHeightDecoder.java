/*
 * Reads the 24 RGB bits as one integer, ignores alpha, divides by 256 and subtracts 32768, so
 * 0x800000 gives 0 m.
 */
package de.zalrarix.mpmappane.core.layers.tiles.postprocessors.terrainheights.decoders;

public class TerrariumRGBTerrainHeightDecoder implements RGBTerrainHeightDecoder
{
    @Override
    public double heightFromTerrainRGB(int argb)
    {
        return ((argb & 0x00FFFFFF) / 256d) - 32768d;
    }
}
