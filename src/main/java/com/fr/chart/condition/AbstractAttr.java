package com.fr.chart.condition;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;

/**
 * Base of the series attributes written as their tag (getConditionType()) around an Attr element
 * that holds their values as XML attributes, followed by any other child elements.
 */
public abstract class AbstractAttr implements DataSeriesCondition {

    /**
     * Reads either the attribute's element (when read as a child) or its children (when the reader
     * already stands on the attribute's element).
     */
    public void readXML(XMLableReader reader) {
        // Only child events carry anything; the values sit on the Attr child, not on this tag.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (getConditionType().equals(tagName)) {
                // Reading itself on its own tag makes Attr and the other children arrive as child
                // events. Because consumed changes, the reader does not walk this tag a second
                // time.
                reader.readXMLObject(this);
            } else if ("Attr".equals(tagName)) {
                readAttr(reader);
            } else {
                readChild(tagName, reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Attr is written before the other children; the reading handles them in any order.
        writer.startTAG(getConditionType());
        writer.startTAG("Attr");
        writeAttr(writer);
        writer.end();
        writeChildren(writer);
        writer.end();
    }

    /**
     * The values from the attributes of the Attr element.
     */
    protected abstract void readAttr(XMLableReader reader);

    /**
     * The values as attributes of the Attr element just started.
     */
    protected abstract void writeAttr(XMLPrintWriter writer);

    /**
     * A child element other than Attr; none by default.
     */
    protected void readChild(String tagName, XMLableReader reader) {
    }

    /**
     * The child elements after Attr; none by default.
     */
    protected void writeChildren(XMLPrintWriter writer) {
    }

    /**
     * Field-by-field copy; subclasses holding mutable objects clone those themselves.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
