package com.fr.schedule.entry;

/**
 * Hands out the ids of the entries of one reportlet tree sent to the platform: 1, 2, 3 ... in the
 * order asked for, so every entry of the tree has its own.
 */
public class IdGenerator {

    /**
     * The first id is 1, so 0 is never handed out.
     */
    private long lastId = 0;

    public IdGenerator() {
    }

    /**
     * The next id.
     */
    public synchronized long generateId() {
        // Synchronized, so concurrent calls never get the same id.
        return ++lastId;
    }
}
