package com.fr.web.core.chwriter;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.CellElement;
import com.fr.report.WidgetAttrElem;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;

/**
 * Writes the cells of a form (a parameter pane, a form sheet, a composite widget): each cell
 * with a widget carries the widget's config. A named form ("parameter") puts its name into the
 * configs, so the browser knows which form a widget belongs to.
 */
public class FormCellWriter extends CellHtmlWriter {

    private String formName;

    public FormCellWriter(Repository repository, int reportIndex) {
        // Without a form name no "formName" entry is put into the configs.
        this(repository, reportIndex, null);
    }

    public FormCellWriter(Repository repository, int reportIndex, String formName) {
        super(repository, reportIndex);
        this.formName = formName;
    }

    public String getFormName() {
        return formName;
    }

    protected Widget getWidgetOfCell(CellElement cell) {
        if (cell instanceof WidgetAttrElem) {
            return ((WidgetAttrElem) cell).getWidget();
        }
        return null;
    }

    protected void processWidget(CellElement cell, Widget widget, Object value, ColumnRow columnRow, Calculator c) {
        try {
            JSONObject extra = null;
            // A blank name leaves extra null, so widget2Config adds nothing.
            if (StringUtils.isNotBlank(formName)) {
                extra = new JSONObject().put("formName", formName);
            }
            String config = widget2Config(widget, value, columnRow, cell, reportIndex, extra, c);
            // This is written the same way as in the base class: "editor" for an editor, "widget"
            // otherwise.
            resTag.attr(widget.isEditor() ? "editor" : "widget", config);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * A widget shows the value itself, so its cell writes no text.
     */
    protected Object getDisplayValue(CellElement cell, Object value) {
        // A null display value makes writeContent return at once. Only the widget config then
        // shows the value.
        return getWidgetOfCell(cell) == null ? value : null;
    }
}
