/*
 * Views a backing array as a read-only list; AbstractList makes add, set and remove throw
 * UnsupportedOperationException.
 */
package app.immutable;

import java.util.AbstractList;

/** A list that cannot be changed. */
public final class ArrayFrozenList<E> extends AbstractList<E> {
    public static final ArrayFrozenList<Object> EMPTY = new ArrayFrozenList<>(new Object[0]);
    private final Object[] items;

    public ArrayFrozenList(Object[] items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        // The cast to E is unchecked, so a wrong element type surfaces only where the caller uses
        // it.
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
