/*
 * Joins an array of iterators into one. hasNext moves the cursor current past null or used-up
 * iterators, next answers from the iterator under the cursor, and remove goes back to whichever
 * iterator gave the last element.
 */
package com.fr.base.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks several iterators one after the other, as one.
 */
public class IteratorChain implements Iterator {
    private final Iterator[] iterators;
    private int current = 0;
    private Iterator last;

    public IteratorChain(Iterator[] iterators) {
        this.iterators = iterators == null ? new Iterator[0] : iterators;
    }

    public boolean hasNext() {
        // The cursor only moves forward, so an iterator once passed is never asked again; a null
        // entry counts as empty.
        while (current < iterators.length) {
            if (iterators[current] != null && iterators[current].hasNext()) {
                return true;
            }
            current++;
        }
        return false;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        last = iterators[current];
        return last.next();
    }

    /**
     * Removes the element last answered, from the iterator that answered it.
     */
    public void remove() {
        if (last == null) {
            throw new IllegalStateException();
        }
        last.remove();
    }
}
