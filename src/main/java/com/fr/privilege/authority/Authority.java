/*
 * Holds only a role's name; equality and the hash both follow that name alone, so two instances
 * with the same name act as one key in sets and maps, and a null name hashes to 0.
 */
package com.fr.privilege.authority;

import com.fr.base.core.ComparatorUtils;

import java.io.Serializable;

/**
 * A granted authority: a role, known by its name.
 */
public class Authority implements Serializable, Cloneable {

    private static final long serialVersionUID = 4726213857106346287L;

    private String name;

    public Authority() {
    }

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean equals(Object obj) {
        return obj instanceof Authority && ComparatorUtils.equals(((Authority) obj).name, this.name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }

    /**
     * A shallow copy is complete here, since the only field is an immutable String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
