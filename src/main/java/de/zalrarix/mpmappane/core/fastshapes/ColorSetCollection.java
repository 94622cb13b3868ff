/*
 * Joins the colors of several sets into one list in argument order. Each set receives the offset
 * where its colors begin, so its global indices point into this list.
 */
package de.zalrarix.mpmappane.core.fastshapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorSetCollection<C> {

    private final List<C> colors = new ArrayList<>();

    @SafeVarargs
    public ColorSetCollection( final AbstractColorSet<?, C> ...colorSets ) {
        int colorIndexOffset = 0;
        for ( AbstractColorSet<?, C> colorSet : colorSets ) {
            this.colors.addAll( colorSet.colors() );
            // The offset is set before the list size is read again. For example, sets of 3 and 4
            // colors get offsets 0 and 3. A set passed to a second collection keeps the later
            // offset.
            colorSet.setColorIndexOffset( colorIndexOffset );
            colorIndexOffset = this.colors.size();
        }
    }

    public List<C> colors() {
        return Collections.unmodifiableList( this.colors );
    }

}
