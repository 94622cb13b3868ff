// Stand-in for the mpcore library: where a projection cuts the globe, central meridian plus or minus the half width.
package de.zalrarix.mpcore.gis.proj;

public class CutInfo {

    private final double centralMeridian;
    private final double halfWidthDeg;

    public CutInfo(final double centralMeridian, final double halfWidthDeg) {
        this.centralMeridian = centralMeridian;
        this.halfWidthDeg = halfWidthDeg;
    }

    public double getCentralMeridian() {
        return centralMeridian;
    }

    public double getHalfWidthDeg() {
        return halfWidthDeg;
    }

}
