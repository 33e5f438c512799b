/*
 * Stores a cell's widget in the optionalAttributes map under a key that each subclass supplies
 * through getWidgetAttr, and reads it back by the same key. setWidget swaps the shared
 * EM.EMPTY_ATTR for a fresh EM before putting, and restores EMPTY_ATTR once a removal leaves the
 * map empty. writeXML adds a "Widget" element after the superclass output. readXML reads both
 * "Widget" and "CellEditorDef" child tags into the same widget slot.
 */
package com.fr.report;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.EM;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.web.ui.Widget;

/**
 * 含控件属性的CellElement基类
 */
public abstract class AbstractWidgetCellElement extends AbstractCellElement implements WidgetAttrElem {

    //用于得到控件保存key
    protected abstract CellElementAttribute getWidgetAttr();

    public Widget getWidget() {
        // Returns null when nothing is stored under the subclass's widget key.
        return (Widget) optionalAttributes.get(getWidgetAttr());
    }

    /**
     * 设置兼容的控件
     * @param widget 控件
     */
    protected void setCompatibleWidget(Widget widget) {
        // By default the widget is stored unchanged through setWidget.
        setWidget(widget);
    }

    //设置控件
    public void setWidget(Widget widget) {
        // 移除Widget
        if (widget == null) {
            // A null widget means removal, and an emptied map is swapped back to the shared empty
            // instance.
            optionalAttributes.remove(getWidgetAttr());
            if (optionalAttributes.size() == 0) {
                optionalAttributes = EM.EMPTY_ATTR;
            }

            return;
        }

        // The check compares references: EMPTY_ATTR is shared, so a private EM must exist before
        // any put.
        if (optionalAttributes == EM.EMPTY_ATTR)
            optionalAttributes = new EM();

        optionalAttributes.put(getWidgetAttr(), widget);
    }

    /**
     * Writes as xml
     * @param writer xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        Widget w;
        // The element is written only when a widget exists, so cells without one add nothing to
        // the XML.
        if ((w = getWidget()) != null)
            BaseXMLUtils.writeXMLable(writer, w, "Widget");
    }

    /**
     * Reads from xml.
     * @param reader xml reader
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // readXML is invoked per child tag after the superclass has seen it, so each tag is
        // matched here by name.
        if (reader.isChildNode()) {
            String _tagName = reader.getTagName();
            //Widget和CellEditorDef两种标签都读取为控件
            if ("Widget".equals(_tagName) ||
            "CellEditorDef".equals(_tagName)) {
                setWidget(ReportXMLUtils.readWidget(reader));
            }
        }
    }
}
