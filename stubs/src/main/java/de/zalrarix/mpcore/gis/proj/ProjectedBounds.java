// Stand-in for the mpcore library: a rectangle in a projection's plane.
package de.zalrarix.mpcore.gis.proj;

public class ProjectedBounds {

    private final double minX;
    private final double minY;
    private final double maxX;
    private final double maxY;

    public ProjectedBounds(final double minX, final double minY, final double maxX, final double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getWidth() {
        return maxX - minX;
    }

    public double getHeight() {
        return maxY - minY;
    }

}
