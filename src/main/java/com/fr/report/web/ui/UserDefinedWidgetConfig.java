/*
 * Holds a single widget for a cell's widget configuration, starting as a new TextEditor, and
 * toWidget returns that same instance rather than a copy. The widget is persisted as a "Widget"
 * child element and cloned together with the config. Equality depends on the widget alone.
 */
package com.fr.report.web.ui;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * 单元格内部控件配置
 */
public class UserDefinedWidgetConfig extends AbstractWidgetConfig {
    public static final String XML_TAG = "UWC"; // userDefined widgetConfig的缩写
    private Widget widget;

    public UserDefinedWidgetConfig() {
        this.setWidget(new TextEditor());
    }

    /**
     * 获取单元格内部控件的组件
     */
    public Widget getWidget() {
        return widget;
    }

    /**
     * 设置单元格内部控件的组件
     */
    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    /**
     * 根据内部组件产生对应的widget组件
     */
    public Widget toWidget() {
        return widget;
    }

    /**
     * 解析xml文件
     */
    public void readXML(XMLableReader reader) {
        // Child elements other than "Widget" are ignored. A "Widget" element replaces the default
        // TextEditor.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Widget".equals(tagName)) {
                this.widget = ReportXMLUtils.readWidget(reader);
            }
        }
    }

    /**
     * 输出xml文件
     */
    public void writeXML(XMLPrintWriter writer) {
        // A null widget writes nothing, so reading that output into a new instance leaves the
        // constructor's TextEditor in place.
        if (this.widget != null) {
            BaseXMLUtils.writeXMLable(writer, this.widget, "Widget");
        }
    }

    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException {
        UserDefinedWidgetConfig configClone = (UserDefinedWidgetConfig) super.clone();
        if (widget != null) {
            configClone.widget = (Widget) widget.clone();
        }
        return configClone;
    }

    /**
     * 判等
     */
    public boolean equals(Object obj) {
        // Compares only the widget; no state from the superclass takes part.
        if (!(obj instanceof UserDefinedWidgetConfig)) {
            return false;
        }
        UserDefinedWidgetConfig otherConfig = (UserDefinedWidgetConfig) obj;
        if (!ComparatorUtils.equals(otherConfig.widget, this.widget)) {
            return false;
        }
        return true;
    }
}
