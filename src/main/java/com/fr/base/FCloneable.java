package com.fr.base;

/**
 * An object whose clone is public: values that the report copies with the cells holding them.
 */
public interface FCloneable extends Cloneable {

    /**
     * This is redeclared public because Object.clone is protected and callers clone through this
     * type.
     */
    Object clone() throws CloneNotSupportedException;
}
