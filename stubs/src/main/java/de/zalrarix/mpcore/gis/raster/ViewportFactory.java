// Stand-in for the mpcore library: creates viewports and display values.
package de.zalrarix.mpcore.gis.raster;

import de.zalrarix.mpcore.gis.proj.ProjectedCoordinate;
import de.zalrarix.mpcore.gis.proj.Projection;

public class ViewportFactory {

    private static final ViewportFactory INSTANCE = new ViewportFactory();

    public static ViewportFactory get() {
        return INSTANCE;
    }

    public RasterBounds createRasterBounds(final double x, final double y, final double width, final double height) {
        return new RasterBounds(x, y, width, height);
    }

    public RasterCoordinate createRasterCoordinate(final double x, final double y) {
        return new RasterCoordinate(x, y);
    }

    public Viewport createViewport(final Projection projection, final RasterBounds displayBounds, final double rotation,
                                   final double scale, final double dpi, final RasterCoordinate displayRefPoint,
                                   final ProjectedCoordinate worldRefPoint) {
        return new Viewport(projection, displayBounds, rotation, scale, dpi, displayRefPoint, worldRefPoint);
    }

}
