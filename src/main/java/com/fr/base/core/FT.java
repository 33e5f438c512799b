/*
 * A pair of int bounds whose public fields callers read and change directly; equals and hashCode
 * follow both fields, so an FT kept as a map key must not be changed while it is stored.
 */
package com.fr.base.core;

import java.io.Serializable;

/**
 * A range of indexes: from and to, as the caller counts them.
 */
public class FT implements Serializable, Cloneable {
    private static final long serialVersionUID = 1928374650192837465L;

    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public boolean equals(Object obj) {
        return obj instanceof FT && ((FT) obj).from == from && ((FT) obj).to == to;
    }

    public int hashCode() {
        // For example, [2, 5] hashes to 2 * 31 + 5 = 67.
        return from * 31 + to;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "[" + from + ", " + to + "]";
    }
}
