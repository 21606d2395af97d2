/*
 * Keeps objects in insertion order in a backing array that grows by a fixed step when full.
 * Removals shift later items down, and freed slots are set to null so the array holds no dropped
 * objects.
 */
package unnamed;

/**
 * Growable array; elements holds the items in its first size slots.
 */
public final class ItemList {
    public Object[] elements;
    public int size;
    private final int growBy;

    public ItemList() {
        this(10, 10);
    }

    public ItemList(int capacity) {
        this(capacity, 10);
    }

    public ItemList(int capacity, int growBy) {
        // Both values are raised to at least 1, so a full array always gets bigger.
        this.elements = new Object[Math.max(capacity, 1)];
        this.growBy = Math.max(growBy, 1);
    }

    public final void add(Object item) {
        insert(size, item);
    }

    public final void insert(int index, Object item) {
        if (size == elements.length) {
            // With the defaults, the eleventh insert copies the ten items into a 20-slot array.
            Object[] bigger = new Object[size + growBy];
            System.arraycopy(elements, 0, bigger, 0, size);
            elements = bigger;
        }
        // Shifts the items from index up by one; index must lie in 0..size.
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = item;
        size++;
    }

    public final boolean contains(Object item) {
        return indexOf(item) >= 0;
    }

    public final int indexOf(Object item) {
        for (int i = 0; i < size; i++) {
            // A null item matches a null slot; any other item matches by identity or equals.
            if (elements[i] == item || (item != null && item.equals(elements[i]))) {
                return i;
            }
        }
        return -1;
    }

    public final void removeAt(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        elements[--size] = null;
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            elements[i] = null;
        }
        size = 0;
    }

    /**
     * Copies the items into the given array, which must hold size elements, and returns it.
     */
    public final Object[] toArray(Object[] target) {
        System.arraycopy(elements, 0, target, 0, size);
        return target;
    }
}
