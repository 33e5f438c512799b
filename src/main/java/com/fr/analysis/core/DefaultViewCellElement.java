/*
 * A cell value with a position and span, linked to an element box that provides its left and up
 * neighbours, and holding a lazily created list of child cells. readXML first lets the base class
 * read its part. For a BE child it then registers this cell with SynchronizedBoxRelation, keyed by
 * the row, column and idx attributes.
 */
package com.fr.analysis.core;

import com.fr.base.xml.XMLableReader;
import com.fr.report.AnalyCellElement;
import com.fr.report.core.expand.ElementBox;
import com.fr.report.core.expand.ReportElementLink;
import com.fr.report.core.expand.ExpandValueBase;
import com.fr.report.io.xml.SynchronizedBoxRelation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DefaultViewCellElement extends ExpandValueBase {

    private int row, col, rowSpan, colSpan;
    private ElementBox be = null;
    private List cellList = null;

    public DefaultViewCellElement() {
    }

    public DefaultViewCellElement(int col, int row) {
        // A single cell with a span of one column and one row and a null value.
        this(col, row, 1, 1, null);
    }

    public DefaultViewCellElement(int col, int row, int colSpan, int rowSpan, Object value) {
        this.col = col;
        this.row = row;
        this.colSpan = colSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public ElementBox getBoxElement() {
        return be;
    }

    /**
     * Delegates to the element box; setBE must have been called first, or this throws
     * NullPointerException. The same holds for getUpNE.
     */
    public ReportElementLink getLeftNE() {
        return be.getLeftNE();
    }

    public Iterator getResultBoxIterator() {
        // A plain cell yields only itself as its result.
        return Arrays.asList(new DefaultViewCellElement[]{this}).iterator();
    }

    public ReportElementLink getUpNE() {
        return be.getUpNE();
    }

    public void setBE(ElementBox be) {
        this.be = be;
    }

    public int getColumn() {
        return col;
    }

    public int getColumnSpan() {
        return colSpan;
    }

    public int getRow() {
        return row;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setColumn(int ubc) {
        this.col = ubc;
    }

    public void setColumnSpan(int cs) {
        this.colSpan = cs;
    }

    public void setRow(int lbr) {
        this.row = lbr;
    }

    public void setRowSpan(int rs) {
        this.rowSpan = rs;
    }

    public int getSonBoxCESize() {
        // Returns 0 before any child has been added, because the list is created only on the first
        // add.
        return cellList == null ? 0 : cellList.size();
    }

    public AnalyCellElement getSonBoxCE(int index) {
        // Entries are cast to AnalyCellElement, so only such instances should be added, and the
        // index must be below getSonBoxCESize.
        return (AnalyCellElement) cellList.get(index);
    }

    public void addSonBoxCE(ExpandValueBase son_ce) {
        if (cellList == null) {
            // Created lazily with room for 4 entries, so cells without children keep no list.
            cellList = new ArrayList(4);
        }
        cellList.add(son_ce);
    }

    /**
     * 从XML文件中读取数据
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // The base class reads first, so the fields it handles are filled whether or not this
        // child is BE.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("BE".equals(tagName)) {
                int row_index = reader.getAttrAsInt("row", 0);
                int col_index = reader.getAttrAsInt("col", 0);
                int be_index = reader.getAttrAsInt("idx", 0);
                // Arguments are passed row, column, then box index, each defaulting to 0 when its
                // attribute is missing.
                SynchronizedBoxRelation.putBEPar(row_index, col_index, be_index, this);
            }
        }
    }
}
