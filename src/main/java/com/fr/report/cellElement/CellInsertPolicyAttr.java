/*
 * Holds a cell's insert policy string and an optional default insert value. They are stored as an
 * InsertPolicy child and an object child of a CellInsertPolicy element.
 */
package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

public class CellInsertPolicyAttr implements XMLable {
    public static String XML_TAG = "CellInsertPolicy";

    public static String INSERT_POLICY_NULL = "null";
    public static String INSERT_POLICY_DEFAULT = "default";
    public static String INSERT_POLICY_COPY = "copy";

    /**
     * The field starts at the text "null", which writeXML treats as the default and leaves out.
     */
    private String insertPolicy = INSERT_POLICY_NULL;

    private Object defaultInsertValue = null;

    public String getInsertPolicy() {
        return this.insertPolicy;
    }

    public void setInsertPolicy(String insertPolicy) {
        this.insertPolicy = insertPolicy;
    }

    public Object getDefaultInsertValue() {
        return defaultInsertValue;
    }

    public void setDefaultInsertValue(Object o) {
        this.defaultInsertValue = o;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String value = null;

            if ("InsertPolicy".equals(tagName)) {
                // An InsertPolicy element with no text leaves the current policy unchanged.
                if ((value = reader.getElementValue()) != null) {
                    this.setInsertPolicy(value);
                }
            } else if ("Object".equals(tagName) || "O".equals(tagName)) {
                // The value may appear under either the Object or the O tag, and both are decoded
                // by BaseXMLUtils.readObject.
                this.setDefaultInsertValue(BaseXMLUtils.readObject(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        if (!"null".equals(this.insertPolicy)) {
            writer.startTAG("InsertPolicy").textNode(this.insertPolicy).end();
        }

        if (this.defaultInsertValue != null) {
            BaseXMLUtils.writeObject(writer, this.defaultInsertValue);
        }

        writer.end();
    }

    /**
     * Shallow copy: the clone shares the same defaultInsertValue object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
