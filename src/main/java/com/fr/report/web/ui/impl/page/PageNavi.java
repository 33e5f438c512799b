/*
 * Builds the page navigator as a small one-row report: an editable page number in the first cell
 * and a "/total" label in the second. Both widgets subscribe to the content panel and refresh
 * after each page load, and the editor sends the panel to the typed page when Enter is pressed.
 * The report is built fresh on each getReport call and executed with no parameters.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.base.Style;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.unit.OLDPIX;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.ResultReport;
import com.fr.report.TemplateCellElement;
import com.fr.report.WorkSheet;
import com.fr.report.core.ReportUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.script.Calculator;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.Composite;
import com.fr.report.web.ui.Label;
import com.fr.report.web.ui.ToolBarNumberEditor;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PageNavi extends Composite {
    public ResultReport getReport(Repository repository) {
        WorkSheet report = new WorkSheet();
        report.setHeader(0, null);
        report.setFooter(0, null);
        ReportSessionIDInfor sessionIDInfo = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository);
        // The width is 60 instead of 40 when the session's template holds a layer report, and
        // column 0 gets five more than that, 65 or 45.
        int width = ReportUtils.hasLayerReport4Template(sessionIDInfo.getContextBook()) ? 60 : 40;
        Style s = Style.DEFAULT_STYLE.deriveHorizontalAlignment(0);
        TemplateCellElement ce = new DefaultTemplateCellElement(0, 0, 1, 1, new Integer(0));
        ce.setWidget(new PageNumberEditor(width));
        ce.setStyle(s);
        TemplateCellElement ce1 = new DefaultTemplateCellElement(1, 0, 1, 1, new Integer(0));
        ce1.setWidget(new PageNumberLabel());
        ce1.setStyle(s);
        report.addCellElement(ce);
        report.addCellElement(ce1);
        report.setColumnWidth(0, new OLDPIX(width + 5));
        report.setColumnWidth(1, new OLDPIX(width));
        // Executes the sheet with an empty parameter map to get the result report holding both
        // widgets.
        return report.execute4Form(Collections.EMPTY_MAP, null);
    }

    public boolean equals(Object o) {
        if (o != null && o instanceof PageNavi) {
            return super.equals(o);
        }
        return false;
    }

    /**
     * Label that shows the total page count after each content panel load.
     */
    private static class PageNumberLabel extends Label {
        public Listener[] createListeners(Repository repository) {
            return new Listener[]{
                    new Listener(WebContentUtils.getContentPanel(repository), "afterload",
                            new JavaScriptImpl(onContentPanelAfterLoad(repository)), false)
            };
        }

        private String onContentPanelAfterLoad(Repository repository) {
            // With 12 pages the label reads "/12"; with a total of 0 or anything not above 0 it
            // reads just "/".
            return TemplateUtils.render("if(${CP}.reportTotalPage>0)this.setText(\"/\"+${CP}.reportTotalPage); else this.setText(\"/\");",
                    "CP", WebContentUtils.getContentPanel(repository));
        }
    }

    private static class PageNumberEditor extends ToolBarNumberEditor {
        /**
         * Same value getReport passed in and used for the column width, here applied as an inline
         * style.
         */
        private int width;

        public PageNumberEditor(int width) {
            // Whole, non-negative numbers only, since the value is a page number.
            setAllowDecimals(false);
            setAllowNegative(false);
            setEnabled(true);
            this.width = width;
        }

        public JSONObject createJSONConfig(Object data, Repository repository, Calculator cal) throws JSONException {
            return super.createJSONConfig(data, repository, cal).
                    put("style", new StringBuffer().
                            append("text-align:center;").
                            append("width:").
                            append(width).
                            toString());
        }

        public Listener[] createListeners(Repository repository) {
            List listeners = new ArrayList();
            listeners.addAll(Arrays.asList(super.createListeners(repository)));
            // Subtracting then adding 1 makes JavaScript turn the text into a number: "4" - 1 + 1
            // gives 4, where the plain string would be passed as is. Only the Enter key triggers
            // navigation.
            listeners.add(new Listener("afteredit",
                    new JavaScriptImpl(
                            TemplateUtils.render("if(e.keyCode == $.ui.keyCode.ENTER){${CP}.gotoPage(this.getValue() - 1 + 1)}",
                                    "CP", WebContentUtils.getContentPanel(repository)))));
            return (Listener[]) listeners.toArray(new Listener[listeners.size()]);
        }

        protected String onContentPanelAfterLoad(Repository repository) {
            // After each load the inherited enable/disable script runs, then the input element is
            // re-enabled and its value set to the current page, so typing stays possible on every
            // page.
            return new StringBuffer().
                    append(super.onContentPanelAfterLoad(repository)). // PageNumberEditor是ToolBarNumberEditor，所以需要enable
                            append(";this.editComp.attr('disabled', false);").
                            append(TemplateUtils.render("this.setValue((${CP}.currentPageIndex))",
                                    "CP", WebContentUtils.getContentPanel(repository))).
                            toString();
        }
    }
}
