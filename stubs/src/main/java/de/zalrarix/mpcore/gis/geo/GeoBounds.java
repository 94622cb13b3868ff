// Stand-in for the mpcore library: a geographic bounding box.
package de.zalrarix.mpcore.gis.geo;

import java.util.Objects;

public class GeoBounds {

    private final double westBoundLongitude;
    private final double southBoundLatitude;
    private final double widthDeg;
    private final double northBoundLatitude;

    /**
     * An east bound west of the west bound means the box crosses the 180° meridian.
     */
    public GeoBounds(final double westBoundLongitude, final double southBoundLatitude, final double eastBoundLongitude,
                     final double northBoundLatitude) {
        this.westBoundLongitude = westBoundLongitude;
        this.southBoundLatitude = southBoundLatitude;
        this.widthDeg = eastBoundLongitude >= westBoundLongitude ? eastBoundLongitude - westBoundLongitude
                                                                 : eastBoundLongitude - westBoundLongitude + 360.0;
        this.northBoundLatitude = northBoundLatitude;
    }

    public double getWestBoundLongitude() {
        return westBoundLongitude;
    }

    public double getWidthDeg() {
        return widthDeg;
    }

    public double getSouthBoundLatitude() {
        return southBoundLatitude;
    }

    public double getNorthBoundLatitude() {
        return northBoundLatitude;
    }

    @Override
    public int hashCode() {
        return Objects.hash(westBoundLongitude, southBoundLatitude, widthDeg, northBoundLatitude);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof GeoBounds)) {
            return false;
        }
        final GeoBounds other = (GeoBounds) obj;
        return westBoundLongitude == other.westBoundLongitude && southBoundLatitude == other.southBoundLatitude
            && widthDeg == other.widthDeg && northBoundLatitude == other.northBoundLatitude;
    }

    @Override
    public String toString() {
        return "GeoBounds [west=" + westBoundLongitude + ", south=" + southBoundLatitude + ", width=" + widthDeg
            + ", north=" + northBoundLatitude + "]";
    }

}
