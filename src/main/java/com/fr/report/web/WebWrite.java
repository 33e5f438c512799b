package com.fr.report.web;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.ui.WebContentUtils;

import java.awt.Color;

/**
 * The fill-in settings: toolbars, listeners, and the colour the selected cell is marked with.
 * The colour is given as a CSS colour (such as "#FF0000"); null keeps the page's own.
 */
public class WebWrite extends WebContent {

    public static final String XML_TAG = "WebWrite";

    private Color selectedColor;

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * The selected-cell colour as a CSS colour, or null.
     */
    public String getColor() {
        if (selectedColor == null) {
            return null;
        }
        // getRGB carries alpha in the top byte. The mask keeps only red, green and blue. Example:
        // Color(0, 0, 255) gives getRGB 0xFF0000FF, masked 0xFF, hex "FF".
        String hex = Integer.toHexString(selectedColor.getRGB() & 0xFFFFFF).toUpperCase();
        // toHexString drops leading zeros, so pad to six digits. "FF" becomes "0000FF", giving
        // "#0000FF".
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }

    /**
     * Fill-in also lists the cell-select event, which the other views don't.
     */
    public String[] supportedEvents() {
        return new String[]{WebContentUtils.EVENT_STARTLOAD, WebContentUtils.EVENT_AFTERLOAD,
                WebContentUtils.EVENT_CELLSELECT, WebContentUtils.EVENT_TABCHANGE};
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute leaves null, which keeps the page's own colour.
            selectedColor = reader.getAttrAsColor("selectedColor", null);
        }
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (selectedColor != null) {
            // Written as the packed int from getRGB, alpha included, not in the CSS form of
            // getColor.
            writer.attr("selectedColor", selectedColor.getRGB());
        }
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof WebWrite && super.equals(obj)
                && ComparatorUtils.equals(((WebWrite) obj).selectedColor, selectedColor);
    }
}
