/*
 * Checks how palettes number their colors and how a collection renumbers them: a fixed set drops
 * repeats, an HSB set spreads hues evenly, and joining a collection shifts each set's global
 * indices by the sizes of the sets before it.
 */
package de.zalrarix.mpmappane.core.fastshapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class ColorSetTest {

    @Test
    void palettesAndTheirCollection() {
        // The repeated "A" keeps its first index.
        final AbstractDefaultColorSet<Object> fixed = new AbstractDefaultColorSet<Object>("A", "B", "A") {};
        assertEquals(0, fixed.localColorIndex("A"));
        assertEquals(1, fixed.localColorIndex("B"));
        assertEquals(List.of("A", "B"), fixed.colors());

        final AbstractHSBColorSet<Integer, Object> hues = new AbstractHSBColorSet<Integer, Object>(0, 360, 6) {
            @Override
            protected Object hsb(final double hue, final double saturation, final double brightness) {
                return hue;
            }

            @Override
            public int localColorIndex(final Integer selection) {
                return selection;
            }
        };
        // Six hues from 0 toward 360, 60° apart; 360 itself is left out.
        assertEquals(List.of(0.0, 60.0, 120.0, 180.0, 240.0, 300.0), hues.colors());
        assertEquals(2, hues.globalColorIndex(2));

        final ColorSetCollection<Object> collection = new ColorSetCollection<>(fixed, hues);
        assertEquals(8, collection.colors().size());
        assertEquals(1, fixed.globalColorIndex("B"));
        // hues follows fixed's two colors, so its local index 2 becomes 2 + 2 = 4, which is 120.0
        // in the combined list of 2 + 6 = 8.
        assertEquals(4, hues.globalColorIndex(2));
        assertEquals(120.0, collection.colors().get(hues.globalColorIndex(2)));
    }

    @Test
    void emptyDefaultSetFailsItsCheck() {
        assertThrows(AssertionError.class, () -> new AbstractDefaultColorSet<Object>() {});
    }

}
