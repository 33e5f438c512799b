/*
 * Keeps the elements in a private ArrayList that each constructor fills with a fresh copy of its
 * input, so later changes to the source array or collection are not seen. The list methods pass
 * straight through to that list. toList and clone hand out copies of the list. writeXML tags each
 * Integer, Long, Double, Float, BigDecimal and Boolean with a type code that readXML maps back to
 * the same class, so those come back as the type they were written as. Any other element is read
 * back as its toString text.
 */
package com.fr.report.script.core;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The array value of the formula engine: ranges of several cells, function results such as
 * TABLEDATAS() and array parameters. Written to XML as an FARRAY element with one Item child per
 * element.
 */
public class FArray implements XMLable, java.io.Serializable {

    public static final String XML_TAG = "FARRAY";

    private List list;

    public FArray() {
        this.list = new ArrayList();
    }

    /**
     * A null array gives an empty FArray rather than an error.
     */
    public FArray(Object[] array) {
        this.list = array == null ? new ArrayList() : new ArrayList(Arrays.asList(array));
    }

    public FArray(Collection collection) {
        this.list = collection == null ? new ArrayList() : new ArrayList(collection);
    }

    public int length() {
        return list.size();
    }

    /**
     * Same count as length().
     */
    public int size() {
        return list.size();
    }

    /**
     * An index outside 0..size()-1 throws IndexOutOfBoundsException from the list.
     */
    public Object elementAt(int index) {
        return list.get(index);
    }

    public void add(Object object) {
        list.add(object);
    }

    public void add(int index, Object object) {
        list.add(index, object);
    }

    /**
     * Appends every element of the other array.
     */
    public void addAll(FArray array) {
        if (array != null) {
            list.addAll(array.list);
        }
    }

    public void set(int index, Object object) {
        list.set(index, object);
    }

    public Object remove(int index) {
        return list.remove(index);
    }

    public boolean contains(Object object) {
        return list.contains(object);
    }

    public int indexOf(Object object) {
        return list.indexOf(object);
    }

    public Iterator iterator() {
        return list.iterator();
    }

    public Object[] toArray() {
        return list.toArray();
    }

    /**
     * The copy can be changed without touching this array.
     */
    public List toList() {
        return new ArrayList(list);
    }

    /**
     * The elements between brackets, separated by commas, as in [a,b,c]; a nested array is
     * written the same way.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            Object o = list.get(i);
            // A null element leaves an empty slot, e.g. [a,,c]. A nested FArray goes through its
            // own toString, e.g. [a,[b,c]].
            sb.append(o == null ? "" : o.toString());
        }
        return sb.append(']').toString();
    }

    /**
     * Two arrays are equal when they hold equal elements in the same order.
     */
    public boolean equals(Object obj) {
        return obj instanceof FArray && list.equals(((FArray) obj).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    /**
     * Reads the Item children of the FARRAY element the reader stands on; an item's "t" attribute
     * tells a number or boolean from a string.
     */
    public void readXML(XMLableReader reader) {
        // Handles one child per call and appends one element. Any node that is not an Item child
        // is skipped.
        if (reader.isChildNode() && "Item".equals(reader.getTagName())) {
            String type = reader.getAttrAsString("t", null);
            String value = reader.getElementValue();
            if (value == null) {
                value = "";
            }
            // The null flag is checked before the type code, so a null item stays null whatever
            // its t says.
            if (reader.getAttrAsBoolean("null", false)) {
                list.add(null);
            } else if ("I".equals(type)) {
                list.add(Integer.valueOf(value));
            } else if ("L".equals(type)) {
                list.add(Long.valueOf(value));
            } else if ("D".equals(type)) {
                list.add(Double.valueOf(value));
            } else if ("F".equals(type)) {
                list.add(Float.valueOf(value));
            } else if ("N".equals(type)) {
                list.add(new java.math.BigDecimal(value));
            } else if ("B".equals(type)) {
                list.add(Boolean.valueOf(value));
            } else {
                // With no t, or an unknown one, the text itself is kept, e.g. an Item with text
                // true but no t reads back as the string "true", not Boolean.TRUE.
                list.add(value);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            writer.startTAG("Item");
            if (o == null) {
                writer.attr("null", true);
            } else {
                // These codes must match the ones readXML checks. A type without a code, e.g. a
                // date, gets no t and so comes back as a string.
                String type = null;
                if (o instanceof Integer) {
                    type = "I";
                } else if (o instanceof Long) {
                    type = "L";
                } else if (o instanceof Double) {
                    type = "D";
                } else if (o instanceof Float) {
                    type = "F";
                } else if (o instanceof java.math.BigDecimal) {
                    type = "N";
                } else if (o instanceof Boolean) {
                    type = "B";
                }
                if (type != null) {
                    writer.attr("t", type);
                }
                writer.textNode(o.toString());
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone would share the list with the original, so the clone gets a new one. The
        // elements themselves are still shared.
        FArray cloned = (FArray) super.clone();
        cloned.list = new ArrayList(this.list);
        return cloned;
    }
}
