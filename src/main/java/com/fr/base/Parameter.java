package com.fr.base;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * A named value: a report or global parameter. The value is a plain object (string, number,
 * date, boolean) or a Formula that is evaluated when the parameter is used.
 */
public class Parameter implements XMLable, Serializable {
    public static final String XML_TAG = "Parameter";

    protected String name;
    protected Object value;

    public Parameter() {
        // The name and value start as "", not null.
        this("", "");
    }

    public Parameter(String name) {
        this(name, "");
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Reads the children of a Parameter element: Attributes holds the name, O the value.
     */
    public void readXML(XMLableReader reader) {
        // A name in a later Attributes child replaces one read from the element's own attribute.
        if (reader.isAttr()) {
            // Older files keep the name on the Parameter element itself.
            String attrName = reader.getAttrAsString("name", null);
            if (attrName != null) {
                this.name = attrName;
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                String attrName = reader.getAttrAsString("name", null);
                if (attrName != null) {
                    this.name = attrName;
                }
            } else if ("O".equals(tagName) || "Object".equals(tagName)) {
                this.value = BaseXMLUtils.readObject(reader);
            }
        }
    }

    /**
     * Writes the content of a Parameter element; the caller opens and closes the element.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The name goes into an Attributes child, which is where readXML looks for it among the
        // children.
        writer.startTAG("Attributes").attr("name", this.name).end();
        BaseXMLUtils.writeObject(writer, this.value);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Parameter)) {
            return false;
        }
        Parameter other = (Parameter) obj;
        return ComparatorUtils.equals(this.name, other.name) && ComparatorUtils.equals(this.value, other.value);
    }

    public int hashCode() {
        // Only the name is hashed, which keeps equal parameters hashing alike; parameters with the
        // same name but different values collide.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name + "=" + value;
    }

    /**
     * A Formula value is cloned with the parameter; other values are immutable or shared.
     */
    public Object clone() throws CloneNotSupportedException {
        Parameter cloned = (Parameter) super.clone();
        if (this.value instanceof Formula) {
            // Without this, the clone and the original would share one Formula and change
            // together.
            cloned.value = ((Formula) this.value).clone();
        }
        return cloned;
    }
}
