/*
 * Processes the JavaScript formulas attached to report elements through WebUtils, with the
 * element's value pushed as the calculator's current-value namespace while they run and removed
 * afterwards. Float elements use whatever ColumnRow attribute the calculator already holds, while
 * dealCellScripts first sets that attribute to the cell's own position and leaves it set. For
 * cells it can also process widget listener actions and evaluate the dependency expressions
 * declared by field editors.
 */
package com.fr.report.core.expand;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.ResultElementCase;
import com.fr.report.WidgetAttrElem;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;
import com.fr.report.web.ui.FieldEditor;
import com.fr.report.web.ui.Widget;
import com.fr.web.JavaScript;
import com.fr.web.NameJavaScriptGroup;
import com.fr.web.core.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility class of expand algorithm implementations.
 *
 */
public final class ElementScriptUtils {

    /**
     * 分析悬浮元素的脚本.
     *
     * @param result result.
     * @param c calculator.
     */
    public static void dealFloatElementScripts(ResultElementCase result, Calculator c) {
        Iterator floatIt = result.floatIterator();
        while (floatIt.hasNext()) {
            FloatElement element = (FloatElement) floatIt.next();
            CurrentValueNameSpace ns = new CurrentValueNameSpace(element.getValue());

            // Each element gets its own namespace, removed before the next element is handled, so
            // one element's value is not visible while the next one's scripts run.
            c.pushNameSpace(ns);
            if (element.getNameHyperlinkGroup() != null) {
                NameJavaScriptGroup nhg = element.getNameHyperlinkGroup();
                for (int i = 0; i < nhg.size(); i++) {
                    JavaScript javaScript = nhg.getNameHyperlink(i).getJavaScript();
                    if (javaScript == null) {
                        continue;
                    }
                    WebUtils.dealJavaScriptFormula(javaScript, c, (ColumnRow)c.getAttribute(ColumnRow.class));
                }
            }
            c.removeNameSpace(ns);
        }
    }

    /**
     * 分析单元格的脚本.
     *
     * @param element     element.
     * @param c           calculator.
     * @param isImage     whether the element's widget is handled
     * @param withoutEdit whether listeners of editor widgets are handled too
     */
    public static void dealCellScripts(CellElement element, Calculator c, boolean isImage, boolean withoutEdit) {
        ColumnRow cur = ColumnRow.valueOf(element.getColumn(), element.getRow());
        // The position is stored before any script is processed so every formula below sees this
        // cell as its location; it is not reset on return.
        c.setAttribute(ColumnRow.class, cur);

        CurrentValueNameSpace ns = new CurrentValueNameSpace(element.getValue());

        c.pushNameSpace(ns);
        if (element.getNameHyperlinkGroup() != null) {
            NameJavaScriptGroup nhg = element.getNameHyperlinkGroup();
            for (int i = 0; i < nhg.size(); i++) {
                JavaScript javaScript = nhg.getNameHyperlink(i).getJavaScript();
                if (javaScript == null) {
                    continue;
                }
                WebUtils.dealJavaScriptFormula(javaScript, c, (ColumnRow)c.getAttribute(ColumnRow.class));
            }
        }
        Widget w;
        // Widgets are handled only when isImage is true, and then element must be a WidgetAttrElem
        // or the cast fails.
        if (isImage && (w = ((WidgetAttrElem)element).getWidget()) != null) {
            // Listeners of editor widgets are skipped unless withoutEdit is true; listeners
            // without an action are ignored.
            if ((withoutEdit || !w.isEditor()) && w.getListenerSize() > 0) {
                for (int i = 0, len = w.getListenerSize(); i < len; i++) {
                    JavaScript action = w.getListener(i).getAction();
                    if (action == null) {
                        continue;
                    } else {
                        WebUtils.dealJavaScriptFormula(action, c,
                                (ColumnRow)c.getAttribute(ColumnRow.class));
                    }
                }
            }
            if (w instanceof FieldEditor) {
                FieldEditor fw = (FieldEditor)w;
                String[] dependence = fw.dependence(c);
                // Each declared dependency is evaluated at this cell; one leading $ is stripped
                // for evaluation but kept in the key, so $city is evaluated as city and stored
                // under $city.
                if (dependence != null && dependence.length > 0) {
                    Map declaredDependence = new HashMap();
                    for (int i = 0; i < dependence.length; i++) {
                        declaredDependence.put(dependence[i], c.exStatement(ColumnRow.valueOf(element.getColumn(),
                                element.getRow()),
                                dependence[i].startsWith("$") ? dependence[i].substring(1) : dependence[i]));
                    }
                    // The editor's map is replaced only when at least one dependency is declared.
                    fw.setDepandenceMap(declaredDependence);
                }
            }
        }
        c.removeNameSpace(ns);
    }
}
