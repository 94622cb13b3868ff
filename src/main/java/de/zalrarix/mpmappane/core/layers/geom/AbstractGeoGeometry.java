/*
 * Keeps the viewport a geometry was last prepared for and sends each change to one of two hooks. A
 * changed projection triggers the full hook, while a changed viewport with the same projection
 * triggers the lighter one.
 */
package de.zalrarix.mpmappane.core.layers.geom;

import de.zalrarix.mpcore.gis.proj.Projection;
import de.zalrarix.mpcore.gis.raster.Viewport;

public abstract class AbstractGeoGeometry implements GeoGeometry {

    protected Viewport viewport = null;

    @Override
    public void prepare(Viewport viewport) {
        Viewport oldViewport = this.viewport;
        Projection oldProjection = oldViewport != null ? oldViewport.getProjection() : null;
        Viewport newViewport = viewport;
        Projection newProjection = newViewport != null ? newViewport.getProjection() : null;
        // Viewports and projections are compared by reference, so preparing again with the same
        // viewport object does nothing, while an equal but distinct one counts as a change.
        if (oldViewport != newViewport) {
            this.viewport = newViewport;
            if (oldProjection != newProjection) {
                this.onViewportAndProjectionChange();
            }
            else {
                this.onViewportChange();
            }
        }
    }

    protected abstract void onViewportAndProjectionChange();
    protected abstract void onViewportChange();

}
