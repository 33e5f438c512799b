/*
 * Keeps the widgets of a form in an ordered list, alongside the data held by
 * AbstractFormDataSource. Widgets are added in order, with null ones skipped, and are found by
 * index or by the first one whose name matches. createJSONConfig turns the list into a JSON object
 * of type form whose items are the widgets' own configs. Reading a Widgets node replaces the list;
 * writing puts one out only when there are widgets; clone copies each widget.
 */
package com.fr.report.form;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.AbstractFormDataSource;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * A form (.frm): its table data, its form data (what the form submits) and its widgets, found by
 * name.
 */
public class Form extends AbstractFormDataSource {

    public static final String WIDGETS_TAG = "Widgets";

    /**
     * The order is the order of adding or reading; the same widget may appear more than once.
     */
    private List widgetList = new ArrayList();

    /**
     * The path the form was read from, under the reportlets folder.
     */
    private String path;

    public Form() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void addWidget(Widget widget) {
        // Null is dropped, so every entry can be cast and called; a widget that reads as null is
        // skipped the same way.
        if (widget != null) {
            widgetList.add(widget);
        }
    }

    public int getWidgetCount() {
        return widgetList.size();
    }

    public Widget getWidget(int index) {
        // An index outside 0 to getWidgetCount() - 1 throws IndexOutOfBoundsException.
        return (Widget) widgetList.get(index);
    }

    public void removeWidget(Widget widget) {
        // Removes only the first equal entry.
        widgetList.remove(widget);
    }

    /**
     * The widget with the name, or null when the form has none of that name.
     */
    /**
     * The form as the browser builds it: type "form" with the config of each widget as its items.
     */
    public JSONObject createJSONConfig(Object value, Repository repository, Calculator calculator) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < widgetList.size(); i++) {
            // Each widget builds its config with a null value, in list order.
            items.put(((Widget) widgetList.get(i)).createJSONConfig(null, repository, calculator));
        }
        return new JSONObject().put("type", "form").put("items", items);
    }

    public Widget getWidgetByName(String widgetName) {
        // Linear scan: when names repeat, the first widget in list order wins.
        for (int i = 0; i < widgetList.size(); i++) {
            Widget widget = (Widget) widgetList.get(i);
            if (ComparatorUtils.equals(widget.getWidgetName(), widgetName)) {
                return widget;
            }
        }
        return null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && WIDGETS_TAG.equals(reader.getTagName())) {
            // Cleared first so that a read replaces the widgets instead of appending to them.
            widgetList.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Widget".equals(r.getTagName())) {
                        addWidget(ReportXMLUtils.readWidget(r));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // No Widgets tag is written for a form without widgets.
        if (!widgetList.isEmpty()) {
            writer.startTAG(WIDGETS_TAG);
            for (int i = 0; i < widgetList.size(); i++) {
                BaseXMLUtils.writeXMLable(writer, (Widget) widgetList.get(i), "Widget");
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Form cloned = (Form) super.clone();
        // A new list of cloned widgets, so changing the copy leaves the original's widgets
        // untouched.
        cloned.widgetList = new ArrayList();
        for (int i = 0; i < widgetList.size(); i++) {
            cloned.widgetList.add(((Widget) widgetList.get(i)).clone());
        }
        return cloned;
    }
}
