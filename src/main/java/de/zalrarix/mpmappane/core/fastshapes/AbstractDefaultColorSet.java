/*
 * Builds a fixed color set in which each color is its own selection. Each color maps to its
 * position in a list ordered by first appearance. The map serves index lookups, and the list backs
 * colors(). An assertion checks that the two agree once construction ends.
 */
package de.zalrarix.mpmappane.core.fastshapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDefaultColorSet<C> extends AbstractColorSet<C, C> {

    /**
     * Insertion order matters here, because the key set is copied into colorList and list
     * positions must match the stored indices.
     */
    private Map<C, Integer> colorMap = new LinkedHashMap<>();
    private List<C> colorList = new ArrayList<>();

    @SafeVarargs
    public AbstractDefaultColorSet( final C... colors ) {
        for ( C color : colors ) {
            addColor(color);
        }
        // Runs once, after every color is added, so list position i holds the color mapped to i.
        colorList.addAll( colorMap.keySet() );
        // With assertions enabled, an empty color array also fails this check, because sizesDiffer
        // treats a size of zero as a mismatch.
        assert !sizesDiffer() && !indicesDiffer() && !colorsDiffer() : "Initialization of default color set failed.";
    }

    private void addColor( final C color ) {
        // Taking the size before the check gives each new color the next free index; duplicates
        // are skipped. For example, (red, blue, red) gives red=0 and blue=1, with size 2.
        final int colorIndex = colorMap.size();
        if (!colorMap.containsKey(color)) {
            colorMap.put( color, colorIndex );
        }
    }

    private boolean sizesDiffer() {
        return colorMap.size() == 0 || colorMap.size() != colorList.size();
    }

    private boolean indicesDiffer() {
        for ( int i = 0; i < colorMap.size(); i++ ) {
            final C color = colorList.get( i );
            final int k = colorMap.get( color );
            if ( i != k ) {
                return true;
            }
        }
        return false;
    }

    private boolean colorsDiffer() {
        for ( C color : colorMap.keySet()  ) {
            if( !colorList.get( colorMap.get(color) ).equals( color )) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int localColorIndex( final C selection ) { return colorMap.get( selection ); }

    @Override
    public int numLocalColorIndeces() { return colorMap.size(); }

    @Override
    public List<C> colors() {
        return Collections.unmodifiableList( colorList );
    }

}
