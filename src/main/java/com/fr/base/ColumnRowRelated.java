package com.fr.base;

/**
 * Something that refers to cells, such as a formula; it tells which cells it refers to.
 */
public interface ColumnRowRelated {

    /**
     * The cells referred to, never null.
     */
    public ColumnRow[] getRelatedColumnRows();
}
