/*
 * Builds a color list by stepping the hue evenly from minAngle toward maxAngle at full saturation
 * and brightness. Subclasses turn each hue into a color through hsb and decide how a selection
 * maps to a local index.
 */
package de.zalrarix.mpmappane.core.fastshapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractHSBColorSet<S, C> extends AbstractColorSet<S, C> {

    protected final List<C> colors = new ArrayList<>();
    protected final double minAngle;
    protected final double maxAngle;
    protected final int numIntervals;
    protected final double deltaDeg;

    protected AbstractHSBColorSet( final double minAngle, final double maxAngle, final int numIntervals ) {
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        this.numIntervals = numIntervals;
        // For example, minAngle 0, maxAngle 360 and 6 intervals give a step of 60, so the hues are
        // 0, 60, … 300. maxAngle itself is not included.
        this.deltaDeg = (maxAngle - minAngle) / numIntervals;

        // hsb is called here, during construction of this base class, before any subclass
        // constructor body runs. With zero intervals the loop does not run and the list stays
        // empty.
        for ( int i = 0; i < numIntervals; i++ ) {
            final double hueDeg = minAngle + i * deltaDeg;
            this.colors.add( hsb(hueDeg, 1.0, 1.0) );
        }

        assert this.colors.size() == numIntervals : "Wrong number of intervals.";
    }

    protected abstract C hsb(double hue, double saturation, double brightness);

    @Override
    public int numLocalColorIndeces() { return colors.size(); }

    @Override
    public List<C> colors() {
        return Collections.unmodifiableList( colors );
    }

}
