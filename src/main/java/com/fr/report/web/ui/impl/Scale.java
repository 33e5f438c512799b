/*
 * Builds a small zoom control as a one-row form report, with a shrink button, a read-only
 * percentage editor and an enlarge button. getReport places the three widgets in cells and
 * executes the sheet as a form. The buttons send '-' or '+' to the content panel's scale script.
 * The editor listens for the panel's zoomchanged event, and after the content loads it reapplies
 * the current scale and shows it as a percentage.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.Style;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.unit.OLDPIX;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.ResultReport;
import com.fr.report.TemplateCellElement;
import com.fr.report.WorkSheet;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.script.Calculator;
import com.fr.report.web.event.ActionUtils;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.Composite;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.ToolBarTextEditor;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Scale extends Composite {

    /**
     * Each call builds and executes a new worksheet, so no sheet state is shared between requests.
     */
    public ResultReport getReport(Repository repository) {
        WorkSheet wsheet = new WorkSheet();
        /*去除报表块的页眉页脚 */
        wsheet.setHeader(0, null);
        wsheet.setFooter(0, null);

        Style style = Style.DEFAULT_STYLE.deriveHorizontalAlignment(0);
        // The first constructor argument differs across the three cells (1 here, 0 and 2 below)
        // and matches the column indices sized further down. That puts the editor between the two
        // buttons, whatever order the cells are added in.
        TemplateCellElement textEditor = new DefaultTemplateCellElement(1, 0, 1, 1, new Integer(0));

        textEditor.setWidget(new ScaleEditor());
        textEditor.setStyle(style);

        TemplateCellElement narrower = new DefaultTemplateCellElement(0, 0, 1, 1, new Integer(0));

        narrower.setWidget(new ScaleButton(ScaleButton.Narrow, ScaleButton.Narrow));
        narrower.setStyle(style);

        TemplateCellElement enlarger = new DefaultTemplateCellElement(2, 0, 1, 1, new Integer(0));

        enlarger.setWidget(new ScaleButton(ScaleButton.Enlarger, ScaleButton.Enlarger));
        enlarger.setStyle(style);

        wsheet.addCellElement(textEditor);
        wsheet.addCellElement(narrower);
        wsheet.addCellElement(enlarger);
        // The buttons' columns get 20 each and the editor's middle column gets 45, so the
        // percentage text has room.
        wsheet.setColumnWidth(0, new OLDPIX(20f));
        wsheet.setColumnWidth(1, new OLDPIX(45f));
        wsheet.setColumnWidth(2, new OLDPIX(20f));

        // Executes with an empty parameter map and a null second argument, producing the result
        // report that holds the control.
        return wsheet.execute4Form(Collections.EMPTY_MAP, null);
    }


    /**
     * Shows the zoom level as text, updated only by scripts.
     */
    private static class ScaleEditor extends ToolBarTextEditor {

        private ScaleEditor() {
            // Disabled at creation, so users cannot type a scale, and the value changes only
            // through the zoom buttons and panel events.
            super.setEnabled(false);
        }

        /**
         * Create listeners.
         *
         * @param repository The repository.
         *
         * @return The listeners
         */
        public Listener[] createListeners(Repository repository) {
            List<Listener> list = new ArrayList<Listener>();

            // Keeps the inherited listeners and appends a zoomchanged listener on the content
            // panel. That way each zoom, from either button, rewrites the editor's value.
            list.addAll(Arrays.asList(super.createListeners(repository)));
            list.add(new Listener(WebContentUtils.getContentPanel(repository), "zoomchanged", new JavaScriptImpl(
                    updateEditorPercentageValue(repository))));
            return (Listener[]) list.toArray(new Listener[list.size()]);
        }

        /**
         * Create JSONConfig.
         *
         * @param support    The source object.
         * @param repository The repository.
         * @param cal        The calculator.
         *
         * @return The JSON config
         */
        public JSONObject createJSONConfig(Object support, Repository repository, Calculator cal) throws JSONException {
            // Adds a centering and width style to the JSON config from the superclass.
            return super.createJSONConfig(support, repository, cal).put("style", "text-align:center;width:40");
        }

        protected String updateEditorPercentageValue(Repository repository) {
            // The ${CP} placeholder is replaced by the content panel expression, giving a script
            // that sets the editor to the panel's current scale as a percentage.
            String tplTemp = "this.setValue(FR.number2Percentage(${CP}.scale()));";

            return TemplateUtils.render(tplTemp, "CP", WebContentUtils.getContentPanel(repository));
        }

        /**
         * 当报表块内容加载完成之后
         *
         * @param repository 资源库
         * @return 报表块内容加载完成后 执行的代码
         */
        @Override
        protected String onContentPanelAfterLoad(Repository repository) {
            StringBuffer sb = new StringBuffer();

            // Order matters. The disable action comes first, then the panel's current scale is
            // reapplied, and only after that is the editor text read from that scale.
            sb.append(ActionUtils.getDisableAction());
            // Calling scale with the panel's own current scale reapplies the existing zoom to the
            // newly loaded content without changing it.
            sb.append(TemplateUtils.render("${CP}.scale(${CP}.scale());", "CP", WebContentUtils.getContentPanel(repository)));
            sb.append(updateEditorPercentageValue(repository));

            return sb.toString();

        }
    }


    /**
     * Zoom step button, whose label and scale argument are both "-" or "+".
     */
    private static class ScaleButton extends ToolBarButton {
        public static final String Narrow = "-";
        public static final String Enlarger = "+";

        /**
         * The Enlarger default is always replaced by the constructor's type.
         */
        private String type = Enlarger;

        public ScaleButton(String text, String _type) {
            super(text);
            this.type = _type;
        }

        protected JavaScriptImpl clickAction(Repository repository) {
            // Builds a script such as <contentPanel>.scale('-') for the narrow button, with the
            // type quoted as a JavaScript string.
            return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".scale('" + type + "')");
        }
    }
}
