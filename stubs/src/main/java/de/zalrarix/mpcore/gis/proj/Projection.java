// Stand-in for the mpcore library: a map projection between geographic and projected coordinates.
package de.zalrarix.mpcore.gis.proj;

import de.zalrarix.mpcore.gis.geo.Ellipsoid;
import de.zalrarix.mpcore.gis.geo.GeoCoordinate;

public abstract class Projection {

    /**
     * Angular length of the step taken along an azimuth, in radians (about 0.6 m on the earth).
     */
    private static final double AZIMUTH_STEP_RAD = 1.0e-7;

    private final Ellipsoid ellipsoid;
    private final CutInfo cutInfo;

    protected Projection(final Ellipsoid ellipsoid, final CutInfo cutInfo) {
        this.ellipsoid = ellipsoid;
        this.cutInfo = cutInfo;
    }

    public Ellipsoid getEllipsoid() {
        return ellipsoid;
    }

    public CutInfo getCutInfo() {
        return cutInfo;
    }

    public abstract ProjectedCoordinate toProjectedCoordinate(double lonDeg, double latDeg);

    public abstract GeoCoordinate toGeoCoordinate(double x, double y);

    public ProjectedCoordinate toProjectedCoordinate(final GeoCoordinate geoCoordinate) {
        return toProjectedCoordinate(geoCoordinate.getLonDeg(), geoCoordinate.getLatDeg());
    }

    public GeoCoordinate toGeoCoordinate(final ProjectedCoordinate projectedCoordinate) {
        return toGeoCoordinate(projectedCoordinate.getX(), projectedCoordinate.getY());
    }

    public ProjectedCoordinate createProjectedCoordinate(final double x, final double y) {
        return new ProjectedCoordinate(x, y);
    }

    public double toProjectedAzimuthDeg(final ProjectedCoordinate projectedCoordinate, final double azimuthDeg) {
        return toProjectedAzimuthDeg(toGeoCoordinate(projectedCoordinate), azimuthDeg);
    }

    /**
     * The direction, clockwise from projected +y, that the geographic azimuth at the point takes
     * on the map: a short step forward and one backward along the azimuth are projected, and the
     * shorter one is taken, so a step across the cut is never used.
     */
    public double toProjectedAzimuthDeg(final GeoCoordinate geoCoordinate, final double azimuthDeg) {
        final ProjectedCoordinate p = toProjectedCoordinate(geoCoordinate);
        final ProjectedCoordinate forward = step(geoCoordinate, azimuthDeg, AZIMUTH_STEP_RAD);
        final ProjectedCoordinate backward = step(geoCoordinate, azimuthDeg, -AZIMUTH_STEP_RAD);
        final double fx = forward.x - p.x;
        final double fy = forward.y - p.y;
        final double bx = p.x - backward.x;
        final double by = p.y - backward.y;
        final boolean useForward = fx * fx + fy * fy <= bx * bx + by * by;
        return Math.toDegrees(useForward ? Math.atan2(fx, fy) : Math.atan2(bx, by));
    }

    private ProjectedCoordinate step(final GeoCoordinate from, final double azimuthDeg, final double distRad) {
        final double lat = Math.toRadians(from.getLatDeg());
        final double az = Math.toRadians(azimuthDeg);
        final double lat2 = Math.asin(Math.sin(lat) * Math.cos(distRad) + Math.cos(lat) * Math.sin(distRad) * Math.cos(az));
        final double dLon = Math.atan2(Math.sin(az) * Math.sin(distRad) * Math.cos(lat),
                                       Math.cos(distRad) - Math.sin(lat) * Math.sin(lat2));
        return toProjectedCoordinate(from.getLonDeg() + Math.toDegrees(dLon), Math.toDegrees(lat2));
    }

}
