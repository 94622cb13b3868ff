// Stand-in for the mpcore library: a display position as a fraction of the display's width and height.
package de.zalrarix.mpcore.gis.raster;

public class RelativePosition {

    private final double relX;
    private final double relY;

    public RelativePosition(final double relX, final double relY) {
        this.relX = relX;
        this.relY = relY;
    }

    public double getRelX() {
        return relX;
    }

    public double getRelY() {
        return relY;
    }

}
