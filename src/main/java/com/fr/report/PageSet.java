package com.fr.report;

import com.fr.base.print.PrintableSet;

/**
 * The pages of a report laid out on paper, read by index from 0.
 */
public interface PageSet extends PrintableSet {

    /**
     * The page at the index, or null when there is none.
     */
    ReportPage getPage(int index);

    /**
     * Whether size() is known before all pages are read; a set that makes its pages as they are
     * read may not know it.
     */
    boolean sizePredictable();

    /**
     * A set over the same pages made to be read once from the first to the last, as printing
     * does; it need not keep a page after handing it out.
     */
    PageSet getTraversingCase();

    /**
     * Lets go of the pages and what they hold.
     */
    void release();

    /**
     * Whether the pages are made and kept by the set, so that they can be read again after being
     * handed out.
     */
    boolean pageCached();
}
