/*
 * Holds int values by index. Any index that was never set, is negative or is at or past the size
 * reads as the default. set grows the arrays when needed, and size is one more than the highest
 * index set. Range sums read through get, so unset indexes add the default.
 */
package com.fr.report.core;

import java.io.Serializable;

/**
 * Whole numbers by index, with a default for every index never set.
 */
public class DynamicNumberList implements Serializable, Cloneable {
    private int defaultValue;
    private int[] values;
    /**
     * Tells a stored 0 apart from an index that was never set.
     */
    private boolean[] setFlags;
    private int size = 0;

    public DynamicNumberList(int defaultValue, int initialCapacity) {
        this.defaultValue = defaultValue;
        int capacity = Math.max(initialCapacity, 1);
        this.values = new int[capacity];
        this.setFlags = new boolean[capacity];
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        // For example, with a default of 5, get(7) on a list of size 3 returns 5.
        if (index < 0 || index >= size || !setFlags[index]) {
            return defaultValue;
        }
        return values[index];
    }

    public void set(int index, int value) {
        // Negative indexes are ignored, with no error.
        if (index < 0) {
            return;
        }
        if (index >= values.length) {
            // Grows to double the length or to index + 1, whichever is larger: length 4 and
            // set(10) gives 11.
            int newCapacity = Math.max(index + 1, values.length * 2);
            int[] newValues = new int[newCapacity];
            boolean[] newFlags = new boolean[newCapacity];
            // Only the first size entries can hold set values, so only they are copied.
            System.arraycopy(values, 0, newValues, 0, size);
            System.arraycopy(setFlags, 0, newFlags, 0, size);
            values = newValues;
            setFlags = newFlags;
        }
        values[index] = value;
        setFlags[index] = true;
        // Size never shrinks: setting a lower index leaves it as it is.
        size = Math.max(size, index + 1);
    }

    /**
     * The sum of the values from index from up to, not including, index to.
     */
    public int getRangeValue(int from, int to) {
        int sum = 0;
        // A negative from counts as 0, and to <= from gives 0. With default 5 and set(1, 2),
        // getRangeValue(0, 3) is 5 + 2 + 5 = 12.
        for (int i = Math.max(from, 0); i < to; i++) {
            sum += get(i);
        }
        return sum;
    }

    public int getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicNumberList cloned = (DynamicNumberList) super.clone();
        // The arrays are cloned so that set on the clone leaves the original unchanged.
        cloned.values = (int[]) values.clone();
        cloned.setFlags = (boolean[]) setFlags.clone();
        return cloned;
    }
}
