package com.fr.base.print;

import java.awt.print.Printable;

/**
 * A printable set over pages that are already at hand, one printable per page.
 */
public class SinglePageSet implements PrintableSet {

    private Printable[] pages;

    public SinglePageSet(Printable[] pages) {
        // A null array counts as no pages. The array is kept as given, not copied.
        this.pages = pages == null ? new Printable[0] : pages;
    }

    public int size() {
        return pages.length;
    }

    public Printable getPrintable(int index) {
        // An index out of range gives null instead of throwing, as PrintableSet asks.
        if (index < 0 || index >= pages.length) {
            return null;
        }
        return pages[index];
    }
}
