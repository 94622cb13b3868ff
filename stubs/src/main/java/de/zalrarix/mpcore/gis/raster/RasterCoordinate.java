// Stand-in for the mpcore library: a display position in pixels, y down.
package de.zalrarix.mpcore.gis.raster;

public class RasterCoordinate {

    private final double x;
    private final double y;

    public RasterCoordinate(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

}
