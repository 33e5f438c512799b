package com.fr.report.core.A;

import com.fr.report.ResultReport;
import com.fr.report.WorkSheet;

/**
 * The execute information of a workbook run, handed to each of its sheets: it executes a sheet
 * (a copy of the template sheet) into its result of the given kind (0 page, 1 write, 2 form,
 * 3 analysis), in the context of the whole run, so that sheets can refer to one another.
 */
public interface ExecuteInfo {

    /**
     * Each sheet is executed within the run it belongs to, so the result of one sheet can depend
     * on another.
     */
    ResultReport createResult(WorkSheet sheet, int type);
}
