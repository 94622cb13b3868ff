// Stand-in for the mpcore library: densifies a great-circle segment on the sphere of the semi-major axis.
package de.zalrarix.mpcore.gis.geo;

import de.zalrarix.mpcore.util.AngleUtil;

import java.util.List;

public class GeoLineGenerator {

    /**
     * Adds from (unless append), the points of the great circle towards to, and to. A point is
     * inserted by bisection while the great-circle midpoint lies more than maxDist meters from the
     * lon/lat-linear midpoint and the depth is below maxDepth.
     */
    public void addLineSegment(final GeoCoordinate from, final GeoCoordinate to, final double maxDist, final int maxDepth,
                               final List<GeoCoordinate> coordinates, final boolean append) {
        if (!append) {
            coordinates.add(from);
        }
        final double toLonDeg = AngleUtil.normalizeLongitudeRelativeToPoint(to.getLonDeg(), from.getLonDeg());
        bisect(from.getEllipsoid(), from.getLonDeg(), from.getLatDeg(), toLonDeg, to.getLatDeg(), maxDist, maxDepth, 0, coordinates);
        coordinates.add(to);
    }

    private void bisect(final Ellipsoid ellipsoid, final double lon0, final double lat0, final double lon1, final double lat1,
                        final double maxDist, final int maxDepth, final int depth, final List<GeoCoordinate> coordinates) {
        if (depth >= maxDepth) {
            return;
        }
        final double[] v0 = toVector(lon0, lat0);
        final double[] v1 = toVector(lon1, lat1);
        final double[] m = { v0[0] + v1[0], v0[1] + v1[1], v0[2] + v1[2] };
        final double norm = Math.sqrt(m[0] * m[0] + m[1] * m[1] + m[2] * m[2]);
        if (norm == 0.0) {
            return; // antipodal points have no single great circle
        }
        final double midLatDeg = Math.toDegrees(Math.asin(m[2] / norm));
        final double midLonDeg = AngleUtil.normalizeLongitudeRelativeToPoint(Math.toDegrees(Math.atan2(m[1], m[0])), lon0);
        final double[] linear = toVector(0.5 * (lon0 + lon1), 0.5 * (lat0 + lat1));
        final double dx = m[0] / norm - linear[0];
        final double dy = m[1] / norm - linear[1];
        final double dz = m[2] / norm - linear[2];
        final double dist = ellipsoid.getSemiMajorAxis() * Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist > maxDist) {
            bisect(ellipsoid, lon0, lat0, midLonDeg, midLatDeg, maxDist, maxDepth, depth + 1, coordinates);
            coordinates.add(ellipsoid.createGeoCoordinate(AngleUtil.normalizedLongitude(midLonDeg), midLatDeg));
            bisect(ellipsoid, midLonDeg, midLatDeg, lon1, lat1, maxDist, maxDepth, depth + 1, coordinates);
        }
    }

    private static double[] toVector(final double lonDeg, final double latDeg) {
        final double lon = Math.toRadians(lonDeg);
        final double lat = Math.toRadians(latDeg);
        return new double[] { Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat) };
    }

}
