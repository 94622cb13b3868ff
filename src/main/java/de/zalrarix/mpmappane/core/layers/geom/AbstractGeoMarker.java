/*
 * Holds a point marker's geo location and heading, and turns them into a projected position, a
 * screen rotation and a scale for the current viewport. A projection change recomputes all three.
 * A viewport change alone recomputes only the scale, since position and rotation depend only on
 * the projection.
 */
package de.zalrarix.mpmappane.core.layers.geom;

import de.zalrarix.mpcore.gis.geo.GeoCoordinate;
import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGeoMarker extends AbstractGeoGeometry {

    private static final Logger log = LoggerFactory.getLogger( AbstractGeoMarker.class );

    protected GeoCoordinate location;
    protected double azimuthDeg = 0.0;
    protected ProjectedCoordinate worldLocation;
    protected double rotateDeg = 0.0;
    /**
     * Holds the viewport's meters per pixel, not a ratio. It stays 0.0 until a viewport is
     * prepared.
     */
    protected double scaleFactor = 0.0;

    @Override
    protected void onViewportAndProjectionChange() {
        this.updateScale();
        this.updateTranslate();
        this.updateRotate();
    }

    @Override
    protected void onViewportChange() {
        this.updateScale();
    }

    /**
     * Without a viewport or a location nothing changes. If the projection throws, the error is
     * logged and the previous worldLocation is kept.
     */
    protected void updateTranslate() {
        if ( viewport != null ) {
            try {
                if ( location != null ) {
                    worldLocation = viewport.getProjection().toProjectedCoordinate( location );
                }
            }
            catch ( Exception e ) {
                log.error( "Could not update location.", e );
            }
        }
    }

    protected void updateRotate() {
        if ( viewport != null ) {
            try {
                if ( location != null ) {
                    double projectedAzimutDeg = viewport.getProjection().toProjectedAzimuthDeg( location, azimuthDeg );
                    // The projected azimuth is negated to get rotateDeg. If the projection throws,
                    // rotateDeg keeps its previous value.
                    rotateDeg = -projectedAzimutDeg;
                }
            }
            catch ( Exception e ) {
                log.error( "Could not update location.", e );
            }
        }
    }

    protected void updateScale() {
        if ( viewport != null ) {
            scaleFactor = viewport.getWorldMetersPerPixel();
        }
    }

}
