package com.fr.base.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps its entries in the order they were first put, and can be read and written by
 * index.
 */
public class ListMap extends LinkedHashMap {

    public ListMap() {
        super();
    }

    /**
     * The index of the key in the map's order, or -1.
     */
    public int indexOf(Object key) {
        int i = 0;
        // Compares keys with equals, and a null key matches null. The map is walked in order.
        for (Iterator it = keySet().iterator(); it.hasNext(); i++) {
            Object k = it.next();
            if (k == null ? key == null : k.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The value of the entry at the index.
     */
    public Object getByIndex(int index) {
        // Walks the values in order, so the cost grows with the index.
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        Iterator it = values().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }

    /**
     * Sets the entry at the index to the key and value, in place of the entry that stood there
     * (an index of size() appends). The key is taken out of any other place first.
     */
    public Object put(int index, Object key, Object value) {
        // The key's value before the change, or null if it was absent.
        Object old = get(key);
        // LinkedHashMap cannot insert at a position, so the entries are copied out and the map is
        // rebuilt.
        List entries = new ArrayList(entrySet().size());
        for (Iterator it = entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            entries.add(new Object[]{e.getKey(), e.getValue()});
        }
        // A negative index becomes 0, and one past the end appends.
        int at = Math.max(0, Math.min(index, entries.size()));
        if (at < entries.size()) {
            entries.set(at, new Object[]{key, value});
        } else {
            entries.add(new Object[]{key, value});
        }
        clear();
        for (int i = 0; i < entries.size(); i++) {
            Object[] e = (Object[]) entries.get(i);
            // An entry elsewhere with the same key is dropped, so the key appears once, at the
            // index. With keys a, b, c, put(0, "c", v) leaves c=v, b.
            if (i != at && (e[0] == null ? key == null : e[0].equals(key))) {
                continue;
            }
            super.put(e[0], e[1]);
        }
        return old;
    }
}
