/*
 * Copies an array into a HashSet wrapped read-only, so duplicates collapse and order is not kept.
 */
package app.collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class SetUtils {
    public static <T> Set<T> setOf(T[] values) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }
}
