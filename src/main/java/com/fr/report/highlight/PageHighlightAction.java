/*
 * Sets one of four page-break flags on the cell's page attributes, chosen by type; the type
 * defaults to AFTER_ROW and is saved as the "type" attribute.
 */
package com.fr.report.highlight;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.script.Calculator;

/**
 * Breaks the page at the cell: 0 before its row, 1 after its row, 2 before its column, 3 after
 * its column.
 */
public class PageHighlightAction extends AbstractHighlightAction {
    public static final int BEFORE_ROW = 0;
    public static final int AFTER_ROW = 1;
    public static final int BEFORE_COLUMN = 2;
    public static final int AFTER_COLUMN = 3;

    /**
     * Expected to be one of the four constants; any other value sets no flag, though the cell
     * still receives a copy of its page attributes.
     */
    private int type = AFTER_ROW;

    public PageHighlightAction() {
    }

    public PageHighlightAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    protected void actionOn(CellElement cellElement, Calculator calculator) {
        CellPageAttr pageAttr = cellElement.getCellPageAttr();
        try {
            // Changes are made on a copy, so the attribute object the cell held before is left as
            // it was; a cell without one starts from a new attribute.
            pageAttr = pageAttr == null ? new CellPageAttr() : (CellPageAttr) pageAttr.clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // If copying fails, the cell's earlier flags are lost and only the flag set below
            // remains.
            pageAttr = new CellPageAttr();
        }
        if (type == BEFORE_ROW) {
            pageAttr.setPageBeforeRow(true);
        } else if (type == AFTER_ROW) {
            pageAttr.setPageAfterRow(true);
        } else if (type == BEFORE_COLUMN) {
            pageAttr.setPageBeforeColumn(true);
        } else if (type == AFTER_COLUMN) {
            pageAttr.setPageAfterColumn(true);
        }
        cellElement.setCellPageAttr(pageAttr);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isAttr()) {
            this.type = reader.getAttrAsInt("type", AFTER_ROW);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.attr("type", type);
    }
}
