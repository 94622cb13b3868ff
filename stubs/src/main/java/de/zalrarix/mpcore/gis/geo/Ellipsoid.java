// Stand-in for the mpcore library: a reference ellipsoid.
package de.zalrarix.mpcore.gis.geo;

public class Ellipsoid {

    private final double semiMajorAxis;
    private final double flattening;

    public Ellipsoid(final double semiMajorAxis, final double flattening) {
        this.semiMajorAxis = semiMajorAxis;
        this.flattening = flattening;
    }

    public double getSemiMajorAxis() {
        return semiMajorAxis;
    }

    public GeoCoordinate createGeoCoordinate(final double lonDeg, final double latDeg) {
        return new GeoCoordinate(lonDeg, latDeg, this);
    }

    /**
     * Compatible ellipsoids have the same axes, so geographic coordinates mean the same on both.
     */
    public boolean isCompatibleWith(final Ellipsoid other) {
        return semiMajorAxis == other.semiMajorAxis && flattening == other.flattening;
    }

}
