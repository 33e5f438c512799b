package com.fr.report.io.core;

import com.fr.base.Constants;
import com.fr.base.core.FT;
import com.fr.base.unit.FU;
import com.fr.data.TableDataSource;
import com.fr.report.ClippedECPage;
import com.fr.report.ECReport;
import com.fr.report.FineBook;
import com.fr.report.PageSet;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.ExporterUtils;

import java.util.Iterator;

/**
 * Excel export report built from an area of the pages of an ECReport.
 *
 */
public class PageExcelExporterReport extends ExcelReport {

    private ECReport sourceReport;
    private PageSet pageSet;
    private FT xArea;
    private FT yArea;
    private int[] maxXY;
    private FT pageInfo;
    private int pageOrder;
    // pages of the area, indexed [y][x]
    private ReportPage[][] page2D;

    /**
     * Builds the report from an area of pages.
     *
     * @param sr        ECReport
     * @param ps        PageSet
     * @param xa        page area in x
     * @param ya        page area in y
     * @param pi        page number offset and total page count
     * @param maxxy     page count in x and y
     * @param po        page order
     */
    public PageExcelExporterReport(ECReport sr, PageSet ps, FT xa, FT ya, FT pi, int[] maxxy, int po) {
        // init dereferences every page of the area, so each page in the area must exist in the
        // PageSet.
        this.sourceReport = sr;
        this.pageSet = ps;
        this.xArea = xa;
        this.yArea = ya;
        this.maxXY = maxxy;
        this.pageOrder = po;
        this.pageInfo = pi;
        init();
    }

    private void init() {
        // Areas are half-open, [from, to), with 1-based page positions, hence j - 1 and i - 1
        // below.
        page2D = new ReportPage[yArea.to - yArea.from][xArea.to - xArea.from];
        if (this.pageOrder == 0) {
            // pages numbered down first, then across
            for (int i = xArea.from; i < xArea.to; i++) {
                for (int j = yArea.from; j < yArea.to; j++) {
                    // Example: with 3 pages down (maxXY[1] = 3), column i = 2 and row j = 1 read
                    // page index 0 + 1 * 3 = 3.
                    page2D[j - yArea.from][i - xArea.from] = pageSet.getPage((j - 1) + (i - 1) * maxXY[1]);
                    // The total becomes pageInfo.to and the page number is shifted by
                    // pageInfo.from.
                    page2D[j - yArea.from][i - xArea.from].setTotalPages(pageInfo.to);
                    page2D[j - yArea.from][i - xArea.from].setCurrentPageNumber(
                            page2D[j - yArea.from][i - xArea.from].getCurrentPageNumber() + pageInfo.from);

                }

            }
        } else {
            // pages numbered across first, then down
            for (int j = yArea.from; j < yArea.to; j++) {
                for (int i = xArea.from; i < xArea.to; i++) {

                    // Example: with 4 pages across (maxXY[0] = 4), i = 3 and j = 2 read page index
                    // 2 + 1 * 4 = 6.
                    page2D[j - yArea.from][i - xArea.from] = pageSet.getPage((i - 1) + (j - 1) * maxXY[0]);

                    page2D[j - yArea.from][i - xArea.from].setTotalPages(pageInfo.to);
                    page2D[j - yArea.from][i - xArea.from].setCurrentPageNumber(
                            page2D[j - yArea.from][i - xArea.from].getCurrentPageNumber() + pageInfo.from);
                }
            }
        }

        // count rows down the first column of pages and columns along the first row of pages
        int reportRowCount = 0;
        // Rows come from the first column of pages and columns from the first row of pages. Pages
        // that support rejects add nothing.
        ClippedECPage cpage;
        for (int i = 0; i < page2D.length; i++) {
            cpage = ExporterUtils.support(page2D[i][0]);
            if (cpage != null) {
                reportRowCount += cpage.getRowCount();
            }
        }
        int reportColumnCount = 0;
        // page2D[0] requires at least one row of pages; an empty y area throws
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < page2D[0].length; i++) {
            cpage = ExporterUtils.support(page2D[0][i]);
            if (cpage != null) {
                reportColumnCount += cpage.getColumnCount();
            }
        }
        columnWidthList = new DynamicUnitList(Constants.DEFAULT_COL_WIDTH, reportColumnCount);
        rowHeightList = new DynamicUnitList(Constants.DEFAULT_ROW_HEIGHT, reportRowCount);
    }

    public FU getColumnWidth(int i) {
        return columnWidthList.get(i);
    }

    public FU getRowHeight(int y) {
        return rowHeightList.get(y);
    }

    public Iterator cellIterator() {
        return new PageExcelCellIterator();

    }

    public ReportHF getFooter(int index) {
        return sourceReport.getFooter(index);
    }

    public ReportHF getHeader(int index) {
        return sourceReport.getHeader(index);
    }

    public ReportPageAttr getReportPageAttr() {
        return sourceReport.getReportPageAttr();
    }

    public ReportSettings getReportSettings() {
        return ReportUtils.getReportSettings(sourceReport);
    }

    /**
     * This report has no workbook, and setting one is refused below.
     */
    public ResultWorkBook getResultWorkBook() {
        return null;
    }

    /**
     *  Not supported.
     */
    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        throw new UnsupportedOperationException();
    }

    public FineBook getBook() {
        return null;
    }

    public TableDataSource getTableDataSource() {
        return null;
    }


    /**
     * Iterates the cells of all pages in page2D.
     */
    private class PageExcelCellIterator extends ExcelCellIterator {


		/**
		 * One slot per column of pages.
		 */
		protected int initial_x_checklast_size() {
        	return page2D[0].length;
        }
        
        {
            super.init();
        }

        /**
         * Sets the last page indices in x and y.
         */
        protected void initial_varibles_by_constructor() {
            // maxX and maxY are last indices, not counts.
            maxX = page2D[0].length - 1;
            maxY = page2D.length - 1;
        }

        /**
         * Moves to the next cell, row of pages by row of pages.
         */
        protected void findNext() {
            while (current_page_y < page2D.length) {
                // Each row of pages is passed with first_y 0 and paging on. True means a cell is
                // ready in next.
                if (iteratePageArray(page2D[current_page_y], 0, true, maxX, maxY)) {
                    return;
                }
                // Row of pages exhausted, so move down one.
                current_page_y++;
            }
            next = null;
        }
    }


}
