package com.fr.report.cellElement;

import com.fr.report.FormCellElement;
import com.fr.report.web.ui.Widget;

/**
 * A form cell as it stands on one page; its widget is the form cell's own.
 */
public class FormPageExportCellElement extends PageExportCellElement implements FormCellElement {

    public FormPageExportCellElement(FormCellElement cellElement, int column, int row, int columnSpan, int rowSpan) {
        super(cellElement, column, row, columnSpan, rowSpan);
    }

    /**
     * The constructor takes a FormCellElement, so the cast holds for the cell it stored. Setting
     * the widget here changes the form cell itself.
     */
    public Widget getWidget() {
        return ((FormCellElement) cellElement).getWidget();
    }

    public void setWidget(Widget widget) {
        ((FormCellElement) cellElement).setWidget(widget);
    }
}
