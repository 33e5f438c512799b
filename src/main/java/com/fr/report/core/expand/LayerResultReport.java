package com.fr.report.core.expand;

import com.fr.base.unit.UnitRectangle;
import com.fr.report.PackedResWorkSheet;
import com.fr.report.ResultElementCase;

/**
 * The result of a layer report: the expanded sheet it packs is laid out and exported page by
 * page.
 */
public class LayerResultReport extends PackedResWorkSheet implements LayerReport {

    /**
     * The packed result stays unset until setPackee is called.
     */
    public LayerResultReport() {
    }

    public LayerResultReport(ResultElementCase packee) {
        setPackee(packee);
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
        // Writes go to the packed result.
        packee.setCellValue(column, row, value);
    }

    /**
     * Copies the result attributes of the packed result into the sheet.
     */
    public void copyResultReportAttr(com.fr.report.AbstractResECWorkSheet resultReport) {
        // Attributes are copied only when the packed result is a ResultECReport; otherwise nothing
        // is copied.
        if (packee instanceof com.fr.report.ResultECReport) {
            ((com.fr.report.ResultECReport) packee).copyResultReportAttr(resultReport);
        }
    }
}
