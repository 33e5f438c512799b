/*
 * Singleton comparator ordering Long keys by numeric value; EntryTreeFolderNode uses it to keep
 * child folders in ascending id order.
 */
package com.fr.fs.cache;

import java.util.Comparator;

/**
 * 以ID来比较的话，一般都是执行long值的比较.
 */
public class IDComparator implements Comparator {
    private static IDComparator SC;
    static {
        SC = new IDComparator();
    }

    private IDComparator() {

    }

    public static IDComparator getIstance() {
        return SC;
    }

    public int compare(Object a, Object b) {
        // The sign of the difference is reduced to -1, 0 or 1.
        long r = ((Long) a).longValue() - ((Long) b).longValue();
        if (r > 0) {
            return 1;
        } else if (r == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
