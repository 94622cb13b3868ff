/*
 * Runs two tile post-processors on one-row images built from ARGB ints and reads the result back
 * through BufferedImageCodec. The colour filter test checks the tinted colours and that alpha is
 * kept. The terrain test encodes heights in each RGB height format and sets an altitude. It then
 * checks which band colour each pixel gets, and what process and setCurrentAltitudeAMSLMeters
 * return.
 */
package de.zalrarix.mpmappane.core.layers.tiles.postprocessors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.colorfilters.ColorFilterTileImagePostProcessor;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.terrainheights.AbstractTerrainHeightTileImagePostProcessor.RGBTerrainHeightDecoderType;
import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.terrainheights.TerrainAlertTileImagePostProcessor;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PostProcessorTest {

    /**
     * Expected output colours of the three alert bands, each partly transparent; pixels in no band
     * become 0, fully transparent.
     */
    private static final int KILL = 0xBFFF0000;
    private static final int RURAL = 0x80FF8800;
    private static final int URBAN = 0x80FFFF00;

    private static BufferedImageCodec codec(final int... argbs) {
        final BufferedImage image = new BufferedImage(argbs.length, 1, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < argbs.length; x++) {
            image.setRGB(x, 0, argbs[x]);
        }
        return new BufferedImageCodec(image);
    }

    @Test
    void colorFilterTintsEveryPixelAndKeepsAlpha() {
        final BufferedImageCodec codec = codec(0xFF000000, 0xFFFFFFFF, 0x80FF0000, 0xFF000000);
        assertTrue(new ColorFilterTileImagePostProcessor().process(codec, null, null));
        // Both black pixels come out as the same colour, so the result depends on the input
        // colour, not on the pixel's position.
        assertEquals(0xFF092D48, codec.argb(0, 0));
        assertEquals(0xFF092D48, codec.argb(3, 0));
        final int white = codec.argb(1, 0);
        // White is checked within one unit per channel, which allows for rounding in the filter.
        assertTrue(Math.abs((white & 0xFF) - 0xF3) <= 1 && Math.abs((white >> 8 & 0xFF) - 0x96) <= 1, Integer.toHexString(white));
        final int red = codec.argb(2, 0);
        // The half-transparent red keeps its alpha of 0x80 while its colour channels change.
        assertEquals(0x80, red >>> 24);
        assertEquals(171, red & 0xFF);
        assertEquals(105, red >> 8 & 0xFF);
        assertEquals(23, red >> 16 & 0xFF);
    }

    /**
     * Inverts the height decoders: Mapbox stores (h + 10000) × 10 as a 24-bit RGB integer, and the
     * other type stores (h + 32768) × 256. For 960 m that gives 109600 and 8634368, both below
     * 2^24, so OR-ing in 0xFF000000 only sets alpha.
     */
    private static int encode(final RGBTerrainHeightDecoderType type, final double heightMeters) {
        final double value = type == RGBTerrainHeightDecoderType.MAPBOX ? (heightMeters + 10000) * 10 : (heightMeters + 32768) * 256;
        return 0xFF000000 | (int) Math.round(value);
    }

    @Test
    void terrainAlertBands() {
        for (final RGBTerrainHeightDecoderType type : RGBTerrainHeightDecoderType.values()) {
            final TerrainAlertTileImagePostProcessor alert = new TerrainAlertTileImagePostProcessor(150, 300, 50, type);
            assertTrue(alert.setCurrentAltitudeAMSLMeters(1000));
            // At 1000 m the four terrains lie 40, 100, 300 and 1000 m below, and get the kill,
            // rural and urban colours and transparent in that order.
            BufferedImageCodec codec = codec(encode(type, 960), encode(type, 900), encode(type, 700), encode(type, 0));
            assertTrue(alert.process(codec, null, null));
            assertEquals(KILL, codec.argb(0, 0), type.name());
            assertEquals(RURAL, codec.argb(1, 0), type.name());
            assertEquals(URBAN, codec.argb(2, 0), type.name());
            assertEquals(0, codec.argb(3, 0), type.name());

            // A 30 m change is not taken: the call returns false, and terrain now 70 m below keeps
            // the kill colour it had at 1000 m.
            assertFalse(alert.setCurrentAltitudeAMSLMeters(1030));
            codec = codec(encode(type, 960));
            alert.process(codec, null, null);
            assertEquals(KILL, codec.argb(0, 0));

            // A 100 m change is taken, so the same 960 m terrain, now 140 m below, drops to the
            // rural band.
            assertTrue(alert.setCurrentAltitudeAMSLMeters(1100));
            codec = codec(encode(type, 960));
            alert.process(codec, null, null);
            assertEquals(RURAL, codec.argb(0, 0));

            codec = codec(encode(type, 0), encode(type, 100));
            // Both pixels lie at least 1000 m below, so none lands in a band and process returns
            // false, yet the pixels are still cleared to 0.
            assertFalse(alert.process(codec, null, null));
            assertEquals(0, codec.argb(1, 0));
        }

        // A low first altitude is still taken: the thresholds start below any altitude.
        final TerrainAlertTileImagePostProcessor alert = new TerrainAlertTileImagePostProcessor(150, 300, 50, RGBTerrainHeightDecoderType.MAPBOX);
        assertTrue(alert.setCurrentAltitudeAMSLMeters(30));
        // Clearances at altitude 30 m are −70, 40, 60, 130, 230 and 430 m; terrain above the
        // altitude also gets the kill colour.
        final int[] heights = { 100, -10, -30, -100, -200, -400 };
        final int[] expected = { KILL, KILL, RURAL, RURAL, URBAN, 0 };
        final BufferedImageCodec codec = codec(Arrays.stream(heights).map(h -> encode(RGBTerrainHeightDecoderType.MAPBOX, h)).toArray());
        assertTrue(alert.process(codec, null, null));
        for (int x = 0; x < heights.length; x++) {
            assertEquals(expected[x], codec.argb(x, 0), "terrain " + heights[x]);
        }
    }

}
