/*
 * Keeps a link's target frame and its window width and height, and adds them to the XML reading,
 * XML writing and equality of the script base class. The base class sees each child tag first in
 * readXML, and writeXML writes back the same two tags that readXML takes, so a link written and
 * read again keeps its three values.
 */
package com.fr.web;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * A link opened from a cell or a chart: the frame it opens in, and the size of the window or
 * dialog that shows it.
 */
public abstract class Hyperlink extends AbstractJavaScript {

    private String targetFrame = "_blank";
    private int width = 0;
    private int height = 0;

    public String getTargetFrame() {
        return targetFrame;
    }

    public void setTargetFrame(String targetFrame) {
        // An empty frame name, as judged by StringUtils.isEmpty, is stored as "_blank" instead.
        this.targetFrame = StringUtils.isEmpty(targetFrame) ? "_blank" : targetFrame;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("TargetFrame".equals(tagName)) {
                String value = reader.getElementValue();
                if (value != null) {
                    setTargetFrame(value);
                }
            } else if ("Features".equals(tagName)) {
                // The current value is passed as the default, so a missing attribute leaves that
                // size unchanged.
                setWidth(reader.getAttrAsInt("width", width));
                setHeight(reader.getAttrAsInt("height", height));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("TargetFrame").textNode(targetFrame).end();
        writer.startTAG("Features").attr("width", width).attr("height", height).end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Hyperlink) || !super.equals(obj)) {
            return false;
        }
        Hyperlink other = (Hyperlink) obj;
        return ComparatorUtils.equals(other.targetFrame, targetFrame)
                && other.width == width && other.height == height;
    }
}
