package app.immutable;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** A list that cannot be changed. */
public abstract class FrozenList<E> extends AbstractList<E> {
    public static final ElementIterator EMPTY_ITERATOR = new ElementIterator();

    /** The iterator of an empty list. */
    public static final class ElementIterator implements Iterator<Object> {
        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public Object next() {
            throw new NoSuchElementException();
        }
    }
}
