/*
 * Holds the display settings of one cell and stores them as attributes of a single CellGUIAttr XML
 * element. writeXML leaves out every attribute still at its starting value, and readXML falls back
 * to those same values for absent attributes, so an object written and read into a new object
 * comes back equal. equals compares all six fields, while hashCode mixes only the adjust mode and
 * tool tip, which still keeps equal objects at equal hashes.
 */
package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * How a cell shows: whether its size adjusts to the content (0 no, 1 row height, 2 column
 * width, 3 as the report says), its tool tip, whether the content shows in preview and in print,
 * and whether it is shown as HTML or as an image.
 */
public class CellGUIAttr implements XMLable {
    public static final String XML_TAG = "CellGUIAttr";

    /**
     * The adjust mode codes; 3 is the starting value, so it is the one mode writeXML never writes.
     */
    public static final int ADJUST_MODE_NONE = 0;
    public static final int ADJUST_MODE_HEIGHT = 1;
    public static final int ADJUST_MODE_WIDTH = 2;
    public static final int ADJUST_MODE_DEFAULT = 3;

    /**
     * The attributes of a cell that has none of its own. Never changed.
     */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    private int adjustMode = ADJUST_MODE_DEFAULT;
    /**
     * Null means no tool tip; it is the only field that may be null.
     */
    private String tooltipText = null;
    private boolean previewContent = true;
    private boolean printContent = true;
    private boolean showAsHTML = false;
    private boolean showAsImage = false;

    public CellGUIAttr() {
    }

    public int getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(int adjustMode) {
        this.adjustMode = adjustMode;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(boolean previewContent) {
        this.previewContent = previewContent;
    }

    public boolean isPrintContent() {
        return printContent;
    }

    public void setPrintContent(boolean printContent) {
        this.printContent = printContent;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public void setShowAsHTML(boolean showAsHTML) {
        this.showAsHTML = showAsHTML;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    /**
     * Only the attribute stage of the element is handled. Every flag is reset from its attribute,
     * taking the starting value when absent, but a missing tooltipText leaves any tool tip already
     * set in place rather than clearing it.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.adjustMode = reader.getAttrAsInt("adjustmode", ADJUST_MODE_DEFAULT);
            this.previewContent = reader.getAttrAsBoolean("previewContent", true);
            this.printContent = reader.getAttrAsBoolean("printContent", true);
            this.showAsHTML = reader.getAttrAsBoolean("showAsHTML", false);
            this.showAsImage = reader.getAttrAsBoolean("showAsImage", false);
            String tt = reader.getAttrAsString("tooltipText", null);
            if (tt != null) {
                this.tooltipText = tt;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Each attribute is written only when it differs from the field's starting value; for
        // example adjust mode 1 with printContent false gives adjustmode="1" printContent="false"
        // and nothing else.
        if (adjustMode != ADJUST_MODE_DEFAULT) {
            writer.attr("adjustmode", adjustMode);
        }
        if (!previewContent) {
            writer.attr("previewContent", false);
        }
        if (!printContent) {
            writer.attr("printContent", false);
        }
        if (showAsHTML) {
            writer.attr("showAsHTML", true);
        }
        if (showAsImage) {
            writer.attr("showAsImage", true);
        }
        if (tooltipText != null) {
            writer.attr("tooltipText", tooltipText);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellGUIAttr)) {
            return false;
        }
        CellGUIAttr o = (CellGUIAttr) obj;
        // The tool tip is compared null-safely: two null tool tips count as equal.
        return adjustMode == o.adjustMode && previewContent == o.previewContent && printContent == o.printContent
                && showAsHTML == o.showAsHTML && showAsImage == o.showAsImage
                && (tooltipText == null ? o.tooltipText == null : tooltipText.equals(o.tooltipText));
    }

    public int hashCode() {
        // Uses two of the six fields; objects that differ only in their flags share a hash, and
        // equals still tells them apart.
        return adjustMode * 31 + (tooltipText == null ? 0 : tooltipText.hashCode());
    }

    /**
     * A shallow copy is enough: the fields are primitives and an immutable String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
