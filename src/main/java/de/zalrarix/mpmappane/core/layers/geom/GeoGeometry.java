/*
 * Declares the single hook through which a geometry receives the viewport it is prepared for.
 */
package de.zalrarix.mpmappane.core.layers.geom;

import de.zalrarix.mpcore.gis.raster.Viewport;

public interface GeoGeometry {

    void prepare( Viewport viewport );

}
