/*
 * Stands in for a widget registered by name with WidgetManager. It keeps only that name plus the
 * inherited widget name, disabled and invisible flags, and builds the real widget when asked. Each
 * delegating call (xtype, editor flag, widget name, JSON config, listeners) goes through
 * createWidget. createWidget clones the named config, turns it into a widget and copies the local
 * flags onto it. Only the name is persisted, in a Name XML element.
 */
package com.fr.report.web.ui;

import com.fr.base.FCloneable;
import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.report.web.event.Listener;
import com.fr.web.Repository;

/**
 * 调用一个Widget
 */
public class NameWidget extends Widget implements XMLable {
    private String name;

    /**
     * Holds the widget most recently built by createWidget. It is replaced on every delegating
     * call and excluded from serialization.
     */
    private transient Widget _widget;

    public NameWidget() {
    }

    public NameWidget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private Widget createWidget() {
        WidgetManager manager = WidgetManager.getInstance();
        try {
            // Any failure, including an unknown name, is rethrown unchecked, so every delegating
            // method below can throw at runtime.
            _widget = getClonedWidgetConfig(manager, this.name).toWidget();
            copyProperty(_widget);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return _widget;
    }

    /**
     * 根据名称取得WidgetConfig的clone
     */
    public static WidgetConfig getClonedWidgetConfig(WidgetManager manager, String name) throws Exception {
        FCloneable config = manager.getWidgetConfig(name);
        // The widget type is set before clone(), so the returned copy carries it. A null config
        // fails instanceof and is then reported by the check below.
        if (config instanceof CustomWidgetConfig) {
            ((CustomWidgetConfig) config).setWidgetType(name);
        }

        if (config == null) {
            throw new Exception("No such widget with name \"" + name + "\".");
        }
        return (WidgetConfig) config.clone();
    }

    private void copyProperty(Widget widget) {
        // The local settings override the configured widget's own. The stored flags are inverted
        // because the widget setters take enabled and visible.
        widget.setWidgetName(this.widgetName);
        widget.setEnabled(!disabled);
        widget.setVisible(!invisible);
    }

    public boolean equals(Object obj) {
        // Equality depends only on the referenced name, not on the inherited flags.
        return obj instanceof NameWidget && this.name.equals(((NameWidget) obj).name);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getXType() {
        return createWidget().getXType();
    }

    public boolean isEditor() {
        return createWidget().isEditor();
    }

    public String getWidgetName() {
        // The result comes from the freshly built widget, whose name copyProperty has just set
        // from this.widgetName.
        return createWidget().getWidgetName();
    }

    public String[] supportedEvents() {
        return new String[0];
    }

    public JSONObject createJSONConfig(Object model, Repository repository, Calculator ca) throws JSONException {
        return createWidget().createJSONConfig(model, repository, ca);
    }


    public Listener[] createListeners(Repository repository) {
        return createWidget().createListeners(repository);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Name".equals(tagName)) {
                String temp = reader.getElementValue();
                // A Name element without text leaves the current name unchanged.
                if (temp != null) {
                    this.name = temp;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Name").textNode(this.name).end();
    }

    public String toString() {
        return "Widget[" + this.name + "]";
    }
}
