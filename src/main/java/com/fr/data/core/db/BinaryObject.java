/*
 * Holds binary data read from a database, compared by content: equals and hashCode both use every
 * byte, and toString shows only the length.
 */
package com.fr.data.core.db;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 从数据库读出的二进制数据.
 */
public class BinaryObject implements Serializable {
    private byte[] bytes;

    public BinaryObject(byte[] bytes) {
        // Null is stored as an empty array so getLength and toString never meet null.
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getLength() {
        return bytes.length;
    }

    public boolean equals(Object obj) {
        return obj instanceof BinaryObject && Arrays.equals(bytes, ((BinaryObject) obj).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    public String toString() {
        return "BinaryObject[" + bytes.length + "]";
    }
}
