package com.fr.report;

import java.awt.print.Printable;

/**
 * A page set over pages already made and held in an array.
 */
public class ArrayPageSet implements PageSet {

    private ReportPage[] pages;
    /**
     * Whether the set is read once from first to last (a traversing case).
     */
    private boolean traversing;

    public ArrayPageSet(ReportPage[] pages, boolean traversing) {
        // A null array becomes empty, so size and getPage never meet null.
        this.pages = pages == null ? new ReportPage[0] : pages;
        this.traversing = traversing;
    }

    public ReportPage getPage(int index) {
        if (index < 0 || index >= pages.length) {
            return null;
        }
        return pages[index];
    }

    public Printable getPrintable(int index) {
        // The page itself serves as the Printable; out of range gives null.
        return getPage(index);
    }

    public int size() {
        return pages.length;
    }

    /**
     * All pages are there, so the size is always known.
     */
    public boolean sizePredictable() {
        return true;
    }

    public boolean isTraversing() {
        return traversing;
    }

    public PageSet getTraversingCase() {
        if (traversing) {
            return this;
        }
        // The traversing copy shares the array; release replaces this set's field only, so the
        // other set keeps its pages.
        return new ArrayPageSet(pages, true);
    }

    public void release() {
        pages = new ReportPage[0];
    }

    /**
     * The pages are all held in the array.
     */
    public boolean pageCached() {
        return true;
    }
}
