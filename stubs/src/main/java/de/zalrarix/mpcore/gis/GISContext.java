// Stand-in for the mpcore library: the entry point to its factories.
package de.zalrarix.mpcore.gis;

import de.zalrarix.mpcore.gis.proj.ProjectionFactory;
import de.zalrarix.mpcore.gis.raster.ViewportFactory;

public class GISContext {

    private static final GISContext INSTANCE = new GISContext();

    private final ProjectionFactory projectionFactory = new ProjectionFactory();

    public static GISContext get() {
        return INSTANCE;
    }

    public ProjectionFactory getProjectionFactory() {
        return projectionFactory;
    }

    public ViewportFactory getViewportFactory() {
        return ViewportFactory.get();
    }

}
