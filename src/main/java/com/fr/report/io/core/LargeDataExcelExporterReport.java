/*
 * Exports a page set to one Excel sheet: the cell iterator reads pages from pn_area.from onward,
 * one row of pages at a time, and hands each row to iteratePageArray. Row counts are taken from
 * the first page of each row of pages. Once the total passes MAX_ROW_COUNT, the sheet ends after
 * the previous row. The stopping page, or -1 once pages run out, is written back into the shared
 * pn_area.to. Header, footer, page attributes and settings come from the source report.
 */
package com.fr.report.io.core;

import com.fr.base.Constants;
import com.fr.base.core.FT;
import com.fr.base.unit.FU;
import com.fr.data.TableDataSource;
import com.fr.report.ClippedECPage;
import com.fr.report.ECReport;
import com.fr.report.FineBook;
import com.fr.report.PageECReport;
import com.fr.report.PageSet;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.ExporterUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Excel export report for large data: walks the pages of an ECReport and
 * stops a sheet once the row limit is passed.
 *
 */
public class LargeDataExcelExporterReport extends ExcelReport implements PageECReport {

    /** Row count after which the current sheet is closed. **/
    private static final int MAX_ROW_COUNT = 25000;

    private ECReport sourceReport;
    private PageSet pageSet;
    /**
     * Shared with the caller and changed by the iterator: from is where reading starts, and to is
     * set to the page where this sheet stopped, or -1 at the end of the pages.
     */
    private FT pn_area;
    private ResultWorkBook workbook = null;
    private boolean isPage = true;

    public LargeDataExcelExporterReport(ECReport sr, PageSet ps, FT pn_area, boolean isPage) {
        this.sourceReport = sr;
        this.pageSet = ps;
        this.pn_area = pn_area;
        this.isPage = isPage;
        // The sheet size is not known before iteration, so both lists are sized to the Excel
        // column and row limits.
        columnWidthList = new DynamicUnitList(Constants.DEFAULT_COL_WIDTH, ExcelExporter.EXCELCOLS);
        rowHeightList = new DynamicUnitList(Constants.DEFAULT_ROW_HEIGHT, ExcelExporter.EXCELROWS);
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

    public ResultWorkBook getResultWorkBook() {
        return workbook;
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        this.workbook = resultWorkBook;
    }

    public FineBook getBook() {
        return workbook;
    }

    public TableDataSource getTableDataSource() {
        return null;
    }

    private class PageExcelCellIterator extends ExcelCellIterator {

        /**
         * first_y is the y of the first row of pages in this sheet plus one; pn is the number of
         * the next page to read.
         */
        private int first_y,pn;


        private int row_count;// rows collected so far

        private List<ReportPage> reportPageList = null;

        {
            super.init();
        }

		/**
		 * A placeholder size only; findNext replaces x_checklast once the width of the first row
		 * of pages is known.
		 */
		protected int initial_x_checklast_size() {
			return 1;
		}
		
        protected void initial_varibles_by_constructor() {
            pn = pn_area.from;
            maxX = Integer.MAX_VALUE;
            maxY = Integer.MAX_VALUE;
        }

        protected void findNext() {
            // Runs while a row of pages is being iterated or the last row is still unknown; once
            // maxY is set and its row is done, the loop exits and next becomes null.
            while (reportPageList != null || maxY == Integer.MAX_VALUE) {

                if (reportPageList == null) {
                    reportPageList = new ArrayList<ReportPage>();
                    ReportPage page = null;
                    ClippedECPage cpage = null;
                    // Pages are gathered until one starts a new row of pages, the pages run out,
                    // or ExporterUtils.support returns null.
                    while ((page = pageSet.getPage(pn)) != null && (cpage = ExporterUtils.support(page)) != null) {
                        if (reportPageList.size() == 0) {
                            current_page_y = page.getXY()[1] + 1;
                            if (pn_area.from == pn) {
                                row_count += cpage.getRowCount();
                                first_y = current_page_y;
                            }
                        } else {
                            // A change in y means the row is complete. The page that starts the
                            // next row is not added and pn is not advanced, so the next pass
                            // starts with it. Its row count is added before the limit check: with
                            // 10000-row pages, the third row brings the count to 30000, which
                            // passes 25000, so the sheet ends after the second row.
                            if (page.getXY()[1] + 1 != current_page_y) {
                                if (current_page_y == first_y) {
                                    maxX = reportPageList.size();// page count of one row of pages
                                    x_checklast = new boolean[maxX];
                                }
                                row_count += cpage.getRowCount();
                                if (row_count > MAX_ROW_COUNT) {// limit passed, end this sheet here
                                    maxY = current_page_y;
                                    pn_area.to = pn;
                                }
                                break;
                            }
                        }

                        reportPageList.add(page);

                        pn++;

                    }
                    // At the end of the pages, maxY is 0 if nothing was gathered, else the last
                    // row's y.
                    if (page == null) {
                        if (reportPageList.size() == 0) {
                            maxY = 0;
                        } else {
                            maxY = current_page_y;
                        }
                        pn_area.to = pn = -1;
                    }
                }

                // iterate the cells of the collected row of pages
                if (reportPageList.size() > 0 && iteratePageArray(reportPageList.toArray(new ReportPage[reportPageList.size()]), first_y, isPage, maxX, maxY)) {

                    return;
                }

                // This row yields no more cells, so it is dropped and the next pass gathers the
                // following row.
                reportPageList = null;
            }
            next = null;
        }
    }
}
