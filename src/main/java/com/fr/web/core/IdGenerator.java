package com.fr.web.core;

/**
 * Hands out the ids of the nodes of one tree written to the page: 1, 2, 3 ... in the order asked
 * for, so every node of the tree has its own.
 */
public class IdGenerator {

    private long lastId = 0;

    public IdGenerator() {
    }

    /**
     * The next id.
     */
    public synchronized long generateId() {
        return ++lastId;
    }
}
