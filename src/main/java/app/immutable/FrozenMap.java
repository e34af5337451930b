/*
 * Builds read-only maps: Builder is a mutable LinkedHashMap, and build snapshots it into a copy
 * kept in insertion order, whose put and entry removal throw.
 */
package app.immutable;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A map that cannot be changed. */
public final class FrozenMap<K, V> extends AbstractMap<K, V> {
    private final Set<Entry<K, V>> entries;

    private FrozenMap(Map<K, V> map) {
        entries = Collections.unmodifiableMap(map).entrySet();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return entries;
    }

    public static final class Builder<K, V> extends LinkedHashMap<K, V> {
        public Builder(int expectedSize) {
            super(expectedSize);
        }

        public FrozenMap<K, V> build() {
            // Copying means later puts on the builder leave maps already built unchanged.
            return new FrozenMap<>(new LinkedHashMap<>(this));
        }
    }
}
