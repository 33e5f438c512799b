package com.fr.report;

import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.web.NameJavaScriptGroup;

/**
 * A cell of a sheet with its value, its style and its optional attributes: how it shows
 * (GUI attributes), its hyperlinks and how pages break at it.
 */
public interface CellElement extends Cell, XMLable {

    Object getValue();

    void setValue(Object value);

    Style getStyle();

    void setStyle(Style style);

    CellGUIAttr getCellGUIAttr();

    void setCellGUIAttr(CellGUIAttr cellGUIAttr);

    NameJavaScriptGroup getNameHyperlinkGroup();

    void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup);

    CellPageAttr getCellPageAttr();

    void setCellPageAttr(CellPageAttr cellPageAttr);

    /**
     * Redeclared public so that callers can copy a cell through this interface.
     */
    Object clone() throws CloneNotSupportedException;

    /**
     * Whether the cell is there: false for a cell deleted when filling in a report.
     */
    boolean isExist();

    /**
     * The value shown for the cell; the cell value unless the cell has a value to present instead.
     */
    default Object getShowValue() {
        return getValue();
    }
}
