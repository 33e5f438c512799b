/*
 * Wraps a java.util.UUID so that ids can be made, compared, hashed and printed through this type;
 * each operation is handed on to the wrapped value.
 */
package com.fr.base.core;

import java.io.Serializable;

/**
 * A random (version 4) unique id, written as 36 characters such as
 * "0f8fad5b-d9cb-469f-a165-70867728950e".
 */
public final class UUID implements Serializable, Comparable {
    private static final long serialVersionUID = -5028401583410213573L;

    private final java.util.UUID uuid;

    private UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    public int compareTo(Object o) {
        // The argument is cast to this UUID type, so comparing with an object of any other type
        // throws ClassCastException.
        return uuid.compareTo(((UUID) o).uuid);
    }

    public boolean equals(Object obj) {
        return obj instanceof UUID && uuid.equals(((UUID) obj).uuid);
    }

    public int hashCode() {
        return uuid.hashCode();
    }

    public String toString() {
        return uuid.toString();
    }
}
