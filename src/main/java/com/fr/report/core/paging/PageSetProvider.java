package com.fr.report.core.paging;

import com.fr.report.PageSet;

/**
 * Page sets that make their pages as they are read.
 */
public interface PageSetProvider {

    /**
     * A page set whose read-once case can be asked with or without paging.
     */
    public interface TraversablePageSet extends PageSet {

        /**
         * @param isPage whether the read-once case keeps the page breaks
         */
        PageSet getTraversingCase(boolean isPage);
    }
}
