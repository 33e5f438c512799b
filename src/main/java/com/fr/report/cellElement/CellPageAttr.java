/*
 * Packs six per-cell pagination switches into the bits of one byte. Four bits work in reverse, so
 * a set NOT_PAGE_* bit means no page break. REPEAT and CAN_BREAK_ON_PAGINATE are set when enabled.
 * The default, with all six bits set, therefore means no forced breaks, repeat on and breaking
 * allowed. writeXML emits only switches that differ from that default, and readXML applies only
 * the attributes present.
 */
package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

public class CellPageAttr implements XMLable {

    private static final long serialVersionUID = 1L;
    /**
     * A single shared instance created with the default bits.
     */
    public static CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();
    private static final int NOT_PAGE_AFTER_COL = 1;
    private static final int NOT_PAGE_AFTER_ROW = 2;
    private static final int NOT_PAGE_BEFORE_COL = 4;
    private static final int NOT_PAGE_BEFORE_ROW = 8;
    private static final int REPEAT = 16;
    private static final int CAN_BREAK_ON_PAGINATE = 32;

    /**
     * Bit 1 is page after column, 2 after row, 4 before column, 8 before row, 16 repeat and 32
     * break on paginate. The default 1|2|4|8|16|32 is 63, which fits in a signed byte.
     */
    private byte value;

    public CellPageAttr() {
        this.value = (byte) (NOT_PAGE_AFTER_COL | NOT_PAGE_AFTER_ROW | NOT_PAGE_BEFORE_COL | NOT_PAGE_BEFORE_ROW
                | REPEAT | CAN_BREAK_ON_PAGINATE);
    }

    public boolean isPageAfterColumn() {
        return (value & NOT_PAGE_AFTER_COL) == 0;
    }

    /**
     * Setting true clears the reversed bit. From 63, setPageAfterColumn(true) gives 63 & ~1 = 62,
     * and isPageAfterColumn then finds bit 1 clear and returns true.
     */
    public void setPageAfterColumn(boolean pageAfter) {
        if (pageAfter) {
            value &= ~NOT_PAGE_AFTER_COL;
        } else {
            value |= NOT_PAGE_AFTER_COL;
        }
    }

    public boolean isPageAfterRow() {
        return (value & NOT_PAGE_AFTER_ROW) == 0;
    }

    public void setPageAfterRow(boolean pageAfter) {
        if (pageAfter) {
            value &= ~NOT_PAGE_AFTER_ROW;
        } else {
            value |= NOT_PAGE_AFTER_ROW;
        }
    }

    public boolean isPageBeforeColumn() {
        return (value & NOT_PAGE_BEFORE_COL) == 0;
    }

    public void setPageBeforeColumn(boolean pageBefore) {
        if (pageBefore) {
            value &= ~NOT_PAGE_BEFORE_COL;
        } else {
            value |= NOT_PAGE_BEFORE_COL;
        }
    }

    public boolean isPageBeforeRow() {
        return (value & NOT_PAGE_BEFORE_ROW) == 0;
    }

    public void setPageBeforeRow(boolean pageBefore) {
        if (pageBefore) {
            value &= ~NOT_PAGE_BEFORE_ROW;
        } else {
            value |= NOT_PAGE_BEFORE_ROW;
        }
    }

    public boolean isRepeat() {
        return (value & REPEAT) != 0;
    }

    /**
     * REPEAT works the normal way round, so true sets the bit. For example, setRepeat(false) on 63
     * gives 47.
     */
    public void setRepeat(boolean repeat) {
        if (repeat) {
            value |= REPEAT;
        } else {
            value &= ~REPEAT;
        }
    }

    public boolean isCanBreakOnPaginate() {
        return (value & CAN_BREAK_ON_PAGINATE) != 0;
    }

    public void setCanBreakOnPaginate(boolean canBreak) {
        if (canBreak) {
            value |= CAN_BREAK_ON_PAGINATE;
        } else {
            value &= ~CAN_BREAK_ON_PAGINATE;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String boolVal = null;
            // Boolean.valueOf yields true only for "true", ignoring case. Any other text, such as
            // "yes", turns the switch off.
            if ((boolVal = reader.getAttrAsString("pageAfterColumn", null)) != null) {
                this.setPageAfterColumn(Boolean.valueOf(boolVal).booleanValue());
            }
            if ((boolVal = reader.getAttrAsString("pageAfterRow", null)) != null) {
                this.setPageAfterRow(Boolean.valueOf(boolVal).booleanValue());
            }

            if ((boolVal = reader.getAttrAsString("pageBeforeColumn", null)) != null) {
                this.setPageBeforeColumn(Boolean.valueOf(boolVal).booleanValue());
            }
            if ((boolVal = reader.getAttrAsString("pageBeforeRow", null)) != null) {
                this.setPageBeforeRow(Boolean.valueOf(boolVal).booleanValue());
            }
            if ((boolVal = reader.getAttrAsString("repeat", null)) != null) {
                this.setRepeat(Boolean.valueOf(boolVal).booleanValue());
            }
            if ((boolVal = reader.getAttrAsString("breakOnPaginate", null)) != null) {
                this.setCanBreakOnPaginate(Boolean.valueOf(boolVal).booleanValue());
            }

        }
    }

    /**
     * Attributes appear only for non-default states, which match what readXML leaves untouched
     * when they are missing.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CellPageAttr");
        if (this.isPageAfterColumn()) {
            writer.attr("pageAfterColumn", "true");
        }
        if (this.isPageAfterRow()) {
            writer.attr("pageAfterRow", "true");
        }
        if (this.isPageBeforeColumn()) {
            writer.attr("pageBeforeColumn", "true");
        }

        if (this.isPageBeforeRow()) {
            writer.attr("pageBeforeRow", "true");
        }

        if (!isRepeat()) {
            writer.attr("repeat", "false");
        }

        if (!isCanBreakOnPaginate()) {
            writer.attr("breakOnPaginate", "false");
        }

        writer.end();
    }

    /**
     * All state is one primitive byte, so the shallow clone is fully independent.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


}
