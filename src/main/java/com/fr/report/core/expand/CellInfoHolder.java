package com.fr.report.core.expand;

import com.fr.base.unit.UnitRectangle;
import com.fr.report.PackedResWorkSheet;
import com.fr.report.ResultElementCase;
import com.fr.report.WorkSheet;
import com.fr.report.core.A.Q;

import java.util.Map;

/**
 * The result of a sheet queried page by page: the rows of the expanded sheet are served
 * countPerPage at a time.
 */
public class CellInfoHolder extends PackedResWorkSheet implements Q {

    private int countPerPage;

    public CellInfoHolder(WorkSheet sheet, Map parameters, int countPerPage) {
        this.countPerPage = countPerPage <= 0 ? 1 : countPerPage;
        ResultElementCase result = (ResultElementCase) new SheetExecutor(sheet, parameters, null,
            sheet.getTableDataSource()).execute(0);
        setPackee(result);
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    /**
     * The number of pages of countPerPage rows, at least 1.
     */
    public int getPageCount() {
        int rows = getRowCount();
        return Math.max(1, (rows + countPerPage - 1) / countPerPage);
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
