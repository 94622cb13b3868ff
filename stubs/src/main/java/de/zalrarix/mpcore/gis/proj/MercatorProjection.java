// Stand-in for the mpcore library: the spherical Mercator on the ellipsoid's semi-major axis.
package de.zalrarix.mpcore.gis.proj;

import de.zalrarix.mpcore.gis.geo.Ellipsoid;
import de.zalrarix.mpcore.gis.geo.GeoCoordinate;
import de.zalrarix.mpcore.util.AngleUtil;

public class MercatorProjection extends Projection {

    /**
     * The latitude at which the projected square world ends, y = ±π·a (85.0511287798°).
     */
    private static final double MAX_LAT_DEG = Math.toDegrees(Math.atan(Math.sinh(Math.PI)));

    public MercatorProjection(final Ellipsoid ellipsoid, final double centralMeridian) {
        super(ellipsoid, new CutInfo(centralMeridian, 180.0));
    }

    /**
     * Longitudes relative to the central meridian are kept within [-180, 180] inclusive, and x is
     * scaled through the half world width π·a, so both x = -π·a and x = +π·a round-trip exactly.
     */
    @Override
    public ProjectedCoordinate toProjectedCoordinate(final double lonDeg, final double latDeg) {
        final double a = getEllipsoid().getSemiMajorAxis();
        final double relLonDeg = AngleUtil.normalizedLongitude(lonDeg - getCutInfo().getCentralMeridian());
        final double lat = Math.toRadians(Math.max(-MAX_LAT_DEG, Math.min(MAX_LAT_DEG, latDeg)));
        return createProjectedCoordinate(relLonDeg / 180.0 * (Math.PI * a), a * atanh(Math.sin(lat)));
    }

    @Override
    public GeoCoordinate toGeoCoordinate(final double x, final double y) {
        final double a = getEllipsoid().getSemiMajorAxis();
        final double lonDeg = AngleUtil.normalizedLongitude(getCutInfo().getCentralMeridian() + x / (Math.PI * a) * 180.0);
        return getEllipsoid().createGeoCoordinate(lonDeg, Math.toDegrees(Math.atan(Math.sinh(y / a))));
    }

    private static double atanh(final double v) {
        return 0.5 * Math.log((1.0 + v) / (1.0 - v));
    }

}
