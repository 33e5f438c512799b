package com.fr.report.core;

import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;

import java.io.Serializable;

/**
 * Sizes (column widths or row heights) by index, with a default for every index never set. The
 * size of the list is one more than the highest index set. Values are kept in FU.
 */
public class DynamicUnitList implements Serializable, Cloneable {
    private FU defaultUnit;
    private long[] values;
    private boolean[] setFlags;
    private int size = 0;

    public DynamicUnitList(UNIT defaultUnit) {
        this(defaultUnit, 16);
    }

    public DynamicUnitList(UNIT defaultUnit, int initialCapacity) {
        this.defaultUnit = FU.getInstance(defaultUnit.toFU());
        int capacity = Math.max(initialCapacity, 1);
        this.values = new long[capacity];
        this.setFlags = new boolean[capacity];
    }

    public FU getDefaultUnit() {
        return defaultUnit;
    }

    /**
     * One more than the highest index set.
     */
    public int size() {
        return size;
    }

    public FU get(int index) {
        if (index < 0 || index >= size || !setFlags[index]) {
            return defaultUnit;
        }
        return FU.getInstance(values[index]);
    }

    public void set(int index, UNIT unit) {
        // A null unit marks the index as set with the default's value, which also grows size.
        setToFU(index, unit == null ? defaultUnit.toFU() : unit.toFU());
    }

    public void setToFU(int index, long fu) {
        if (index < 0) {
            return;
        }
        ensureCapacity(index + 1);
        values[index] = fu;
        setFlags[index] = true;
        size = Math.max(size, index + 1);
    }

    /**
     * Inserts a default size at index, moving the later sizes one index up.
     */
    public void insert(int index) {
        // Only an index inside 0..size-1 can be inserted at; inserting at size or beyond does
        // nothing.
        if (index < 0 || index >= size) {
            return;
        }
        ensureCapacity(size + 1);
        // This shifts size - index entries up one; with size 5 and index 2, entries 2..4 move to
        // 3..5.
        System.arraycopy(values, index, values, index + 1, size - index);
        System.arraycopy(setFlags, index, setFlags, index + 1, size - index);
        values[index] = 0;
        // The inserted index is unset, so it reads the default.
        setFlags[index] = false;
        size++;
    }

    /**
     * Removes the size at index, moving the later sizes one index down.
     */
    public void remove(int index) {
        if (index < 0 || index >= size) {
            return;
        }
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        System.arraycopy(setFlags, index + 1, setFlags, index, size - index - 1);
        size--;
        // The slot vacated past size is cleared, so a later set beyond size can't make the stale
        // value readable again.
        values[size] = 0;
        setFlags[size] = false;
    }

    /**
     * Forgets every size set, so all indexes take the default.
     */
    public void reset() {
        // Capacity is kept; only the contents are dropped.
        values = new long[values.length];
        setFlags = new boolean[setFlags.length];
        size = 0;
    }

    /**
     * The sum of the sizes from index from up to, not including, index to.
     */
    public FU getRangeValue(int from, int to) {
        long sum = 0;
        // The sum is taken in long FU, and unset indexes count the default.
        for (int i = Math.max(from, 0); i < to; i++) {
            sum += get(i).toFU();
        }
        return FU.getInstance(sum);
    }

    public FU getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    /**
     * The sizes in pixels at 96 dots per inch.
     */
    public DynamicPixList toDynamicPixList() {
        return toDynamicPixList(96);
    }

    public DynamicPixList toDynamicPixList(int resolution) {
        // The pixel default is the unit default at the same resolution. Only set indexes are
        // copied, so unset ones keep reading the default.
        DynamicPixList pixList = new DynamicPixList(defaultUnit.toPixI(resolution), Math.max(size, 1));
        for (int i = 0; i < size; i++) {
            if (setFlags[i]) {
                pixList.set(i, FU.getInstance(values[i]).toPixI(resolution));
            }
        }
        return pixList;
    }

    private void ensureCapacity(int capacity) {
        if (capacity <= values.length) {
            return;
        }
        // The arrays grow to capacity or double, whichever is more; only the first size entries
        // are copied.
        int newCapacity = Math.max(capacity, values.length * 2);
        long[] newValues = new long[newCapacity];
        boolean[] newFlags = new boolean[newCapacity];
        System.arraycopy(values, 0, newValues, 0, size);
        System.arraycopy(setFlags, 0, newFlags, 0, size);
        values = newValues;
        setFlags = newFlags;
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList cloned = (DynamicUnitList) super.clone();
        // The arrays are copied so edits to the clone don't reach the original.
        cloned.values = (long[]) values.clone();
        cloned.setFlags = (boolean[]) setFlags.clone();
        return cloned;
    }
}
