package com.fr.base.cache.store;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Which element a full memory cache drops first: the least recently used (LRU), the least
 * frequently used (LFU), or the one put in first (FIFO).
 */
public final class MemoryStoreEvictionPolicy implements Serializable {
    private static final long serialVersionUID = 8284561098563214786L;

    public static final MemoryStoreEvictionPolicy LRU = new MemoryStoreEvictionPolicy("LRU");
    public static final MemoryStoreEvictionPolicy LFU = new MemoryStoreEvictionPolicy("LFU");
    public static final MemoryStoreEvictionPolicy FIFO = new MemoryStoreEvictionPolicy("FIFO");

    private final String name;

    private MemoryStoreEvictionPolicy(String name) {
        this.name = name;
    }

    /**
     * The policy of the name (case ignored); an unknown or missing name gives LRU.
     */
    public static MemoryStoreEvictionPolicy fromString(String policy) {
        if (policy != null) {
            String p = policy.trim();
            if ("LFU".equalsIgnoreCase(p)) {
                return LFU;
            } else if ("FIFO".equalsIgnoreCase(p)) {
                return FIFO;
            }
        }
        return LRU;
    }

    public String toString() {
        return name;
    }

    private Object readResolve() throws ObjectStreamException {
        return fromString(name);
    }
}
