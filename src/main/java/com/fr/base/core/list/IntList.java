package com.fr.base.core.list;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growing list of ints, kept in an int array so no Integer objects are made.
 */
public class IntList implements Serializable, Cloneable {
    private static final long serialVersionUID = -4317729145360617361L;

    private int[] data;
    private int size = 0;

    public IntList() {
        this(16);
    }

    public IntList(int capacity) {
        // Capacity below 1 is raised to 1, so doubling in ensureCapacity always grows the array.
        data = new int[Math.max(1, capacity)];
    }

    /**
     * The ints 0 .. n-1.
     */
    public static int[] range(int n) {
        return range(0, n);
    }

    /**
     * The ints from (included) .. to (excluded); empty when to is not above from.
     */
    public static int[] range(int from, int to) {
        // For example, range(2, 5) gives {2, 3, 4}, and range(5, 2) gives an empty array.
        int len = Math.max(0, to - from);
        int[] result = new int[len];
        for (int i = 0; i < len; i++) {
            result[i] = from + i;
        }
        return result;
    }

    /**
     * The ints that are in either array, each once, in ascending order.
     */
    public static int[] unionArray(int[] a, int[] b) {
        // A null array counts as empty. For example, {3, 1} and {1, 2} give {1, 2, 3}.
        int[] all = new int[(a == null ? 0 : a.length) + (b == null ? 0 : b.length)];
        int n = 0;
        if (a != null) {
            System.arraycopy(a, 0, all, 0, a.length);
            n = a.length;
        }
        if (b != null) {
            System.arraycopy(b, 0, all, n, b.length);
        }
        Arrays.sort(all);
        IntList list = new IntList(all.length);
        for (int i = 0; i < all.length; i++) {
            // After sorting, equal values sit side by side, so comparing with the one before drops
            // repeats.
            if (i == 0 || all[i] != all[i - 1]) {
                list.add(all[i]);
            }
        }
        return list.toArray();
    }

    /**
     * Reads whole numbers in decimal separated by the separator, such as "1,3,5". Blank parts
     * are skipped and so is a part that is no number; a part "a-b" stands for a to b.
     */
    public static IntList toIntListDecimal(String text, char separator) {
        IntList list = new IntList();
        if (text == null) {
            return list;
        }
        int start = 0;
        // i runs up to text.length() so the last part, after the final separator, is read too.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                String part = text.substring(start, i).trim();
                start = i + 1;
                if (part.length() == 0) {
                    continue;
                }
                try {
                    // The search for a dash starts at 1, so a leading minus is a sign. "-3" is -3,
                    // and "-3-2" is -3 to 2.
                    int dash = part.indexOf('-', 1);
                    if (dash > 0) {
                        int from = Integer.parseInt(part.substring(0, dash).trim());
                        int to = Integer.parseInt(part.substring(dash + 1).trim());
                        // A range whose start is above its end adds nothing, so "5-3" gives no
                        // values.
                        for (int v = from; v <= to; v++) {
                            list.add(v);
                        }
                    } else {
                        // A part such as "1 2" fails parseInt and is skipped.
                        list.add(Integer.parseInt(part));
                    }
                } catch (NumberFormatException e) {
                    // not a number: skipped
                }
            }
        }
        return list;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            // Grows to at least double the size, e.g. from 16 to 32, so a run of adds copies the
            // array only now and then.
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }

    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    /**
     * Inserts the value at the index, moving the later values on by one.
     */
    public void add(int index, int value) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        ensureCapacity(size + 1);
        // Moves data[index .. size-1] up by one to free the slot.
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    public int get(int index) {
        checkIndex(index);
        return data[index];
    }

    public void set(int index, int value) {
        checkIndex(index);
        data[index] = value;
    }

    /**
     * Removes the value at the index and answers it.
     */
    public int remove(int index) {
        checkIndex(index);
        int old = data[index];
        // Moves the later values down by one. The old last value stays in the array beyond size.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return old;
    }

    public int size() {
        return size;
    }

    public void clear() {
        // The array is kept, so its capacity is not given back.
        size = 0;
    }

    /**
     * Sorts the values in ascending order.
     */
    public void sort() {
        Arrays.sort(data, 0, size);
    }

    /**
     * Drops each value that equals the one before it; on a sorted list this leaves each value
     * once.
     */
    public void removeEqual() {
        if (size < 2) {
            return;
        }
        // w is the number of values kept; data[w-1] is the last one kept. [1,1,2,2,3] becomes
        // [1,2,3], while unsorted [1,2,1] stays as it is.
        int w = 1;
        for (int r = 1; r < size; r++) {
            if (data[r] != data[w - 1]) {
                data[w++] = data[r];
            }
        }
        size = w;
    }

    public int[] toArray() {
        // A copy of the first size values; changing it does not change the list.
        return Arrays.copyOf(data, size);
    }

    public Object clone() throws CloneNotSupportedException {
        IntList cloned = (IntList) super.clone();
        // The array is copied so the clone and this list do not share values.
        cloned.data = data.clone();
        return cloned;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }
}
