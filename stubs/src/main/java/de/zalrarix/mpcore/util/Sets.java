// Stand-in for the mpcore library: set operations.
package de.zalrarix.mpcore.util;

import java.util.HashSet;
import java.util.Set;

public final class Sets {

    private Sets() {
    }

    /**
     * A new, mutable set of the elements of a that are not in b.
     */
    public static <T> Set<T> difference(final Set<T> a, final Set<T> b) {
        final Set<T> result = new HashSet<>(a);
        result.removeAll(b);
        return result;
    }

}
