/*
 * Sorts values with a Comparator class named by the user, built on first use and cached, and falls
 * back to natural order when there is no usable class. Only the class name is stored in XML and
 * used by equals and hashCode.
 */
package com.fr.base;

import com.fr.base.core.ClassLoadUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sorts by a Comparator class that the user names. Without a class, or when the class can not
 * be made, values are sorted in their natural order.
 */
public class ClassComparator implements Comparator, XMLable, Serializable {
    private static final long serialVersionUID = -7436027118830652411L;

    private String className;
    /**
     * Built from className on the first compare, so after deserialization or a rename it is built
     * again.
     */
    private transient Comparator comparator;

    public ClassComparator() {
    }

    public ClassComparator(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
        this.comparator = null;
    }

    private Comparator getComparator() {
        // A blank name never loads a class. A failed load is logged and leaves the field null, so
        // the load is tried again on every compare.
        if (comparator == null && className != null && className.trim().length() > 0) {
            try {
                comparator = (Comparator) ClassLoadUtils.classForName(className.trim()).newInstance();
            } catch (Exception e) {
                FRContext.getLogger().error("Can not use comparator " + className + ": " + e.getMessage(), e);
            }
        }
        return comparator;
    }

    public int compare(Object o1, Object o2) {
        Comparator c = getComparator();
        return c == null ? ComparatorUtils.compare(o1, o2) : c.compare(o1, o2);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ClassAttr".equals(reader.getTagName())) {
            setClassName(reader.getAttrAsString("className", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With no class name no tag is written, so reading it back leaves className null.
        if (className != null) {
            writer.startTAG("ClassAttr").attr("className", className).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ClassComparator && ComparatorUtils.equals(className, ((ClassComparator) obj).className);
    }

    public int hashCode() {
        return className == null ? 0 : className.hashCode();
    }

    /**
     * The copy shares any comparator already built.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
