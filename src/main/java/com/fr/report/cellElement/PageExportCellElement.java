package com.fr.report.cellElement;

import com.fr.base.Style;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.CellPlace;
import com.fr.report.PlacedCellElement;
import com.fr.report.ResultCellElement;
import com.fr.web.NameJavaScriptGroup;

/**
 * A cell as it stands on one page: the cell's value, style and attributes at the page's own
 * column and row, with its spans cut to what the page holds. The cell itself is not changed.
 */
public class PageExportCellElement implements PlacedCellElement {

    /**
     * The cell is shared, not copied. Every setter below writes through to it, so changes show
     * wherever the cell is used. Only the place belongs to the page.
     */
    protected CellElement cellElement;
    private CellPlace place;

    public PageExportCellElement(CellElement cellElement, int column, int row, int columnSpan, int rowSpan) {
        this.cellElement = cellElement;
        this.place = new CellPlace(column, row, columnSpan, rowSpan);
    }

    /**
     * The cell this stands for.
     */
    public CellElement getCellElement() {
        return cellElement;
    }

    public CellPlace getCellPlace() {
        return place;
    }

    public void setCellPlace(CellPlace place) {
        // Replaces the page place only. The cell keeps its own column and row.
        this.place = place;
    }

    public Object getValue() {
        return cellElement.getValue();
    }

    public void setValue(Object value) {
        cellElement.setValue(value);
    }

    public Style getStyle() {
        return cellElement.getStyle();
    }

    public void setStyle(Style style) {
        cellElement.setStyle(style);
    }

    public CellGUIAttr getCellGUIAttr() {
        return cellElement.getCellGUIAttr();
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        cellElement.setCellGUIAttr(cellGUIAttr);
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return cellElement.getNameHyperlinkGroup();
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        cellElement.setNameHyperlinkGroup(nameHyperlinkGroup);
    }

    public CellPageAttr getCellPageAttr() {
        return cellElement.getCellPageAttr();
    }

    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        cellElement.setCellPageAttr(cellPageAttr);
    }

    /**
     * Read only: a page cell is made from its cell, not read.
     */
    public void readXML(XMLableReader reader) {
        // Always throws.
        throw new UnsupportedOperationException("A page cell is not read from XML.");
    }

    /**
     * Writes the cell's XML with the page's position and spans in place of the cell's own.
     */
    public void writeXML(XMLPrintWriter writer) {
        try {
            // A result cell is cloned through its positioned clone, and any other cell through a
            // plain clone. Writing from a clone leaves the cell's own position and spans
            // unchanged.
            CellElement positioned = cellElement instanceof ResultCellElement
                    ? (CellElement) ((ResultCellElement) cellElement).clone(getColumn(), getRow(), getColumnSpan(), getRowSpan())
                    : (CellElement) cellElement.clone();
            // Set in both branches, so the written position is always the page's.
            positioned.setColumn(getColumn());
            positioned.setRow(getRow());
            positioned.setColumnSpan(getColumnSpan());
            positioned.setRowSpan(getRowSpan());
            positioned.writeXML(writer);
        } catch (CloneNotSupportedException e) {
            // The checked exception is turned into an unchecked one, because writeXML does not
            // declare it.
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * The clone stands for the same cell.
     */
    public Object clone() throws CloneNotSupportedException {
        // Shallow: the clone shares the cell and the place object with this one.
        return super.clone();
    }

    public String toString() {
        // For example, column 2, row 5, spans 1 and 1 and the value 10 give
        // "PageExportCellElement[2,5,1,1]:10".
        return "PageExportCellElement[" + getColumn() + "," + getRow() + "," + getColumnSpan() + "," + getRowSpan() + "]:" + getValue();
    }

    public boolean isExist() {
        // Always true. A page cell has no deleted state.
        return true;
    }
}
