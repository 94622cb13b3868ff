/*
 * Paints a tile by terrain clearance below the current altitude: height plus a margin above that
 * altitude gets the kill color, above one of two lower thresholds gets a rural or urban alert
 * color, and everything else becomes fully transparent. setCurrentAltitudeAMSLMeters moves the
 * three thresholds only when the altitude has changed by more than the margin, returning true when
 * it did. Since the base flag starts false, process returns true only when at least one pixel got
 * a non-transparent color.
 */
package de.zalrarix.mpmappane.core.layers.tiles.postprocessors.terrainheights;

import de.zalrarix.mpmappane.core.layers.tiles.postprocessors.TileImageCodec;

public class TerrainAlertTileImagePostProcessor extends AbstractTerrainHeightTileImagePostProcessor
{
    private static final int killColorARGB = 0xBFFF0000;
    private static final int alertColorRuralARGB = 0x80FF8800;
    private static final int alertColorUrbanARGB = 0x80FFFF00;
    private static final int safeColorARGB = 0x00000000;

    private final double minimumRuralSafetyAltitudeAboveGroundMeters;
    private final double minimumUrbanSafetyAltitudeAboveGroundMeters;
    private final double deltaAltitudeMeters;

    public TerrainAlertTileImagePostProcessor(double minimumRuralSafetyAltitudeAboveGroundMeters, double minimumUrbanSafetyAltitudeAboveGroundMeters, double deltaAltitudeMeters, RGBTerrainHeightDecoderType decoderType)
    {
        super(decoderType, false);

        this.minimumRuralSafetyAltitudeAboveGroundMeters = minimumRuralSafetyAltitudeAboveGroundMeters;
        this.minimumUrbanSafetyAltitudeAboveGroundMeters = minimumUrbanSafetyAltitudeAboveGroundMeters;
        this.deltaAltitudeMeters = deltaAltitudeMeters;
    }

    /**
     * Start at -Double.MAX_VALUE, so before the first altitude update any finite terrain height
     * exceeds the kill threshold and every pixel gets the kill color.
     */
    private double killHeightAMSLMeters = -Double.MAX_VALUE;
    private double alertRuralHeightAMSLMeters = -Double.MAX_VALUE;
    private double alertUrbanHeightAMSLMeters = -Double.MAX_VALUE;

    public boolean setCurrentAltitudeAMSLMeters(double currentAltitudeAMSLMeters)
    {
        // Example with delta 50 and kill height 1000: altitude 1030 differs by 30, returns false
        // and keeps the thresholds; 1060 differs by 60, moves the kill height to 1060 and sets
        // each alert height that far minus its clearance.
        final double diffAltitudeMeters = Math.abs(killHeightAMSLMeters - currentAltitudeAMSLMeters);
        if (diffAltitudeMeters > deltaAltitudeMeters)
        {
            killHeightAMSLMeters = currentAltitudeAMSLMeters;
            alertRuralHeightAMSLMeters = killHeightAMSLMeters - minimumRuralSafetyAltitudeAboveGroundMeters;
            alertUrbanHeightAMSLMeters = killHeightAMSLMeters - minimumUrbanSafetyAltitudeAboveGroundMeters;
            return true;
        }
        return false;
    }

    @Override
    protected void setColorValue(TileImageCodec<?> tileImageCodec, int x, int y, double terrainHeightMeters)
    {
        // Thresholds are tested from the highest down: terrain at 980 m with delta 50 gives 1030,
        // above a kill height of 1000, so the kill color wins although the terrain is below the
        // altitude. The urban band is reachable only when the urban clearance exceeds the rural
        // one, since otherwise anything above the urban threshold already passed the rural test.
        final double terrainHeightMetersWithMargin = terrainHeightMeters + deltaAltitudeMeters;

        if (terrainHeightMetersWithMargin > killHeightAMSLMeters)
        {
            processFlag = true;
            tileImageCodec.setArgb(x, y, killColorARGB);
        }
        else if (terrainHeightMetersWithMargin > alertRuralHeightAMSLMeters)
        {
            processFlag = true;
            tileImageCodec.setArgb(x, y, alertColorRuralARGB);
        }
        else if (terrainHeightMetersWithMargin > alertUrbanHeightAMSLMeters)
        {
            processFlag = true;
            tileImageCodec.setArgb(x, y, alertColorUrbanARGB);
        }
        else
        {
            // Safe terrain -> leave transparent.
            tileImageCodec.setArgb(x, y, safeColorARGB);
        }
    }
}
