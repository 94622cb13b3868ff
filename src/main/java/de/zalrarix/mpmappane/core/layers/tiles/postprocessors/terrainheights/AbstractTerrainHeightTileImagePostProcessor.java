/*
 * Turns a terrain-RGB tile into an overlay in place: each pixel's color is decoded into a height
 * in meters and passed to setColorValue, which subclasses implement to write a new color at the
 * same spot. process resets processFlag to the value fixed at construction, runs the rows on a
 * parallel stream with each row scanned left to right, and returns the flag, so subclasses signal
 * their result by setting that field during the pass. The decoder is chosen once in the
 * constructor and shared by all rows.
 */
package de.zalrarix.mpmappane.core.layers.tiles.postprocessors.terrainheights;

import de.zalrarix.mpcore.gis.tiles.GeoTileSchemeSettings;
import de.zalrarix.mpcore.gis.tiles.TileID;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.TileImageCodec;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.TileImagePostProcessor;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.terrainheights.decoders.MapBoxRGBTerrainHeightDecoder;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.terrainheights.decoders.RGBTerrainHeightDecoder;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.terrainheights.decoders.TerrariumRGBTerrainHeightDecoder;

import java.util.Arrays;
import java.util.stream.IntStream;

abstract public class AbstractTerrainHeightTileImagePostProcessor implements TileImagePostProcessor
{
    /**
     * Chooses which of the two decoder formulas the constructor installs; the choice is fixed for
     * the life of the processor.
     */
    public enum RGBTerrainHeightDecoderType
    {
        MAPBOX,
        TERRARIUM
    }

    private final RGBTerrainHeightDecoder decoder;
    /**
     * Start value for processFlag at each process call, and so the result whenever setColorValue
     * never touches the flag.
     */
    private final boolean initialProcessFlag;

    // Only usable while processing an image. Code usually would not be thread-safe otherwise.
    protected boolean processFlag;

    protected AbstractTerrainHeightTileImagePostProcessor(RGBTerrainHeightDecoderType decoderType, boolean initialProcessFlag)
    {
        if (decoderType == RGBTerrainHeightDecoderType.MAPBOX)
        {
            decoder = new MapBoxRGBTerrainHeightDecoder();
        }
        else if (decoderType == RGBTerrainHeightDecoderType.TERRARIUM)
        {
            decoder = new TerrariumRGBTerrainHeightDecoder();
        }
        else
        {
            // Only a null decoderType can reach this branch, since both enum constants are handled
            // above.
            throw new RuntimeException("Unexpected decoder type: " + decoderType);
        }
        this.initialProcessFlag = initialProcessFlag;
    }

    // -------------------------------------------------------------------------
    // ACTUAL PROCESSING:

    private void processPixel(TileImageCodec<?> tileImageCodec, int x, int y)
    {
        int argb = tileImageCodec.argb(x, y);
        double terrainHeightMeters = decoder.heightFromTerrainRGB(argb);

        // The pixel is read and then overwritten, and each row belongs to exactly one task, so
        // every pixel is decoded from its original color.
        setColorValue(tileImageCodec, x, y, terrainHeightMeters);
    }

    private void processRow(TileImageCodec<?> tileImageCodec, int y)
    {
        final int imageWidth = tileImageCodec.imageWidth();
        for (int x = 0; x < imageWidth; x++)
        {
            processPixel(tileImageCodec, x, y);
        }
    }

    @Override
    public boolean process(TileImageCodec<?> tileImageCodec, GeoTileSchemeSettings tileSchemeSettings, TileID tileID)
    {
        processFlag = initialProcessFlag;

        // Process image rows in parallel to speed things up:

        final int height = tileImageCodec.imageHeight();
        // Row indices go into an array so Arrays.stream can turn them into a parallel IntStream.
        int[] processRowArgs = new int[height];

        for (int y = 0; y < height; y++)
        {
            processRowArgs[y] = y;
        }

        final IntStream processRowStream = Arrays.stream(processRowArgs).parallel();

        processRowStream.forEach(y -> processRow(tileImageCodec, y));

        // forEach returns only after all rows are done, so the flag read here covers every pixel.
        return processFlag;
    }

    abstract protected void setColorValue(TileImageCodec<?> tileImageCodec, int x, int y, double terrainHeightMeters);
}
