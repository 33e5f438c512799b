package com.fr.report.cellElement;

import com.fr.base.Style;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.ResultCellElement;
import com.fr.web.NameJavaScriptGroup;

/**
 * A cell as it stands on one page: the cell's value, style and attributes at the page's own
 * column and row, with its spans cut to what the page holds. The cell itself is not changed.
 */
public class PageExportCellElement implements ResultCellElement {

    protected CellElement cellElement;
    private int column;
    private int row;
    private int columnSpan;
    private int rowSpan;

    public PageExportCellElement(CellElement cellElement, int column, int row, int columnSpan, int rowSpan) {
        this.cellElement = cellElement;
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    /**
     * The cell this stands for.
     */
    public CellElement getCellElement() {
        return cellElement;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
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
        throw new UnsupportedOperationException("A page cell is not read from XML.");
    }

    /**
     * Writes the cell's XML with the page's position and spans in place of the cell's own.
     */
    public void writeXML(XMLPrintWriter writer) {
        try {
            CellElement positioned = cellElement instanceof ResultCellElement
                    ? (CellElement) ((ResultCellElement) cellElement).clone(column, row, columnSpan, rowSpan)
                    : (CellElement) cellElement.clone();
            positioned.setColumn(column);
            positioned.setRow(row);
            positioned.setColumnSpan(columnSpan);
            positioned.setRowSpan(rowSpan);
            positioned.writeXML(writer);
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        PageExportCellElement cloned = (PageExportCellElement) clone();
        cloned.column = column;
        cloned.row = row;
        cloned.columnSpan = columnSpan;
        cloned.rowSpan = rowSpan;
        return cloned;
    }

    /**
     * The clone stands for the same cell.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "PageExportCellElement[" + column + "," + row + "," + columnSpan + "," + rowSpan + "]:" + getValue();
    }

    public boolean isExist() {
        return true;
    }
}
