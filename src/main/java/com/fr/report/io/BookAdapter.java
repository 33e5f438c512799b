/*
 * Lets one import loop build different kinds of book: it supplies the book, a child report per
 * name, and each new cell with its span and value.
 */
package com.fr.report.io;

import com.fr.report.CellElement;
import com.fr.report.ECReport;
import com.fr.report.FineBook;
import com.fr.report.Report;

public interface BookAdapter {
    FineBook getBookInstance();

    ECReport getChildReportInstance(String reportName);


    CellElement addNewCellElement(Report rt, int col, int row, int colspan, int rowspan, Object value);
}
