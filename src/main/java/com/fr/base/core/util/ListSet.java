/*
 * Keeps every element in two places: the inherited list, which gives the order and access by
 * index, and the set present, which says whether an element is already held. Each overridden
 * change updates both, so they hold the same elements. Duplicates are judged by equals and
 * hashCode, as the HashSet judges them. The copying constructor and addAll go through add(Object),
 * so they skip duplicates the same way.
 */
package com.fr.base.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A list that holds each element once: adding an element already present leaves the list as it
 * is, so the elements keep the order they were first added in and can be read by index.
 */
public class ListSet extends ArrayList {

    /**
     * The list's elements as a set; contains answers from it instead of scanning the list.
     */
    private Set present = new HashSet();

    public ListSet() {
        super();
    }

    public ListSet(Collection c) {
        super();
        addAll(c);
    }

    public boolean add(Object o) {
        // present.add gives false when the element is already held, so the list is left alone;
        // adding "a" twice keeps one "a", and the second call returns false.
        if (!present.add(o)) {
            return false;
        }
        return super.add(o);
    }

    public void add(int index, Object o) {
        // A duplicate is dropped with no sign, since this method returns nothing.
        if (present.add(o)) {
            super.add(index, o);
        }
    }

    public boolean addAll(Collection c) {
        boolean changed = false;
        for (Iterator it = c.iterator(); it.hasNext();) {
            // Each element goes through add, so elements repeated in c or already in the list are
            // skipped; the result is true when at least one was added.
            changed |= add(it.next());
        }
        return changed;
    }

    public boolean contains(Object o) {
        return present.contains(o);
    }

    public Object set(int index, Object o) {
        Object old = get(index);
        // Setting an element equal to the one already at the index changes nothing and returns
        // that element.
        if (old == null ? o == null : old.equals(o)) {
            return old;
        }
        // Another index already holds the element, so putting it here too would keep two copies.
        if (present.contains(o)) {
            throw new IllegalArgumentException("Element already present: " + o);
        }
        present.remove(old);
        present.add(o);
        return super.set(index, o);
    }

    public Object remove(int index) {
        Object old = super.remove(index);
        present.remove(old);
        return old;
    }

    public boolean remove(Object o) {
        // An element absent from the set returns false without scanning the list.
        if (!present.remove(o)) {
            return false;
        }
        return super.remove(o);
    }

    public boolean removeAll(Collection c) {
        boolean changed = super.removeAll(c);
        if (changed) {
            // Several elements may go at once, so the set is rebuilt from what is left rather than
            // updated one by one.
            present = new HashSet(this);
        }
        return changed;
    }

    public boolean retainAll(Collection c) {
        boolean changed = super.retainAll(c);
        if (changed) {
            present = new HashSet(this);
        }
        return changed;
    }

    public void clear() {
        present.clear();
        super.clear();
    }

    public Object clone() {
        ListSet cloned = (ListSet) super.clone();
        // super.clone shares the field present; without its own set, adding to the copy would
        // change the original's contains.
        cloned.present = new HashSet(present);
        return cloned;
    }
}
