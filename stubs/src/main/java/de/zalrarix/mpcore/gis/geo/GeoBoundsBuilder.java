// Stand-in for the mpcore library: collects the longitude range of a line, unwrapped along it.
package de.zalrarix.mpcore.gis.geo;

import de.zalrarix.mpcore.util.AngleUtil;

public class GeoBoundsBuilder {

    private double previousLonDeg = Double.NaN;
    private double minLonDeg = Double.NaN;
    private double maxLonDeg = Double.NaN;

    /**
     * Each longitude is unwrapped against the previous one, so a line from 170 to -170 spans 170
     * to 190.
     */
    public void addCoordinate(final double lonDeg, final double latDeg) {
        final double lon = Double.isNaN(previousLonDeg) ? lonDeg : AngleUtil.normalizeLongitudeRelativeToPoint(lonDeg, previousLonDeg);
        minLonDeg = Double.isNaN(minLonDeg) ? lon : Math.min(minLonDeg, lon);
        maxLonDeg = Double.isNaN(maxLonDeg) ? lon : Math.max(maxLonDeg, lon);
        previousLonDeg = lon;
    }

    public double getDeNormalizedMinLongitude() {
        return minLonDeg;
    }

    public double getDeNormalizedMaxLongitude() {
        return maxLonDeg;
    }

}
