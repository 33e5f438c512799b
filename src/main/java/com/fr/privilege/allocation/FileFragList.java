/*
 * Wraps an ArrayList of FileFrag in insertion order; duplicates are kept, contains and remove go
 * by equals with remove dropping the first match, and getFileFrag outside 0 to size-1 throws
 * IndexOutOfBoundsException.
 */
package com.fr.privilege.allocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of file fragments.
 */
public class FileFragList implements Serializable {

    private static final long serialVersionUID = -3904583367122074526L;

    private List list = new ArrayList();

    public void addFileFrag(FileFrag fileFrag) {
        list.add(fileFrag);
    }

    public FileFrag getFileFrag(int index) {
        return (FileFrag) list.get(index);
    }

    public boolean contains(FileFrag fileFrag) {
        return list.contains(fileFrag);
    }

    public void remove(FileFrag fileFrag) {
        list.remove(fileFrag);
    }

    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    /**
     * Returns a new array of exactly size() elements.
     */
    public FileFrag[] toArray() {
        return (FileFrag[]) list.toArray(new FileFrag[list.size()]);
    }
}
