package com.fr.report.io;

import com.fr.report.CellElement;
import com.fr.report.DefaultPageCellElement;
import com.fr.report.ECReport;
import com.fr.report.FineBook;
import com.fr.report.PageECReport;
import com.fr.report.PageRWorkBook;
import com.fr.report.PageRWorkSheet;
import com.fr.report.Report;
import com.fr.report.ReportSettings;

/**
 * Builds an imported file as a page result book: one PageRWorkSheet a sheet, page cells.
 */
public class ResultBookAdapter implements BookAdapter {

    private PageRWorkBook book;

    public FineBook getBookInstance() {
        // Created on first use; every sheet from getChildReportInstance goes into this one book.
        if (book == null) {
            book = new PageRWorkBook();
        }
        return book;
    }

    /**
     * A new sheet of the name, with its own report settings, added to the book.
     */
    public ECReport getChildReportInstance(String reportName) {
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.setReportSettings(new ReportSettings());
        ((PageRWorkBook) getBookInstance()).addReport(reportName, sheet);
        return sheet;
    }

    public CellElement addNewCellElement(Report rt, int col, int row, int colspan, int rowspan, Object value) {
        DefaultPageCellElement ce = new DefaultPageCellElement(col, row, colspan, rowspan, value);
        ((PageECReport) rt).addCellElement(ce);
        return ce;
    }
}
