/*
 * Holds the state shared by the cells of an analysis result and reads and writes part of it as
 * XML. The getters fill gaps: a missing present value falls back to the value, and a missing style
 * falls back to Style.DEFAULT_STYLE. writeXML puts out position, spans, filter state, value,
 * present value, a non-default style and the GUI attribute, and leaves out spans of 1 and a filter
 * state of 0. readXML takes those same defaults back. Widget, hyperlinks, page attribute,
 * highlight and present are not written here.
 */
package com.fr.report.core.expand;

import com.fr.base.Style;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.AnalyCellElement;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Present;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.web.ui.Widget;
import com.fr.web.NameJavaScriptGroup;

/**
 * Base of the cells of an analysis result: the value a cell was expanded to, what it shows, its
 * style and attributes, and its filter state. Position, box and links are kept by the subclass.
 */
public abstract class ExpandValueBase implements AnalyCellElement {

    /**
     * The value the cell expanded to; it is written as an object child and read back from one.
     */
    protected Object value;
    /**
     * Null means the cell shows its value, because getPresentValue falls back to it.
     */
    protected Object presentValue;
    /**
     * Null stands for the default style: getStyle then returns Style.DEFAULT_STYLE, and writeXML
     * writes no style.
     */
    protected Style style;
    protected CellGUIAttr cellGUIAttr;
    protected NameJavaScriptGroup nameHyperlinkGroup;
    protected CellPageAttr cellPageAttr;
    protected Widget widget;
    protected HighlightGroup highlightGroup;
    protected Present present;
    /**
     * The filter state of the cell: 0 shown; other values mark it filtered out.
     */
    protected int flState = 0;
    protected boolean selfFilter = false;

    /**
     * Registers a cell expanded under this one.
     */
    public abstract void addSonBoxCE(ExpandValueBase sonCE);

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * What the cell shows: the present value when one was made, otherwise the value.
     */
    public Object getPresentValue() {
        // For example, value 5 with no present value shows 5, while a present value "five" shows
        // "five".
        return presentValue == null ? value : presentValue;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    public Style getStyle() {
        // Never null, so callers can read style attributes without a check.
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public CellGUIAttr getCellGUIAttr() {
        return cellGUIAttr;
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        this.cellGUIAttr = cellGUIAttr;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }

    public CellPageAttr getCellPageAttr() {
        return cellPageAttr;
    }

    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        this.cellPageAttr = cellPageAttr;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    public HighlightGroup getHighlightGroup() {
        return highlightGroup;
    }

    public void setHighlightGroup(HighlightGroup highlightGroup) {
        this.highlightGroup = highlightGroup;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public int getFlState() {
        return flState;
    }

    public void setFlState(int flState) {
        this.flState = flState;
    }

    public boolean isSelfFilter() {
        return selfFilter;
    }

    public void setSelfFilter(boolean selfFilter) {
        this.selfFilter = selfFilter;
    }

    /**
     * Reads the position attributes (c, r, cs, rs, s) and the value, present value and style
     * children of the cell element being read.
     */
    public void readXML(XMLableReader reader) {
        // Attribute pass: the defaults c 0, r 0, cs 1, rs 1 and fl 0 match the values writeXML
        // leaves out.
        if (reader.isAttr()) {
            setColumn(reader.getAttrAsInt("c", 0));
            setRow(reader.getAttrAsInt("r", 0));
            setColumnSpan(reader.getAttrAsInt("cs", 1));
            setRowSpan(reader.getAttrAsInt("rs", 1));
            flState = reader.getAttrAsInt("fl", 0);
            // -1 means no index was given, and the style is then left as it was.
            int styleIndex = reader.getAttrAsInt("s", -1);
            if (styleIndex >= 0) {
                // The index is looked up in the style list shared through SynchronizedStyleList.
                setStyle(SynchronizedStyleList.getSynchronizedStyleList().getStyle(styleIndex));
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (BaseXMLUtils.OBJECT_TAG.equals(tagName)) {
                value = BaseXMLUtils.readObject(reader);
            } else if ("PV".equals(tagName)) {
                // A one-element array lets the anonymous reader hand the object back; if the PV
                // node has no object child, the present value becomes null.
                final Object[] holder = new Object[1];
                reader.readXMLObject(new com.fr.base.xml.XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode() && BaseXMLUtils.OBJECT_TAG.equals(r.getTagName())) {
                            holder[0] = BaseXMLUtils.readObject(r);
                        }
                    }
                });
                presentValue = holder[0];
            } else if ("Style".equals(tagName)) {
                // A full style child replaces any style already set from an index.
                setStyle(BaseXMLUtils.readFullStyle(reader));
            } else if (CellGUIAttr.XML_TAG.equals(tagName)) {
                // A fresh attribute object is filled by the reader and then replaces the old one.
                CellGUIAttr attr = new CellGUIAttr();
                reader.readXMLObject(attr);
                cellGUIAttr = attr;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Column and row are always written, even when they are 0.
        writer.attr("c", getColumn()).attr("r", getRow());
        if (getColumnSpan() != 1) {
            writer.attr("cs", getColumnSpan());
        }
        if (getRowSpan() != 1) {
            writer.attr("rs", getRowSpan());
        }
        if (flState != 0) {
            writer.attr("fl", flState);
        }
        // A null value writes no object child, so reading leaves the value field as it was.
        if (value != null) {
            BaseXMLUtils.writeObject(writer, value);
        }
        if (presentValue != null) {
            writer.startTAG("PV");
            BaseXMLUtils.writeObject(writer, presentValue);
            writer.end();
        }
        // The default style is left out, since getStyle gives it back for a null style after
        // reading.
        if (style != null && style != Style.DEFAULT_STYLE) {
            BaseXMLUtils.writeStyle(writer, style);
        }
        if (cellGUIAttr != null) {
            cellGUIAttr.writeXML(writer);
        }
    }

    /**
     * Object.clone gives a shallow copy: value, style and attribute objects are shared with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isExist() {
        // Every cell of this kind counts as existing.
        return true;
    }

    /**
     * A copy of the cell moved to the position and spans.
     */
    public Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        // The copy is moved and resized; the original keeps its position and spans.
        ExpandValueBase cell = (ExpandValueBase) clone();
        cell.setColumn(column);
        cell.setRow(row);
        cell.setColumnSpan(columnSpan);
        cell.setRowSpan(rowSpan);
        return cell;
    }
}
