package com.fr.report.core.expand;

import com.fr.base.unit.UnitRectangle;
import com.fr.report.ArrayPageSet;
import com.fr.report.PackedResWorkSheet;
import com.fr.report.PageReport;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.ReportPage;
import com.fr.report.ResultElementCase;
import com.fr.report.WorkSheet;
import com.fr.report.core.A.PageQueryReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The result of a sheet queried page by page: each page of the sheet is executed with
 * countPerPage rows of its database table data, fetched through their page query.
 */
public class CellInfoHolder extends PackedResWorkSheet implements PageQueryReport, PageReport {

    private int countPerPage;
    private WorkSheet sheet;
    private Map parameters;
    // the rows of the query, all pages together
    private int rowCount;

    /**
     * Executes the first page of the sheet; the packed result is that page.
     */
    public CellInfoHolder(WorkSheet sheet, Map parameters, int countPerPage) {
        // A count of zero or less becomes 1, which keeps the division in getPageCount from
        // dividing by zero.
        this.countPerPage = countPerPage <= 0 ? 1 : countPerPage;
        this.sheet = sheet;
        this.parameters = parameters;
        // The first page is executed here so that rowCount is known before getPageCount is first
        // asked.
        setPackee(executePage(0));
    }

    /**
     * Executes the sheet for one page (0 based) of the query: countPerPage rows of each database
     * table data, fetched through its page query.
     */
    private ResultElementCase executePage(int page) {
        SheetExecutor executor = new SheetExecutor(sheet, parameters, null, sheet.getTableDataSource());
        // Gives the first row and the row count of the page. For example, page 2 at 50 per page
        // starts at row 100.
        executor.setPageQuery(page * countPerPage, countPerPage);
        ResultElementCase result = (ResultElementCase) executor.execute(0);
        // This is overwritten on every page executed, with the row count of the whole query.
        rowCount = executor.getPageQueryRowCount();
        return result;
    }

    /**
     * The report pages of every page of the query, each page of the query executed in turn.
     */
    public PageSet generateReportPageSet(PaperSetting paperSetting) {
        List pages = new ArrayList();
        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            // Page 0 reuses the packed result. Every other page is executed again on each call.
            LayerResultReport page = new LayerResultReport(i == 0 ? (ResultElementCase) packee : executePage(i));
            page.setResultWorkBook(getResultWorkBook());
            PageSet set = page.generateReportPageSet(paperSetting);
            for (int j = 0; j < set.size(); j++) {
                pages.add(set.getPage(j));
            }
        }
        // Pages are renumbered across all query pages, so numbering runs from 1 to the overall
        // total instead of restarting for each query page.
        for (int i = 0; i < pages.size(); i++) {
            ((ReportPage) pages.get(i)).setCurrentPageNumber(i + 1);
            ((ReportPage) pages.get(i)).setTotalPages(pages.size());
        }
        return new ArrayPageSet((ReportPage[]) pages.toArray(new ReportPage[pages.size()]), false);
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    /**
     * The number of pages of countPerPage rows of the query, at least 1.
     */
    public int getPageCount() {
        // This is a ceiling division. For example, 101 rows at 50 per page give (101 + 49) / 50 =
        // 3 pages, and 0 rows still give 1 page.
        return Math.max(1, (rowCount + countPerPage - 1) / countPerPage);
    }

    /**
     * The packed sheet is made of cells.
     */
    public boolean isCells() {
        return true;
    }

    /**
     * A packed sheet has no bounds of its own: it stands for a whole sheet.
     */
    public UnitRectangle getBounds() {
        return null;
    }

    /**
     * Bounds are not kept, so getBounds stays null.
     */
    public void setBounds(UnitRectangle bounds) {
    }

    public void setCellValue(int column, int row, Object value) {
        packee.setCellValue(column, row, value);
    }

    /**
     * Copies the result attributes of the packed result into the sheet.
     */
    public void copyResultReportAttr(com.fr.report.AbstractResECWorkSheet resultReport) {
        if (packee instanceof com.fr.report.ResultECReport) {
            ((com.fr.report.ResultECReport) packee).copyResultReportAttr(resultReport);
        }
    }
}
