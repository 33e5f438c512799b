package com.fr.base.print;

import java.awt.print.Printable;

/**
 * Pages to print, read one by one by index.
 */
public interface PrintableSet {

    /**
     * The number of pages.
     */
    int size();

    /**
     * The page at the index, or null when there is none.
     */
    Printable getPrintable(int index);
}
