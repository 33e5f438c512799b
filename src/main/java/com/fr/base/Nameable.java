package com.fr.base;

/**
 * Something that has a name.
 */
public interface Nameable {

    String getName();

    /**
     * NameObject stores the given name as it is, null included.
     */
    void setName(String name);
}
