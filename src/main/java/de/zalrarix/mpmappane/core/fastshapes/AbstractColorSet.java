/*
 * Maps a selection to a color index inside one set, then shifts it by an offset so that several
 * sets can share one flat color list.
 */
package de.zalrarix.mpmappane.core.fastshapes;

import java.util.List;

public abstract class AbstractColorSet<S, C> {
    protected int colorIndexOffset = 0;

    void setColorIndexOffset(final int colorIndexOffset) { this.colorIndexOffset = colorIndexOffset; }

    public abstract int numLocalColorIndeces();
    public abstract List<C> colors();
    public abstract int localColorIndex( S selection );

    /**
     * The offset is 0 until the package-private setter changes it, so before that the global index
     * equals the local one.
     */
    public int globalColorIndex( final S selection ) {
        return this.colorIndexOffset + localColorIndex( selection );
    }

}
