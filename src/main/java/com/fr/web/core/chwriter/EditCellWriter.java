package com.fr.web.core.chwriter;

import com.fr.report.CalculatableReport;
import com.fr.report.CellElement;
import com.fr.report.WidgetAttrElem;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;

/**
 * Writes the cells of a report that is edited in the browser: a cell with a widget carries the
 * widget's config, so the browser can edit it; the values are recalculated in the report.
 */
public class EditCellWriter extends CellHtmlWriter {

    /**
     * The report is kept only for callers through getReport.
     */
    protected CalculatableReport report;

    public EditCellWriter(Repository repository, int reportIndex, CalculatableReport report) {
        super(repository, reportIndex);
        this.report = report;
    }

    public CalculatableReport getReport() {
        return report;
    }

    /**
     * Only a cell carrying widget attributes can have a widget. Its config is written without a
     * form name, by the base processWidget.
     */
    protected Widget getWidgetOfCell(CellElement cell) {
        if (cell instanceof WidgetAttrElem) {
            return ((WidgetAttrElem) cell).getWidget();
        }
        return null;
    }
}
