package app.immutable;

public final class ArrayFrozenList<E> extends FrozenList<E> {
    public static final ArrayFrozenList<Object> EMPTY = new ArrayFrozenList<>(new Object[0]);
    private final Object[] items;

    public ArrayFrozenList(Object[] items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
