package com.fr.report.web.ui.impl.write;

import com.fr.base.ColumnRow;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.ui.Button;

/**
 * A button in a cell of a write report that works on a row: the expansion of its fix cell, the
 * cell next to the button's own result cell.
 */
public abstract class FixCellButton extends Button {

    /**
     * The template cell the button works on; null when it is not set.
     */
    private ColumnRow fixCell;

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The base button reads its own nodes first; here only a FixCell child is taken, and any
        // other child is left alone.
        if (reader.isChildNode() && "FixCell".equals(reader.getTagName())) {
            String content = reader.getElementValue();
            // A FixCell tag with no text leaves the fix cell as it was, which is null on a new
            // button.
            if (content != null) {
                setFixCell(ColumnRow.valueOf(content));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // An unset fix cell writes no tag, and readXML reads that back as null.
        if (fixCell != null) {
            writer.startTAG("FixCell").textNode(fixCell.toString()).end();
        }
    }
}
