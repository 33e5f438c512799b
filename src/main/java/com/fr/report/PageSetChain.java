package com.fr.report;

import com.fr.base.core.list.IntList;

import java.awt.print.Printable;

/**
 * The page sets of the reports of a book one after the other, read as one set: page 0 is the
 * first page of the first report.
 */
public class PageSetChain implements PageSet {

    private PageSet[] pageSets;

    public PageSetChain(PageSet[] pageSets) {
        // A null array becomes empty so the loops need no check. Null entries inside it are
        // skipped everywhere and count as 0 pages.
        this.pageSets = pageSets == null ? new PageSet[0] : pageSets;
    }

    /**
     * The page set of the report at the index, or null.
     */
    public PageSet getReportPageSet(int reportIndex) {
        if (reportIndex < 0 || reportIndex >= pageSets.length) {
            return null;
        }
        return pageSets[reportIndex];
    }

    public int getReportPageSetCount() {
        return pageSets.length;
    }

    /**
     * The number of pages of each report, in order.
     */
    public IntList getChainPageInfo() {
        IntList info = new IntList(pageSets.length);
        for (int i = 0; i < pageSets.length; i++) {
            // A null set gives 0 so each entry stays at its report's index.
            info.add(pageSets[i] == null ? 0 : pageSets[i].size());
        }
        return info;
    }

    public ReportPage getPage(int index) {
        if (index < 0) {
            return null;
        }
        // rest is the index within the current set. Example: sizes 3 and 5, index 4 gives page 1
        // of the second set.
        int rest = index;
        for (int i = 0; i < pageSets.length; i++) {
            PageSet ps = pageSets[i];
            if (ps == null) {
                continue;
            }
            if (ps.sizePredictable()) {
                int size = ps.size();
                if (rest < size) {
                    return numbered(ps.getPage(rest), index);
                }
                rest -= size;
            } else {
                // the size is known only as far as pages are read
                ReportPage page = ps.getPage(rest);
                // A null page means the index lies past what this set holds. Its size() at this
                // point is taken off before the next set is tried.
                if (page != null) {
                    return numbered(page, index);
                }
                rest -= ps.size();
            }
        }
        return null;
    }

    /**
     * The page of a book of more than one report as a copy numbered in the chain: its number from
     * 1 among all the pages and, when it is known, their count (a report numbers its own pages).
     */
    private ReportPage numbered(ReportPage page, int index) {
        // A single report keeps its own numbers, so its page is returned unchanged.
        if (page == null || pageSets.length < 2) {
            return page;
        }
        try {
            ReportPage copy = (ReportPage) page.clone();
            copy.setCurrentPageNumber(index + 1);
            // The total is set only when every set knows its size; otherwise the copy keeps the
            // report's own total.
            if (sizePredictable()) {
                copy.setTotalPages(size());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // When cloning fails, the page keeps the numbers its report gave it.
            return page;
        }
    }

    public Printable getPrintable(int index) {
        // Returns null past the last page, like getPage.
        return getPage(index);
    }

    public int size() {
        int size = 0;
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] != null) {
                size += pageSets[i].size();
            }
        }
        return size;
    }

    /**
     * An empty chain counts as predictable.
     */
    public boolean sizePredictable() {
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] != null && !pageSets[i].sizePredictable()) {
                return false;
            }
        }
        return true;
    }

    public PageSet getTraversingCase() {
        PageSet[] sets = new PageSet[pageSets.length];
        for (int i = 0; i < pageSets.length; i++) {
            // The new chain keeps the same order and the same null entries.
            sets[i] = pageSets[i] == null ? null : pageSets[i].getTraversingCase();
        }
        return new PageSetChain(sets);
    }

    public void release() {
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] != null) {
                pageSets[i].release();
            }
        }
    }

    /**
     * Cached when every set of the chain keeps its pages.
     */
    public boolean pageCached() {
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] != null && !pageSets[i].pageCached()) {
                return false;
            }
        }
        return true;
    }
}
