/*
 * Holds the repeated row and column ranges and the freeze cell of an element case, and reads and
 * writes them as XML under short attribute names. readXML is called once for the element's
 * attributes and again for each child. The attribute pass sets all eight range bounds, and a
 * FreezeColumnRow child sets the freeze cell. writeXML writes into an element the caller has
 * opened and closes.
 */
package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Page attributes of an element case: the rows repeated at the top and bottom of every page, the
 * columns repeated at the left and right, and the cell at which the view freezes. A range whose
 * ends are -1 is not set.
 */
public class ReportPageAttr implements XMLable {
    /**
     * Each bound is a row or column index. The setters check nothing, so a caller that sets a From
     * must also set the matching To, and keep From no greater than To.
     */
    private int repeatHeaderRowFrom = -1;
    private int repeatHeaderRowTo = -1;
    private int repeatFooterRowFrom = -1;
    private int repeatFooterRowTo = -1;
    private int repeatHeaderColumnFrom = -1;
    private int repeatHeaderColumnTo = -1;
    private int repeatFooterColumnFrom = -1;
    private int repeatFooterColumnTo = -1;
    /**
     * null means the view does not freeze.
     */
    private ColumnRow freezeColumnRow = null;

    public ReportPageAttr() {
    }

    public int getRepeatHeaderRowFrom() {
        return repeatHeaderRowFrom;
    }

    public void setRepeatHeaderRowFrom(int repeatHeaderRowFrom) {
        this.repeatHeaderRowFrom = repeatHeaderRowFrom;
    }

    public int getRepeatHeaderRowTo() {
        return repeatHeaderRowTo;
    }

    public void setRepeatHeaderRowTo(int repeatHeaderRowTo) {
        this.repeatHeaderRowTo = repeatHeaderRowTo;
    }

    public int getRepeatFooterRowFrom() {
        return repeatFooterRowFrom;
    }

    public void setRepeatFooterRowFrom(int repeatFooterRowFrom) {
        this.repeatFooterRowFrom = repeatFooterRowFrom;
    }

    public int getRepeatFooterRowTo() {
        return repeatFooterRowTo;
    }

    public void setRepeatFooterRowTo(int repeatFooterRowTo) {
        this.repeatFooterRowTo = repeatFooterRowTo;
    }

    public int getRepeatHeaderColumnFrom() {
        return repeatHeaderColumnFrom;
    }

    public void setRepeatHeaderColumnFrom(int repeatHeaderColumnFrom) {
        this.repeatHeaderColumnFrom = repeatHeaderColumnFrom;
    }

    public int getRepeatHeaderColumnTo() {
        return repeatHeaderColumnTo;
    }

    public void setRepeatHeaderColumnTo(int repeatHeaderColumnTo) {
        this.repeatHeaderColumnTo = repeatHeaderColumnTo;
    }

    public int getRepeatFooterColumnFrom() {
        return repeatFooterColumnFrom;
    }

    public void setRepeatFooterColumnFrom(int repeatFooterColumnFrom) {
        this.repeatFooterColumnFrom = repeatFooterColumnFrom;
    }

    public int getRepeatFooterColumnTo() {
        return repeatFooterColumnTo;
    }

    public void setRepeatFooterColumnTo(int repeatFooterColumnTo) {
        this.repeatFooterColumnTo = repeatFooterColumnTo;
    }

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void setFreezeColumnRow(ColumnRow freezeColumnRow) {
        this.freezeColumnRow = freezeColumnRow;
    }

    /**
     * Reads the attributes of the ReportPageAttr element the reader stands on and its
     * FreezeColumnRow child.
     */
    public void readXML(XMLableReader reader) {
        // Each of the eight bounds is read here, so a missing attribute resets that bound to -1
        // rather than keeping its current value.
        if (reader.isAttr()) {
            this.repeatHeaderRowFrom = reader.getAttrAsInt("hrFrom", -1);
            this.repeatHeaderRowTo = reader.getAttrAsInt("hrTo", -1);
            this.repeatFooterRowFrom = reader.getAttrAsInt("frFrom", -1);
            this.repeatFooterRowTo = reader.getAttrAsInt("frTo", -1);
            this.repeatHeaderColumnFrom = reader.getAttrAsInt("hcFrom", -1);
            this.repeatHeaderColumnTo = reader.getAttrAsInt("hcTo", -1);
            this.repeatFooterColumnFrom = reader.getAttrAsInt("fcFrom", -1);
            this.repeatFooterColumnTo = reader.getAttrAsInt("fcTo", -1);
        } else if (reader.isChildNode() && "FreezeColumnRow".equals(reader.getTagName())) {
            // A FreezeColumnRow without a column or row attribute reads that part as 0. Any other
            // child is ignored.
            this.freezeColumnRow = ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0));
        }
    }

    /**
     * Writes the attributes and children into the element the caller has opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        // All eight bounds are always written, -1 included. The attribute names must match those
        // read in readXML, and the attributes must come before any child element is started.
        writer.attr("hrFrom", repeatHeaderRowFrom).attr("hrTo", repeatHeaderRowTo)
                .attr("frFrom", repeatFooterRowFrom).attr("frTo", repeatFooterRowTo)
                .attr("hcFrom", repeatHeaderColumnFrom).attr("hcTo", repeatHeaderColumnTo)
                .attr("fcFrom", repeatFooterColumnFrom).attr("fcTo", repeatFooterColumnTo);
        // The child is written only when a freeze cell is set. Reading an element without it
        // leaves the field null.
        if (freezeColumnRow != null) {
            writer.startTAG("FreezeColumnRow").attr("column", freezeColumnRow.getColumn())
                    .attr("row", freezeColumnRow.getRow()).end();
        }
    }

    /**
     * The clone is a shallow copy: the ints are copied, and both copies refer to the same
     * ColumnRow object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
