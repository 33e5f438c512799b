package com.fr.report.core;

import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.base.unit.UNIT;
import com.fr.report.PaperSetting;
import com.fr.report.ReportConstants;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.ResultReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the page generators: holds the report, its settings and the paper, collects the pages
 * made in order and numbers them.
 */
public abstract class PG {

    protected ResultReport source_report;
    protected ReportSettings reportSettings;
    protected PaperSetting paperSetting;

    private List reportPageList = new ArrayList();

    /**
     * A null paper setting means the report's own.
     */
    public PG(ResultReport report, PaperSetting paperSetting) {
        this.source_report = report;
        // A null report or null settings fall back to DEFAULTSETTINGS.
        ReportSettings rs = report == null ? null : report.getReportSettings();
        this.reportSettings = rs == null ? ReportSettings.DEFAULTSETTINGS : rs;
        if (paperSetting == null) {
            paperSetting = this.reportSettings.getPaperSetting();
        }
        // The paper setting comes from the argument, else the report's, else a new PaperSetting.
        this.paperSetting = paperSetting == null ? new PaperSetting() : paperSetting;
    }

    /**
     * Puts the page at index; pages may come in any order.
     */
    protected void addReportPage2List(ReportPage page, int index) {
        // The list is padded with nulls up to index; getReportPages skips the gaps.
        while (reportPageList.size() <= index) {
            reportPageList.add(null);
        }
        reportPageList.set(index, page);
    }

    /**
     * The pages made, numbered from 1 with the count as total.
     */
    public ReportPage[] getReportPages() {
        List pages = new ArrayList();
        for (int i = 0; i < reportPageList.size(); i++) {
            if (reportPageList.get(i) != null) {
                pages.add(reportPageList.get(i));
            }
        }
        ReportPage[] result = (ReportPage[]) pages.toArray(new ReportPage[pages.size()]);
        // Pages are numbered by position after gaps are dropped, so pages at indexes 0 and 2
        // become 1 and 2 of 2.
        for (int i = 0; i < result.length; i++) {
            result[i].setCurrentPageNumber(i + 1);
            result[i].setTotalPages(result.length);
        }
        return result;
    }

    /**
     * Width of the paper body (paper less left and right margins), turned for landscape.
     */
    protected UNIT getBodyWidth() {
        // Landscape swaps the paper's width and height.
        UNIT width = paperSetting.getOrientation() == ReportConstants.LANDSCAPE
                ? paperSetting.getPaperSize().getHeight() : paperSetting.getPaperSize().getWidth();
        return width.subtract(paperSetting.getMargin().getLeft()).subtract(paperSetting.getMargin().getRight());
    }

    /**
     * Height of the paper body: paper less margins, header and footer.
     */
    protected UNIT getBodyHeight() {
        UNIT height = paperSetting.getOrientation() == ReportConstants.LANDSCAPE
                ? paperSetting.getPaperSize().getWidth() : paperSetting.getPaperSize().getHeight();
        return height.subtract(paperSetting.getMargin().getTop()).subtract(paperSetting.getMargin().getBottom())
                .subtract(reportSettings.getHeaderHeight()).subtract(reportSettings.getFooterHeight());
    }

    /**
     * Cuts indexes 0 to total into pages no longer than available. A page ends before an index
     * in breaks; a page may not start at an index in skips (the inside of an unbreakable cell),
     * unless nothing else fits. headers and footers are ranges repeated on each page that does
     * not hold them: the last header range before the page, the first footer range after it.
     * Each page is a List of FT: repeated header, the page's own range, repeated footer.
     */
    protected static List paginate(DynamicUnitList sizes, int total, UNIT available, IntList breaks,
                                   IntList skips, FT[] headers, FT[] footers) {
        List pages = new ArrayList();
        // With no indexes the result is still one page holding the empty range 0..0.
        if (total <= 0) {
            List one = new ArrayList();
            one.add(new FT(0, 0));
            pages.add(one);
            return pages;
        }
        // Flags have room for index total, and entries outside 0..total are dropped.
        boolean[] isBreak = toFlags(breaks, total + 1);
        boolean[] isSkip = toFlags(skips, total + 1);
        int start = 0;
        while (start < total) {
            // The repeated header and footer take their room before the page's own indexes are
            // fitted.
            FT header = lastBefore(headers, start);
            UNIT room = available;
            if (header != null) {
                room = room.subtract(sizes.getRangeValue(header.from, header.to));
            }
            FT footer = firstAfter(footers, start);
            if (footer != null) {
                room = room.subtract(sizes.getRangeValue(footer.from, footer.to));
            }
            int end = start;
            UNIT used = UNIT.ZERO;
            while (end < total) {
                // A break ends the page only after at least one index, so a break at start gives
                // no empty page.
                if (end > start && isBreak[end]) {
                    break;
                }
                UNIT next = used.add(sizes.get(end));
                // The first index always goes in, even when larger than the room, so every page
                // advances. With room 100 and sizes 40, 40, 40 the page takes two.
                if (end > start && next.subtract(room).more_than_zero()) {
                    break;
                }
                used = next;
                end++;
            }
            // do not cut through an unbreakable cell when an earlier cut point exists
            if (end < total && isSkip[end]) {
                // This walks back over indexes that can't start a page. With start 0, end 5 and
                // skips 3, 4, 5 the page ends at 2; if every index down to start + 1 is a skip,
                // the cut stays.
                int back = end;
                while (back > start + 1 && isSkip[back]) {
                    back--;
                }
                if (!isSkip[back] && back > start) {
                    end = back;
                }
            }
            List page = new ArrayList();
            if (header != null) {
                page.add(new FT(header.from, header.to));
            }
            page.add(new FT(start, end));
            // The footer is looked up from end, so a footer range inside this page is not
            // repeated.
            footer = firstAfter(footers, end);
            if (footer != null && footer.from >= end) {
                page.add(new FT(footer.from, footer.to));
            }
            pages.add(page);
            // Here end is always above start, so the loop ends.
            start = end;
        }
        return pages;
    }

    private static boolean[] toFlags(IntList list, int length) {
        boolean[] flags = new boolean[length];
        for (int i = 0; list != null && i < list.size(); i++) {
            int v = list.get(i);
            if (v >= 0 && v < length) {
                flags[v] = true;
            }
        }
        return flags;
    }

    /**
     * The last range that ends at or before index and does not start there.
     */
    private static FT lastBefore(FT[] ranges, int index) {
        FT found = null;
        for (int i = 0; ranges != null && i < ranges.length; i++) {
            // Of several matches the last in array order wins.
            if (ranges[i].to <= index && ranges[i].from < index) {
                found = ranges[i];
            }
        }
        return found;
    }

    /**
     * The first range that starts at or after index.
     */
    private static FT firstAfter(FT[] ranges, int index) {
        for (int i = 0; ranges != null && i < ranges.length; i++) {
            // Of several matches the first in array order wins.
            if (ranges[i].from >= index) {
                return ranges[i];
            }
        }
        return null;
    }

    /**
     * The runs of indexes whose mapped (template) index lies in from..to, both included.
     */
    protected static FT[] mappedRanges(int[] mapping, int from, int to) {
        List ranges = new ArrayList();
        // A null mapping or an empty or negative range gives no runs.
        if (mapping == null || from < 0 || to < from) {
            return new FT[0];
        }
        int runStart = -1;
        // The loop runs one past the end so a run reaching the last index is closed. Mapping
        // {0,1,1,2,1} with from 1 to 1 gives [1,3) and [4,5).
        for (int i = 0; i <= mapping.length; i++) {
            boolean in = i < mapping.length && mapping[i] >= from && mapping[i] <= to;
            if (in && runStart < 0) {
                runStart = i;
            } else if (!in && runStart >= 0) {
                ranges.add(new FT(runStart, i));
                runStart = -1;
            }
        }
        return (FT[]) ranges.toArray(new FT[ranges.size()]);
    }
}
