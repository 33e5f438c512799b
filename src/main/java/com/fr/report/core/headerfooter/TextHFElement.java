package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * A fixed text in a header or footer, drawn in its own font. The date, time, page and new line
 * elements extend it and replace the text by what they stand for.
 */
public class TextHFElement extends HFElement {
    private String text = "";
    /**
     * This default font is used until a font is read or set.
     */
    private FRFont frFont = FRFont.getInstance();

    public TextHFElement() {
    }

    public TextHFElement(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public String getDisplayText(int currentPageNumber, int totalPages) {
        // A null text shows as the empty string.
        return text == null ? "" : text;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing text attribute gives the empty string.
            this.text = reader.getAttrAsString("text", "");
        } else if (reader.isChildNode() && BaseXMLUtils.isFRFontTagName(reader.getTagName())) {
            // The font is read only from a child whose tag is a font tag.
            this.frFont = BaseXMLUtils.readFRFont(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null text is written as empty, so it reads back as "" rather than null.
        writer.attr("text", text == null ? "" : text);
        // The font child follows the text attribute.
        BaseXMLUtils.writeFRFont(writer, frFont);
    }
}
