// Stand-in for the mpcore library: a geographic coordinate, x = longitude and y = latitude in degrees.
package de.zalrarix.mpcore.gis.geo;

import org.locationtech.jts.geom.Coordinate;

public class GeoCoordinate extends Coordinate {

    private static final long serialVersionUID = 1L;

    private final Ellipsoid ellipsoid;

    public GeoCoordinate(final double lonDeg, final double latDeg, final Ellipsoid ellipsoid) {
        super(lonDeg, latDeg);
        this.ellipsoid = ellipsoid;
    }

    public double getLonDeg() {
        return x;
    }

    public double getLatDeg() {
        return y;
    }

    public Ellipsoid getEllipsoid() {
        return ellipsoid;
    }

}
