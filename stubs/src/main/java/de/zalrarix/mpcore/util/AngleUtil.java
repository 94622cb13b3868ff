// Stand-in for the mpcore library: longitude normalization.
package de.zalrarix.mpcore.util;

public final class AngleUtil {

    private AngleUtil() {
    }

    /**
     * The longitude unchanged within [-180, 180] (both inclusive), otherwise shifted by a multiple
     * of 360 into that range.
     */
    public static double normalizedLongitude(final double lonDeg) {
        return normalizeLongitudeRelativeToPoint(lonDeg, 0.0);
    }

    /**
     * The longitude unchanged within [refLonDeg - 180, refLonDeg + 180], otherwise shifted by a
     * multiple of 360 into that range.
     */
    public static double normalizeLongitudeRelativeToPoint(final double lonDeg, final double refLonDeg) {
        if (refLonDeg - 180.0 <= lonDeg && lonDeg <= refLonDeg + 180.0) {
            return lonDeg;
        }
        return lonDeg - 360.0 * Math.floor((lonDeg - refLonDeg + 180.0) / 360.0);
    }

}
