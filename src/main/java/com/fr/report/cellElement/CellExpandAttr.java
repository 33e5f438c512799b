/*
 * Holds a cell's expansion settings: its direction, which directions it may extend in, cover mode,
 * a multiple number, a sort order and formula, and optional left and up parent cells. readXML and
 * writeXML map these to attributes of an Expand element plus a SortFormula child, leaving out
 * values that match the field defaults. A parent cell is written only when its default flag is
 * false, and reading an explicit left or up cell clears that flag. modColumnRow passes both parent
 * references through a MOD_COLUMN_ROW.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

public class CellExpandAttr implements XMLable {

    /**
     * The four values are exclusive codes, not bit flags. Both_EXTENDABLE counts as both
     * horizontal and vertical in the static helpers below.
     */
    public static final byte Both_EXTENDABLE = 0;

    public static final byte Vertical_EXTENDABLE = 1;

    public static final byte Horizontal_EXTENDABLE = 2;

    public static final byte None_EXTENDABLE = 3;

    /**
     * direction and extendable use the same code set. They default to horizontal direction and to
     * extension in both directions.
     */
    private byte direction = Horizontal_EXTENDABLE;

    private byte extendable = Both_EXTENDABLE;

    private boolean extendIsCover = false;

    /**
     * -1 is the unset value; only other numbers are written to XML.
     */
    private int extendMultipleNumber = -1;

    /**
     * While this is true, leftParentColumnRow is not written to XML, even if it is set.
     */
    private boolean leftParentDefault = true;

    private boolean upParentDefault = true;

    private ColumnRow leftParentColumnRow = null;

    private ColumnRow upParentColumnRow = null;

    private int order = 0;

    private String sortFormula = null;

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSortFormula() {
        return sortFormula;
    }

    public void setSortFormula(String rank) {
        this.sortFormula = rank;
    }

    public byte getDirection() {
        return this.direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public byte getExtendable() {
        return this.extendable;
    }

    public void setExtendable(byte extendable) {
        this.extendable = extendable;
    }

    public boolean getExtendIsCover() {
        return this.extendIsCover;
    }

    public void setExtendIsCover(boolean extendIsCover) {
        this.extendIsCover = extendIsCover;
    }

    public int getMultipleNumber() {
        return this.extendMultipleNumber;
    }

    public void setMultipleNumber(int extendMultipleNumber) {
        this.extendMultipleNumber = extendMultipleNumber;
    }

    public ColumnRow getLeftParentColumnRow() {
        return this.leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParent) {
        this.leftParentColumnRow = leftParent;
    }

    public ColumnRow getUpParentColumnRow() {
        return this.upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParent) {
        this.upParentColumnRow = upParent;
    }

    public boolean isLeftParentDefault() {
        return this.leftParentDefault;
    }

    public void setLeftParentDefault(boolean isDefault) {
        this.leftParentDefault = isDefault;
    }

    public boolean isUpParentDefault() {
        return this.upParentDefault;
    }

    public void setUpParentDefault(boolean isDefault) {
        this.upParentDefault = isDefault;
    }

    public void modColumnRow(MOD_COLUMN_ROW mod) {
        this.setLeftParentColumnRow(mod.mod_columnrow(this.getLeftParentColumnRow()));
        this.setUpParentColumnRow(mod.mod_columnrow(this.getUpParentColumnRow()));
    }

    /**
     * Takes an int, so a byte code can be passed directly. For example, Both_EXTENDABLE (0) and
     * Horizontal_EXTENDABLE (2) give true, while Vertical_EXTENDABLE (1) and None_EXTENDABLE (3)
     * give false.
     */
    public static boolean horizontalExtendable(int extendable) {
        return extendable == Both_EXTENDABLE || extendable == Horizontal_EXTENDABLE;
    }

    public static boolean verticalExtendable(int extendable) {
        return extendable == Both_EXTENDABLE || extendable == Vertical_EXTENDABLE;
    }

    public String toString() {
        // StringBuffer.append writes a null parent as the text null.
        return new StringBuffer("UP:").append(this.upParentColumnRow).append(';').append("LEFT:").append(this.leftParentColumnRow).toString();

    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.setDirection(reader.getAttrAsByte("dir", Horizontal_EXTENDABLE));
            this.setExtendable(reader.getAttrAsByte("extendable", Both_EXTENDABLE));
            this.setExtendIsCover(reader.getAttrAsBoolean("isCover", false));
            this.setMultipleNumber(reader.getAttrAsInt("multiNumber", -1));
            this.setOrder(reader.getAttrAsInt("order", 0));

            String str = null;
            // The default flag is read before the cell string, so an explicit left cell always
            // wins. Even when leftParentDefault is true in the XML, it is forced to false whenever
            // left is present.
            this.setLeftParentDefault(reader.getAttrAsBoolean("leftParentDefault", true));
            if ((str = reader.getAttrAsString("left", null)) != null) {
                this.leftParentColumnRow = BaseUtils.convertCellStringToColumnRow(str);
                this.leftParentDefault = false;
            }

            this.setUpParentDefault(reader.getAttrAsBoolean("upParentDefault", true));
            if ((str = reader.getAttrAsString("up", null)) != null) {
                this.upParentColumnRow = BaseUtils.convertCellStringToColumnRow(str);
                this.upParentDefault = false;
            }
        } else if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("SortFormula".equals(name)) {
                this.sortFormula = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Expand");

        if (direction != Horizontal_EXTENDABLE) {
            writer.attr("dir", direction);
        }

        if (extendable != Both_EXTENDABLE) {
            writer.attr("extendable", extendable);
        }

        if (this.extendIsCover) {
            writer.attr("isCover", this.extendIsCover);
        }

        if (this.extendMultipleNumber != -1) {
            writer.attr("multiNumber", this.extendMultipleNumber);
        }

        // The flag and the cell are written only when the flag is false. A false flag with no cell
        // writes just leftParentDefault=false, which reads back as no left cell.
        if (!this.isLeftParentDefault()) {
            writer.attr("leftParentDefault", String.valueOf(false));

            if (leftParentColumnRow != null) {
                writer.attr("left", this.leftParentColumnRow.toString());
            }
        }

        if (!this.isUpParentDefault()) {
            writer.attr("upParentDefault", String.valueOf(false));

            if (this.upParentColumnRow != null) {
                writer.attr("up", this.upParentColumnRow.toString());
            }
        }

        if (this.getOrder() != 0) {
            writer.attr("order", this.getOrder());
        }

        // An empty formula is not written, so it reads back as null rather than as an empty
        // string.
        if (sortFormula != null && sortFormula.length() > 0) {
            writer.startTAG("SortFormula").textNode(sortFormula).end();
        }

        writer.end();
    }

    /**
     * Shallow copy: the clone shares the parent ColumnRow references with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
