/*
 * Pairs a name with any object, both changeable through setters. Two pairs are equal only when
 * names and objects both match through ComparatorUtils.equals, while the hash uses the name alone,
 * so pairs with one name and different objects share a hash yet stay unequal; a null name hashes
 * to 0.
 */
package com.fr.base;

import com.fr.base.core.ComparatorUtils;

import java.io.Serializable;

/**
 * A name together with the object it names.
 */
public class NameObject implements Nameable, Serializable, Cloneable {
    private static final long serialVersionUID = -3726490237155842716L;

    private String name;
    private Object object;

    public NameObject() {
    }

    public NameObject(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean equals(Object obj) {
        return obj instanceof NameObject && ComparatorUtils.equals(name, ((NameObject) obj).name)
                && ComparatorUtils.equals(object, ((NameObject) obj).object);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name + ":" + object;
    }

    /**
     * Object.clone copies fields one by one, so the clone shares the same named object with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
