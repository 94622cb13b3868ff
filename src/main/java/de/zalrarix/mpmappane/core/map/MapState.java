/*
 * Holds one immutable map view: a Viewport built from a projection, display bounds, DPI, scale, a
 * rotation and a pair of reference points, one in world coordinates and one on the display. The
 * display point is kept both in pixels and as a fraction of the display size, and
 * useRelativeDisplayRefPoint decides which form is the source whenever a new state is built. Each
 * with method returns this when nothing changes and otherwise a new MapState through the protected
 * constructor, which derives the other point form and the rotation and rebuilds the viewport. The
 * translate, scale and rotate helpers build on these, with the pivot variants calling
 * withBothRefPoints on the pivot before the change.
 */
package de.zalrarix.mpmappane.core.map;

import de.zalrarix.mpcore.gis.GISContext;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.gis.proj.ProjectionFactory;
import de.zalrarix.mpcore.gis.raster.RasterBounds;
import de.zalrarix.mpcore.gis.raster.RasterCoordinate;
import de.zalrarix.mpcore.gis.raster.RelativePosition;
import de.zalrarix.mpcore.gis.raster.Viewport;
import de.zalrarix.mpcore.gis.raster.ViewportFactory;

public class MapState
{
    /**
     * Fraction (0.5, 0.5) of the display size, its centre; DEFAULT uses it as its display
     * reference point.
     */
    public static final RelativePosition RELATIVE_CENTER_POINT = new RelativePosition(0.5d, 0.5d);

    /**
     * Built during class initialisation through GISContext.get(), so a failure there makes loading
     * MapState fail.
     */
    public static final MapState DEFAULT = createDefault();

    // -------------------------------------------------------------------------

    private static MapState createDefault()
    {
        final GISContext gis = GISContext.get();
        final ProjectionFactory pFact = gis.getProjectionFactory();
        final ViewportFactory vFact = gis.getViewportFactory();

        final Projection projection = pFact.createDefaultProjection();
        final ProjectedCoordinate worldRefPoint = projection.toProjectedCoordinate(0d, 0d);
        final RelativePosition relativeDisplayRefPoint = RELATIVE_CENTER_POINT;

        // A 1024 by 1024 display at 96 DPI with world point (0, 0) at its centre, unrotated
        // because north-up is off and orientation is 0.
        final RasterBounds displayBounds = vFact.createRasterBounds(0d, 0d, 1024d, 1024d);
        final double dpi = 96d;
        final double scale = 0.0000001d;
        final boolean mapOrientationNorthUp = false;
        final double mapOrientation = 0d;

        return new MapState(projection, displayBounds, dpi, worldRefPoint, relativeDisplayRefPoint, scale, mapOrientationNorthUp, mapOrientation);
    }

    // -------------------------------------------------------------------------

    private final RasterCoordinate absoluteDisplayRefPoint;
    /**
     * Pixel form of the display reference point, kept consistent with the relative form by the
     * constructor.
     */
    private final RelativePosition relativeDisplayRefPoint;
    /**
     * Picks the source form of the display reference point for every state built from this one:
     * true recomputes pixels from the fraction, false recomputes the fraction from the pixels.
     */
    private final boolean useRelativeDisplayRefPoint;
    private final boolean mapOrientationNorthUp;
    private final double mapOrientation;
    /**
     * Built once in the constructor; a change always produces a new MapState rather than altering
     * this one.
     */
    private final Viewport viewport;

    public MapState(Projection projection, RasterBounds displayBounds, double dpi, ProjectedCoordinate worldRefPoint, RasterCoordinate absoluteDisplayRefPoint, double scale, boolean mapOrientationNorthUp, double mapOrientation)
    {
        // Absolute form: the pixel point is kept and the fraction is derived from the bounds.
        this(projection, displayBounds, dpi, worldRefPoint, absoluteDisplayRefPoint, null, false, scale, mapOrientationNorthUp, mapOrientation);
    }

    public MapState(Projection projection, RasterBounds displayBounds, double dpi, ProjectedCoordinate worldRefPoint, RelativePosition relativeDisplayRefPoint, double scale, boolean mapOrientationNorthUp, double mapOrientation)
    {
        this(projection, displayBounds, dpi, worldRefPoint, null, relativeDisplayRefPoint, true, scale, mapOrientationNorthUp, mapOrientation);
    }

    protected MapState(Projection projection, RasterBounds displayBounds, double dpi, ProjectedCoordinate worldRefPoint, RasterCoordinate absoluteDisplayRefPoint, RelativePosition relativeDisplayRefPoint, boolean useRelativeDisplayRefPoint, double scale, boolean mapOrientationNorthUp, double mapOrientation)
    {
        // Example: bounds 1024 by 768 with fraction (0.5, 0.5) give pixel point (512, 384); the
        // conversion uses only width and height, not the bounds' origin.
        this.absoluteDisplayRefPoint = useRelativeDisplayRefPoint ? absoluteDisplayRefPoint(displayBounds, relativeDisplayRefPoint) : absoluteDisplayRefPoint;
        this.relativeDisplayRefPoint = useRelativeDisplayRefPoint ? relativeDisplayRefPoint : relativeDisplayRefPoint(displayBounds, absoluteDisplayRefPoint);
        this.useRelativeDisplayRefPoint = useRelativeDisplayRefPoint;
        this.mapOrientationNorthUp = mapOrientationNorthUp;
        this.mapOrientation = mapOrientation;

        // Example: orientation 10 with north-up on and a north azimuth of 3 degrees at the world
        // point gives rotation 7; with north-up off the rotation is just the orientation.
        final double rotation = mapOrientation + (mapOrientationNorthUp ? northUpOffset(projection, worldRefPoint) : 0d);
        this.viewport = ViewportFactory.get().createViewport(projection, displayBounds, rotation, scale, dpi, this.absoluteDisplayRefPoint, worldRefPoint);
    }

    // -------------------------------------------------------------------------

    public MapState withProjection(Projection projection)
    {
        // Objects are compared by reference, so an equal but distinct projection still builds a
        // new state; the numeric and boolean setters compare by value.
        if (viewport.getProjection() != projection)
        {
            return new MapState(projection, viewport.getDisplayBounds(), viewport.getDPI(), viewport.getWorldRefPoint(), absoluteDisplayRefPoint, relativeDisplayRefPoint, useRelativeDisplayRefPoint, viewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withDisplayBounds(RasterBounds displayBounds)
    {
        if (viewport.getDisplayBounds() != displayBounds)
        {
            // Both point forms are passed so the constructor keeps whichever is the source; in
            // relative mode the reference point thus stays at the same fraction of the resized
            // display.
            return new MapState(viewport.getProjection(), displayBounds, viewport.getDPI(), viewport.getWorldRefPoint(), absoluteDisplayRefPoint, relativeDisplayRefPoint, useRelativeDisplayRefPoint, viewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withDPI(double dpi)
    {
        if (viewport.getDPI() != dpi)
        {
            return new MapState(viewport.getProjection(), viewport.getDisplayBounds(), dpi, viewport.getWorldRefPoint(), absoluteDisplayRefPoint, relativeDisplayRefPoint, useRelativeDisplayRefPoint, viewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withWorldRefPoint(ProjectedCoordinate worldRefPoint)
    {
        if (viewport.getWorldRefPoint() != worldRefPoint)
        {
            return new MapState(viewport.getProjection(), viewport.getDisplayBounds(), viewport.getDPI(), worldRefPoint, absoluteDisplayRefPoint, relativeDisplayRefPoint, useRelativeDisplayRefPoint, viewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withDisplayRefPoint(RasterCoordinate absoluteDisplayRefPoint)
    {
        if (this.absoluteDisplayRefPoint != absoluteDisplayRefPoint)
        {
            return new MapState(viewport.getProjection(), viewport.getDisplayBounds(), viewport.getDPI(), viewport.getWorldRefPoint(), absoluteDisplayRefPoint, relativeDisplayRefPoint, useRelativeDisplayRefPoint, viewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withRasterDisplayRefPoint(RelativePosition relativeDisplayRefPoint)
    {
        if (this.relativeDisplayRefPoint != relativeDisplayRefPoint)
        {
            return new MapState(viewport.getProjection(), viewport.getDisplayBounds(), viewport.getDPI(), viewport.getWorldRefPoint(), absoluteDisplayRefPoint, relativeDisplayRefPoint, useRelativeDisplayRefPoint, viewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withUseRelativeDisplayRefPoint(boolean useRelativeDisplayRefPoint)
    {
        // Toggling changes which stored form becomes the source for this and every later state.
        if (this.useRelativeDisplayRefPoint != useRelativeDisplayRefPoint)
        {
            return new MapState(viewport.getProjection(), viewport.getDisplayBounds(), viewport.getDPI(), viewport.getWorldRefPoint(), absoluteDisplayRefPoint, relativeDisplayRefPoint, useRelativeDisplayRefPoint, viewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withBothRefPoints(RelativePosition relativeDisplayRefPoint)
    {
        // Change is detected by viewport identity; the new state copies the returned viewport's
        // fields, while the constructor recomputes rotation from the stored orientation, so the
        // north-up correction is evaluated again at the new world point.
        final Viewport newViewport = viewport.withBothRefPoints(relativeDisplayRefPoint);
        if (getViewport() != newViewport)
        {
            // The given fraction is kept as the relative point here, while the two overloads below
            // derive it from the new pixel point.
            return new MapState(newViewport.getProjection(), newViewport.getDisplayBounds(), newViewport.getDPI(), newViewport.getWorldRefPoint(), newViewport.getDisplayRefPoint(), relativeDisplayRefPoint, useRelativeDisplayRefPoint, newViewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withBothRefPoints(RasterCoordinate displayRefPoint)
    {
        final Viewport newViewport = viewport.withBothRefPoints(displayRefPoint);
        if (getViewport() != newViewport)
        {
            return new MapState(newViewport.getProjection(), newViewport.getDisplayBounds(), newViewport.getDPI(), newViewport.getWorldRefPoint(), newViewport.getDisplayRefPoint(), relativeDisplayRefPoint(newViewport.getDisplayBounds(), newViewport.getDisplayRefPoint()), useRelativeDisplayRefPoint, newViewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withBothRefPoints(ProjectedCoordinate worldRefPoint)
    {
        final Viewport newViewport = viewport.withBothRefPoints(worldRefPoint);
        if (getViewport() != newViewport)
        {
            return new MapState(newViewport.getProjection(), newViewport.getDisplayBounds(), newViewport.getDPI(), newViewport.getWorldRefPoint(), newViewport.getDisplayRefPoint(), relativeDisplayRefPoint(newViewport.getDisplayBounds(), newViewport.getDisplayRefPoint()), useRelativeDisplayRefPoint, newViewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withScale(double scale)
    {
        if (getViewport().getScale() != scale)
        {
            return new MapState(viewport.getProjection(), viewport.getDisplayBounds(), viewport.getDPI(), viewport.getWorldRefPoint(), absoluteDisplayRefPoint, relativeDisplayRefPoint, useRelativeDisplayRefPoint, scale, mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withMapOrientationNorthUp(boolean mapOrientationNorthUp)
    {
        if (this.mapOrientationNorthUp != mapOrientationNorthUp)
        {
            return new MapState(viewport.getProjection(), viewport.getDisplayBounds(), viewport.getDPI(), viewport.getWorldRefPoint(), absoluteDisplayRefPoint, relativeDisplayRefPoint, useRelativeDisplayRefPoint, viewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withMapOrientation(double mapOrientation)
    {
        if (this.mapOrientation != mapOrientation)
        {
            return new MapState(viewport.getProjection(), viewport.getDisplayBounds(), viewport.getDPI(), viewport.getWorldRefPoint(), absoluteDisplayRefPoint, relativeDisplayRefPoint, useRelativeDisplayRefPoint, viewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    // -------------------------------------------------------------------------

    public MapState withTranslationBy(double deltaX, double deltaY, RasterCoordinate pivot)
    {
        if (deltaX != 0d || deltaY != 0d)
        {
            final RasterCoordinate oldDisplayRefPoint = getViewport().getDisplayRefPoint();
            // Example: reference pixel (512, 384) moved by (10, -5) becomes (522, 379) while the
            // world reference point is unchanged.
            final RasterCoordinate newDisplayRefPoint = ViewportFactory.get().createRasterCoordinate(oldDisplayRefPoint.getX() + deltaX, oldDisplayRefPoint.getY() + deltaY);
            // false puts the new state in absolute mode so the shifted pixel point, not the old
            // fraction, is the source; later resizes then keep that pixel position.
            return new MapState(viewport.getProjection(), viewport.getDisplayBounds(), viewport.getDPI(), viewport.getWorldRefPoint(), newDisplayRefPoint, relativeDisplayRefPoint, false, viewport.getScale(), mapOrientationNorthUp, mapOrientation);
        }
        return this;
    }

    public MapState withTranslationBy(double deltaX, double deltaY)
    {
        return withTranslationBy(deltaX, deltaY, viewport.getDisplayRefPoint(RELATIVE_CENTER_POINT));
    }

    public MapState withScaleBy(double factor)
    {
        if (factor != 1d)
        {
            // Example: factor 2 on scale 0.5 gives 1.0; a factor of exactly 1 returns this without
            // building anything.
            return withScale(factor * viewport.getScale());
        }
        return this;
    }

    public MapState withScaleBy(double factor, RasterCoordinate pivot)
    {
        if (factor != 1d)
        {
            // Reference points move to the pivot first and the scale changes after, so the new
            // scale applies to the state anchored at the pivot; the product uses this state's
            // scale, read before the move.
            return withBothRefPoints(pivot).withScale(factor * viewport.getScale());
        }
        return this;
    }

    public MapState withRotationBy(double deltaDeg)
    {
        if (deltaDeg != 0d)
        {
            // Orientation accumulates without wrapping: 350 plus 20 gives 370.
            return withMapOrientation(deltaDeg + mapOrientation);
        }
        return this;
    }

    public MapState withRotationBy(double deltaDeg, RasterCoordinate pivot)
    {
        if (deltaDeg != 0d)
        {
            return withBothRefPoints(pivot).withMapOrientation(deltaDeg + mapOrientation);
        }
        return this;
    }

    // -------------------------------------------------------------------------

    public Viewport getViewport()
    {
        return viewport;
    }

    public boolean isMapOrientationNorthUp()
    {
        return mapOrientationNorthUp;
    }

    public double getMapOrientation()
    {
        return mapOrientation;
    }

    // -------------------------------------------------------------------------

    private static RasterCoordinate absoluteDisplayRefPoint(RasterBounds displayBounds, RelativePosition relativeDisplayRefPoint)
    {
        return ViewportFactory.get().createRasterCoordinate(relativeDisplayRefPoint.getRelX() * displayBounds.getWidth(), relativeDisplayRefPoint.getRelY() * displayBounds.getHeight());
    }

    private static RelativePosition relativeDisplayRefPoint(RasterBounds displayBounds, RasterCoordinate absoluteDisplayRefPoint)
    {
        // Empty bounds give (0, 0) instead of dividing by their width and height.
        if (displayBounds.isEmpty())
        {
            return new RelativePosition(0d, 0d);
        }
        return new RelativePosition(absoluteDisplayRefPoint.getX() / displayBounds.getWidth(), absoluteDisplayRefPoint.getY() / displayBounds.getHeight());
    }

    /**
     * @return rotation offset to align "up" with north
     */
    private static double northUpOffset(Projection projection, ProjectedCoordinate pivot)
    {
        // Negated so that adding it cancels the projected azimuth of direction 0 at the pivot; an
        // azimuth of 3 gives an offset of -3.
        return -(projection.toProjectedAzimuthDeg(pivot, 0d));
    }
}
