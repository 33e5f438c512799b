/*
 * A box element base fixed at one row and column, with an expansion direction and the array of
 * CommonBE boxes it owns, all filled from XML. A BEA child sizes the array from its len attribute
 * and fills it in document order, and each box's index matches its slot. An ED child sets the
 * direction. LSB, USB, LPB and UPB children register this base with SynchronizedBoxRelation under
 * the column and row given in the tag, and the setters assign the inherited lead, parent and son
 * links directly.
 */
package com.fr.analysis.core;

import com.fr.base.ColumnRow;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.expand.ElementBox;
import com.fr.report.core.expand.BoxElementBase;
import com.fr.report.io.xml.SynchronizedBoxRelation;

public class CommonBEB extends BoxElementBase {

    private int col = 0; // 比较特殊的是, 得必须要有这个坐标, 不是太方便, 对随机检索不利, 只是没办法
    private int row = 0;
    /**
     * This stays 2 unless an ED element is read.
     */
    private int dir = 2; // 广度为1, 可以给个默认值
    private ElementBox[] beArray;
    
    /**
     * The parameter order is row first, then column, whereas the ColumnRow keys below are built
     * column first.
     */
    protected CommonBEB(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getColumnIndex() {
        return col;
    }

    protected int getExpandDirection() {
        return dir;
    }

    public int getRowIndex() {
        return row;
    }

    public ElementBox[] getSonBoxElement() {
        return beArray;
    }

    public void setUpLeadBEB(BoxElementBase lead) {
        upLeadBEB = lead;
    }
    public void setLeftLeadBEB(BoxElementBase lead) {
        leftLeadBEB = lead;
    }

    public void setLeftParBEB(BoxElementBase par) {
        this.leftParBEB = par;
    }

    public void setUpParBEB(BoxElementBase par) {
        this.upParBEB = par;
    }

    public void setSonBEBs(BoxElementBase[] sons) {
        this.sonBEBs = sons;
    }

    /**
     * 从XML文件中读取数据
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("BEA".equals(tagName)) {
                int len = reader.getAttrAsInt("len", 0);
                // The array length comes from len, which defaults to 0; more BE children than len
                // make the store below throw ArrayIndexOutOfBoundsException, and fewer leave
                // trailing null slots.
                beArray = new ElementBox[len];

                reader.readXMLObject(new XMLReadable() {

                    // This counter belongs to one BEA read, so each BEA element starts again at
                    // slot 0.
                    private int index = 0;

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "BE".equals(reader.getTagName())) {
                            // The box gets the slot it will occupy as its index, and the enclosing
                            // base as its owner.
                            CommonBE beb_element = new CommonBE(index, CommonBEB.this);
                            reader.readXMLObject(beb_element);
                            beArray[index] = beb_element;
                            index++;
                        }
                    }
                });
            } else if ("ED".equals(tagName)) {
                // The element text must be an integer; anything else throws NumberFormatException.
                dir = Integer.parseInt(reader.getElementValue());
            } else if ("LSB".equals(tagName)) {
                // A missing col or row attribute defaults to 0.
                SynchronizedBoxRelation.putLSB(
                        ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)), CommonBEB.this);
            } else if ("USB".equals(tagName)) {
                SynchronizedBoxRelation.putUSB(
                        ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)), CommonBEB.this);
            } else if ("LPB".equals(tagName)) {
                SynchronizedBoxRelation.putLPB(
                        ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)), CommonBEB.this);
            } else if ("UPB".equals(tagName)) {
                SynchronizedBoxRelation.putUPB(
                        ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)), CommonBEB.this);
            }
        }
    }
}
