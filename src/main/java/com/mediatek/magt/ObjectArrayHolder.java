package com.mediatek.magt;

import java.lang.reflect.Array;

/**
 * A reusable array whose every slot holds an instance of the element class. It only grows, at
 * least doubling, and keeps the instances it already had.
 */
public final class ObjectArrayHolder {
    public Object[] array;
    private final Class<?> elementClass;
    private final Class<?> arrayClass;

    public ObjectArrayHolder(int capacity, Class<?> elementClass, Class<?> arrayClass) {
        this.elementClass = elementClass;
        this.arrayClass = arrayClass;
        this.array = (Object[]) Array.newInstance(elementClass, 0);
        ensureCapacity(capacity);
    }

    /** Grows the array to hold at least capacity elements; returns its length. */
    public int ensureCapacity(int capacity) {
        int length = array.length;
        if (capacity > length) {
            Object[] grown = (Object[]) arrayClass.cast(Array.newInstance(elementClass, Math.max(capacity, length * 2)));
            System.arraycopy(array, 0, grown, 0, length);
            try {
                for (int i = length; i < grown.length; i++) {
                    grown[i] = elementClass.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            array = grown;
        }
        return array.length;
    }

    /** The element at index, growing the array first when needed. */
    public Object get(int index) {
        ensureCapacity(index + 1);
        return array[index];
    }
}
