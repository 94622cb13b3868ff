// Stand-in for the mpcore library: creates projections.
package de.zalrarix.mpcore.gis.proj;

import de.zalrarix.mpcore.gis.geo.EllipsoidFactory;

public class ProjectionFactory {

    /**
     * The Mercator on WGS84 with central meridian 0.
     */
    public Projection createDefaultProjection() {
        return new MercatorProjection(EllipsoidFactory.get().getWGS84(), 0.0);
    }

}
