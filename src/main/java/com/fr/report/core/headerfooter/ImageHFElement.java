package com.fr.report.core.headerfooter;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Image;

/**
 * An image in a header or footer, such as the image a header formula gives. It shows no text.
 */
public class ImageHFElement extends HFElement {
    private Image image;

    public ImageHFElement() {
    }

    public ImageHFElement(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getDisplayText(int currentPageNumber, int totalPages) {
        // The element adds no text on any page.
        return "";
    }

    public void readXML(XMLableReader reader) {
        // Only an IM child is read; other nodes are ignored.
        if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
            this.image = BaseXMLUtils.readImage(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        BaseXMLUtils.writeImage(writer, image);
    }
}
