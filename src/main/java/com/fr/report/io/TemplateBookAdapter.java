package com.fr.report.io;

import com.fr.report.CellElement;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.ECReport;
import com.fr.report.FineBook;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.TemplateECReport;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;

/**
 * Builds an imported file as a template book: one WorkSheet a sheet, template cells.
 */
public class TemplateBookAdapter implements BookAdapter {

    /**
     * The book is made on first use and then kept, so every sheet from getChildReportInstance goes
     * into this one book.
     */
    private WorkBook book;

    public FineBook getBookInstance() {
        if (book == null) {
            book = new WorkBook();
        }
        return book;
    }

    /**
     * A new sheet of the name, with its own report settings, added to the book.
     */
    public ECReport getChildReportInstance(String reportName) {
        WorkSheet sheet = new WorkSheet();
        sheet.setReportSettings(new ReportSettings());
        ((WorkBook) getBookInstance()).addReport(reportName, sheet);
        return sheet;
    }

    public CellElement addNewCellElement(Report rt, int col, int row, int colspan, int rowspan, Object value) {
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(col, row, colspan, rowspan, value);
        ((TemplateECReport) rt).addCellElement(ce);
        return ce;
    }
}
