/*
 * Holds the ordered widgets of a toolbar and carries them into the page config, the XML and
 * copies. createJSONConfig takes the toolbar's own config from Widget and adds an items array with
 * one entry per widget, in list order. readXML empties the list when the element's attributes are
 * read and then appends each Widget child, so a read replaces the widgets rather than merging with
 * them; writeXML writes the same children back in order. clone gives the copy its own list of
 * cloned widgets.
 */
package com.fr.report.web.ui;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of toolbar widgets (buttons, menus, page navigation), in order.
 */
public class ToolBar extends Widget {

    /**
     * Holds no null entries, because addWidget drops null and the array constructor goes through
     * addWidget.
     */
    private List widgetList = new ArrayList();

    public ToolBar() {
    }

    public ToolBar(Widget[] widgets) {
        // A null array gives an empty toolbar, and null entries in the array are skipped.
        for (int i = 0; widgets != null && i < widgets.length; i++) {
            addWidget(widgets[i]);
        }
    }

    public String getXType() {
        return "toolbar";
    }

    public boolean isEditor() {
        return false;
    }

    public String[] supportedEvents() {
        return new String[0];
    }

    public int getWidgetSize() {
        return widgetList.size();
    }

    public Widget getWidget(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getWidgetSize() - 1, as
        // removeWidget does.
        return (Widget) widgetList.get(index);
    }

    public void addWidget(Widget widget) {
        if (widget != null) {
            widgetList.add(widget);
        }
    }

    public void removeWidget(int index) {
        widgetList.remove(index);
    }

    public void clearWidgets() {
        widgetList.clear();
    }

    /**
     * The toolbar with one item per widget, each configured for the page the repository writes.
     */
    public JSONObject createJSONConfig(Object value, Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(value, repository, calculator);
        JSONArray items = new JSONArray();
        for (int i = 0; i < widgetList.size(); i++) {
            // Each child is configured with null as its value, not with the value passed to the
            // toolbar.
            items.put(getWidget(i).createJSONConfig(null, repository, calculator));
        }
        jo.put("items", items);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The attributes are read before the child nodes, so clearing here drops widgets from the
        // constructor or an earlier read before the Widget children are appended.
        if (reader.isAttr()) {
            widgetList.clear();
        }
        if (reader.isChildNode() && "Widget".equals(reader.getTagName())) {
            XMLable widget = BaseXMLUtils.readXMLable(reader);
            // A child that reads as null or as another kind of XMLable is skipped.
            if (widget instanceof Widget) {
                addWidget((Widget) widget);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < widgetList.size(); i++) {
            BaseXMLUtils.writeXMLable(writer, getWidget(i), "Widget");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBar cloned = (ToolBar) super.clone();
        // A new list of cloned widgets, so that adding, removing or changing widgets in the copy
        // leaves the original's widgets alone.
        cloned.widgetList = new ArrayList();
        for (int i = 0; i < widgetList.size(); i++) {
            cloned.widgetList.add(getWidget(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof ToolBar && super.equals(obj)
                && ComparatorUtils.equals(((ToolBar) obj).widgetList, widgetList);
    }
}
