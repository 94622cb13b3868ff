// Stand-in for the mpcore library: what a display shows of a projection's plane.
package de.zalrarix.mpcore.gis.raster;

import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.proj.Projection;

/**
 * Immutable. The display ref point (pixels, y down) shows the world ref point (projected, y up).
 * A world direction with azimuth b shows on the display at azimuth b + rotation, clockwise from up.
 */
public class Viewport {

    private static final double METERS_PER_INCH = 0.0254;

    private final Projection projection;
    private final RasterBounds displayBounds;
    private final double rotation;
    private final double scale;
    private final double dpi;
    private final RasterCoordinate displayRefPoint;
    private final ProjectedCoordinate worldRefPoint;

    public Viewport(final Projection projection, final RasterBounds displayBounds, final double rotation, final double scale,
                    final double dpi, final RasterCoordinate displayRefPoint, final ProjectedCoordinate worldRefPoint) {
        this.projection = projection;
        this.displayBounds = displayBounds;
        this.rotation = rotation;
        this.scale = scale;
        this.dpi = dpi;
        this.displayRefPoint = displayRefPoint;
        this.worldRefPoint = worldRefPoint;
    }

    public Projection getProjection() {
        return projection;
    }

    public RasterBounds getDisplayBounds() {
        return displayBounds;
    }

    public double getRotation() {
        return rotation;
    }

    public double getScale() {
        return scale;
    }

    public double getDPI() {
        return dpi;
    }

    public RasterCoordinate getDisplayRefPoint() {
        return displayRefPoint;
    }

    public ProjectedCoordinate getWorldRefPoint() {
        return worldRefPoint;
    }

    /**
     * World meters shown by one pixel; the scale is a map scale, so 1e-7 is 1:10,000,000.
     */
    public double getWorldMetersPerPixel() {
        return METERS_PER_INCH / dpi / scale;
    }

    public RasterCoordinate getDisplayRefPoint(final RelativePosition relativePosition) {
        return new RasterCoordinate(relativePosition.getRelX() * displayBounds.getWidth(),
                                    relativePosition.getRelY() * displayBounds.getHeight());
    }

    public ProjectedCoordinate toWorldCoordinate(final RasterCoordinate displayPoint) {
        final double mpp = getWorldMetersPerPixel();
        final double rx = (displayPoint.getX() - displayRefPoint.getX()) * mpp;
        final double ry = (displayRefPoint.getY() - displayPoint.getY()) * mpp;
        final double r = Math.toRadians(rotation);
        return projection.createProjectedCoordinate(worldRefPoint.x + rx * Math.cos(r) - ry * Math.sin(r),
                                                    worldRefPoint.y + rx * Math.sin(r) + ry * Math.cos(r));
    }

    public RasterCoordinate toDisplayCoordinate(final ProjectedCoordinate worldPoint) {
        final double mpp = getWorldMetersPerPixel();
        final double wx = worldPoint.x - worldRefPoint.x;
        final double wy = worldPoint.y - worldRefPoint.y;
        final double r = Math.toRadians(rotation);
        return new RasterCoordinate(displayRefPoint.getX() + (wx * Math.cos(r) + wy * Math.sin(r)) / mpp,
                                    displayRefPoint.getY() - (wy * Math.cos(r) - wx * Math.sin(r)) / mpp);
    }

    /**
     * The display point becomes the display ref point, and the world point shown there the world
     * ref point, so the picture does not move.
     */
    public Viewport withBothRefPoints(final RasterCoordinate displayPoint) {
        if (displayPoint.getX() == displayRefPoint.getX() && displayPoint.getY() == displayRefPoint.getY()) {
            return this;
        }
        return new Viewport(projection, displayBounds, rotation, scale, dpi, displayPoint, toWorldCoordinate(displayPoint));
    }

    public Viewport withBothRefPoints(final RelativePosition relativePosition) {
        return withBothRefPoints(getDisplayRefPoint(relativePosition));
    }

    public Viewport withBothRefPoints(final ProjectedCoordinate worldPoint) {
        if (worldPoint.equals2D(worldRefPoint)) {
            return this;
        }
        return new Viewport(projection, displayBounds, rotation, scale, dpi, toDisplayCoordinate(worldPoint), worldPoint);
    }

}
