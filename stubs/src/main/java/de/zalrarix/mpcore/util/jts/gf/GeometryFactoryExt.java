// Stand-in for the mpcore library: a JTS geometry factory that also takes coordinate lists.
package de.zalrarix.mpcore.util.jts.gf;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;

public class GeometryFactoryExt extends GeometryFactory {

    private static final long serialVersionUID = 1L;

    public LineString createLineString(final List<? extends Coordinate> coordinates) {
        return createLineString(coordinates.toArray(new Coordinate[0]));
    }

    /**
     * The first point is appended when the list does not end with it.
     */
    public LinearRing createLinearRing(final List<? extends Coordinate> coordinates) {
        final List<Coordinate> ring = new ArrayList<>(coordinates);
        if (!ring.isEmpty() && !ring.get(0).equals2D(ring.get(ring.size() - 1))) {
            ring.add(ring.get(0));
        }
        return createLinearRing(ring.toArray(new Coordinate[0]));
    }

}
