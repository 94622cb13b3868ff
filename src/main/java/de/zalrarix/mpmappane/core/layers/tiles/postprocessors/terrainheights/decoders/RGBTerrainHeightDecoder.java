/*
 * Converts one packed ARGB pixel of a terrain tile into a height in meters.
 */
package de.zalrarix.mpmappane.core.layers.tiles.postprocessors.terrainheights.decoders;

public interface RGBTerrainHeightDecoder
{
    double heightFromTerrainRGB(int argb);
}
