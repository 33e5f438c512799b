/*
 * Sorts EntryTypeAndID keys by type, then by id, both ascending, through one shared instance; an
 * argument of another class fails on the cast.
 */
package com.fr.fs.cache;

import java.util.Comparator;

/**
 * Orders entry keys (EntryTypeAndID) by type, then by id.
 */
public class EntryComparator implements Comparator {
    private static final EntryComparator SC = new EntryComparator();

    private EntryComparator() {
    }

    public static EntryComparator getInstance() {
        return SC;
    }

    public int compare(Object a, Object b) {
        EntryTypeAndID x = (EntryTypeAndID) a;
        EntryTypeAndID y = (EntryTypeAndID) b;
        if (x.getType() != y.getType()) {
            return x.getType() < y.getType() ? -1 : 1;
        }
        // With the same type, (2, 7) against (2, 9) gives -1.
        return x.getId() < y.getId() ? -1 : (x.getId() == y.getId() ? 0 : 1);
    }
}
