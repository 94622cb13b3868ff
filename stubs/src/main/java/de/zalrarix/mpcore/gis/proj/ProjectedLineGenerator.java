// Stand-in for the mpcore library: densifies a lon/lat-linear segment in a projection's plane.
package de.zalrarix.mpcore.gis.proj;

import java.util.List;

public class ProjectedLineGenerator {

    private final Projection projection;

    public ProjectedLineGenerator(final Projection projection) {
        this.projection = projection;
    }

    /**
     * Adds the projected from (unless append), the projected points of the lon/lat-linear line
     * towards to, and the projected to. Longitudes are interpolated as given. A point is inserted
     * by bisection while the projected midpoint lies more than maxDist from the chord's midpoint
     * and the depth is below maxDepth.
     */
    public void addLineSegment(final double fromLonDeg, final double fromLatDeg, final double toLonDeg, final double toLatDeg,
                               final double maxDist, final int maxDepth, final List<ProjectedCoordinate> coordinates,
                               final boolean append) {
        final ProjectedCoordinate from = projection.toProjectedCoordinate(fromLonDeg, fromLatDeg);
        final ProjectedCoordinate to = projection.toProjectedCoordinate(toLonDeg, toLatDeg);
        if (!append) {
            coordinates.add(from);
        }
        bisect(fromLonDeg, fromLatDeg, from, toLonDeg, toLatDeg, to, maxDist, maxDepth, 0, coordinates);
        coordinates.add(to);
    }

    private void bisect(final double lon0, final double lat0, final ProjectedCoordinate p0, final double lon1, final double lat1,
                        final ProjectedCoordinate p1, final double maxDist, final int maxDepth, final int depth,
                        final List<ProjectedCoordinate> coordinates) {
        if (depth >= maxDepth) {
            return;
        }
        final double midLon = 0.5 * (lon0 + lon1);
        final double midLat = 0.5 * (lat0 + lat1);
        final ProjectedCoordinate mid = projection.toProjectedCoordinate(midLon, midLat);
        final double dx = mid.x - 0.5 * (p0.x + p1.x);
        final double dy = mid.y - 0.5 * (p0.y + p1.y);
        if (Math.sqrt(dx * dx + dy * dy) > maxDist) {
            bisect(lon0, lat0, p0, midLon, midLat, mid, maxDist, maxDepth, depth + 1, coordinates);
            coordinates.add(mid);
            bisect(midLon, midLat, mid, lon1, lat1, p1, maxDist, maxDepth, depth + 1, coordinates);
        }
    }

}
