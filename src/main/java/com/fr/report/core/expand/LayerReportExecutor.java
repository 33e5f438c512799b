package com.fr.report.core.expand;

import com.fr.report.ResultElementCase;
import com.fr.report.WorkSheet;

import java.util.Map;

/**
 * Executes a sheet with layer attributes into a layer result: the sheet is expanded into a page
 * result that is exported page by page.
 */
public class LayerReportExecutor extends LayerResultReport {

    public LayerReportExecutor(WorkSheet sheet, Map parameters) {
        // Type 0 gives the page result. No run context is passed, so this sheet's executor
        // registers with no workbook run.
        ResultElementCase result = (ResultElementCase) new SheetExecutor(sheet, parameters, null,
            sheet.getTableDataSource()).execute(0);
        setPackee(result);
    }
}
