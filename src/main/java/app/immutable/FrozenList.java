package app.immutable;

import java.util.AbstractList;

/** A list that cannot be changed. */
public abstract class FrozenList<E> extends AbstractList<E> {
}
