// Stand-in for the mpcore library: a slippy-map tile index, column x from the west, row y from the north.
package de.zalrarix.mpcore.gis.tiles;

import java.util.Objects;

public class TileID {

    private final int x;
    private final int y;
    private final int z;

    public TileID(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof TileID)) {
            return false;
        }
        final TileID other = (TileID) obj;
        return x == other.x && y == other.y && z == other.z;
    }

    @Override
    public String toString() {
        return z + "/" + x + "/" + y;
    }

}
