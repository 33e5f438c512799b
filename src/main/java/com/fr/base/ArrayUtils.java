package com.fr.base;

import java.lang.reflect.Array;

public class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A new array of the first array's component type holding both arrays' elements; a null
     * array counts as empty, and when one is null a copy of the other is returned.
     */
    public static Object[] addAll(Object[] array1, Object[] array2) {
        if (array1 == null) {
            // Two null arrays give null, not an empty array.
            return array2 == null ? null : (Object[]) array2.clone();
        }
        if (array2 == null) {
            return (Object[]) array1.clone();
        }
        // The result has the first array's component type. An element of array2 that does not fit
        // it makes arraycopy throw ArrayStoreException.
        Object[] joined = (Object[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /**
     * The elements from start (inclusive) to end (exclusive), clamped to the array.
     */
    public static Object[] subarray(Object[] array, int start, int end) {
        if (array == null) {
            return null;
        }
        // With a length-5 array, start -2 and end 9 give all five elements. A start at or past the
        // end gives an empty array of the same component type.
        start = Math.max(start, 0);
        end = Math.min(end, array.length);
        int size = Math.max(end - start, 0);
        Object[] sub = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        if (size > 0) {
            System.arraycopy(array, start, sub, 0, size);
        }
        return sub;
    }
}
