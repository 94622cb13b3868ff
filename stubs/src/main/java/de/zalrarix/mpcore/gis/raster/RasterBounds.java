// Stand-in for the mpcore library: a display rectangle in pixels.
package de.zalrarix.mpcore.gis.raster;

public class RasterBounds {

    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public RasterBounds(final double x, final double y, final double width, final double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

}
