// Stand-in for the mpcore library: a coordinate in a projection's plane, in meters.
package de.zalrarix.mpcore.gis.proj;

import org.locationtech.jts.geom.Coordinate;

public class ProjectedCoordinate extends Coordinate {

    private static final long serialVersionUID = 1L;

    public ProjectedCoordinate(final double x, final double y) {
        super(x, y);
    }

}
