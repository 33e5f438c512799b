/*
 * An element box that knows its owning box base, its position index within it, its left and up
 * neighbour cells and the cells it produced. Neighbours are filled through setLeft and setUp.
 * readXML does not set them itself: for each LN or UN child it registers this box with
 * SynchronizedBoxRelation under the column and row read from the tag.
 */
package com.fr.analysis.core;

import com.fr.base.ColumnRow;
import com.fr.base.xml.XMLableReader;
import com.fr.report.AnalyCellElement;
import com.fr.report.core.expand.ElementBox;
import com.fr.report.core.expand.ReportElementLink;
import com.fr.report.core.expand.BoxElementBase;
import com.fr.report.io.xml.SynchronizedBoxRelation;

import java.util.Arrays;
import java.util.Iterator;

public class CommonBE extends ElementBox {

    private BoxElementBase beb; // 该BoxElement所属的BoxElementBase
    private AnalyCellElement[] son_ces = null;
    private AnalyCellElement left;
    private AnalyCellElement up;
    /**
     * Assigned by the creator; CommonBEB passes the position at which the box is stored in its
     * array.
     */
    private int beIndex; // 在Band中的索引
    public void setLeft(AnalyCellElement l) {
        left = l;
    }

    public void setUp(AnalyCellElement u) {
        up = u;
    }

    /**
     * Called by CommonBEB while it reads its boxes, with the box's array index and the base that
     * owns it.
     */
    protected CommonBE(int be_index, BoxElementBase b) {
        beIndex = be_index;
        beb = b;
    }

    public BoxElementBase getBEB() {
        return beb;
    }

    public ReportElementLink getLeftNE() {
        return left;
    }

    public void setResultBox(AnalyCellElement[] son_ces) {
        this.son_ces = son_ces;
    }

    public ReportElementLink getUpNE() {
        return up;
    }

    /**
     * 从XML文件中读取数据
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("LN".equals(tagName)) {
                // A missing col or row attribute defaults to 0, so the key falls back to column 0
                // and row 0.
                SynchronizedBoxRelation.putLeftPar(ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)), this);
            } else if ("UN".equals(tagName)) {
                SynchronizedBoxRelation.putUpPar(ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)), this);
            }
        }
    }

    protected int getBEIndex() {
        return beIndex;
    }

    public Iterator getResultBoxIterator() {
        // With no result cells set, this returns an iterator over an empty array rather than
        // failing.
        return Arrays.asList(son_ces == null ? new AnalyCellElement[0]: son_ces).iterator();
    }

    public int getResultBoxSize() {
        return son_ces == null ? 0 : son_ces.length;
    }
}
