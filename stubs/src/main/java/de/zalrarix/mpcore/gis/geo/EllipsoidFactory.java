// Stand-in for the mpcore library: the ellipsoids and the builders that work on them.
package de.zalrarix.mpcore.gis.geo;

public class EllipsoidFactory {

    private static final EllipsoidFactory INSTANCE = new EllipsoidFactory();

    private final Ellipsoid wgs84 = new Ellipsoid(6378137.0, 1.0 / 298.257223563);

    public static EllipsoidFactory get() {
        return INSTANCE;
    }

    public Ellipsoid getWGS84() {
        return wgs84;
    }

    /**
     * Longitude bounds need nothing of the ellipsoid, so the builder does not keep it.
     */
    public GeoBoundsBuilder createGeoBoundsBuilder(final Ellipsoid ellipsoid) {
        return new GeoBoundsBuilder();
    }

}
