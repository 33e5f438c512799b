package com.fr.fs.cache;

import java.io.Serializable;

/**
 * An entry of the platform known by its type and its id; equal when both are equal, so it keys
 * the entry caches.
 */
public class EntryTypeAndID implements Serializable {

    private static final long serialVersionUID = -4301958746390213586L;

    private final int type;
    private final long id;

    private EntryTypeAndID(int type, long id) {
        this.type = type;
        this.id = id;
    }

    public static EntryTypeAndID getInstance(int type, long id) {
        // Always a new object; compare keys with equals, never with ==.
        return new EntryTypeAndID(type, id);
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public boolean equals(Object obj) {
        return obj instanceof EntryTypeAndID && ((EntryTypeAndID) obj).type == type && ((EntryTypeAndID) obj).id == id;
    }

    public int hashCode() {
        // Example: type 2, id 5 gives 31 * 2 + 5 = 67; the high half of the id is folded into the
        // low half.
        return 31 * type + (int) (id ^ (id >>> 32));
    }

    public String toString() {
        // Prints as type:id, e.g. 2:5.
        return type + ":" + id;
    }
}
