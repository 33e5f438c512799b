/*
 * Holds a list of printer names and moves it to and from XML. readXML empties the list when it
 * sees the element's attributes and then appends one name per PrinterName child; writeXML emits
 * one PrinterName element per name inside a Printer tag. The array is never null: it starts empty,
 * and setPrinters replaces null with an empty array.
 */
package com.fr.report.web;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The server printers a report may be printed on, by name. No names means the printers of the
 * system.
 */
public class Printer implements XMLable {

    public static final String XML_TAG = "Printer";

    private String[] printers = new String[0];

    public Printer() {
    }

    public String[] getPrinters() {
        return printers;
    }

    public void setPrinters(String[] printers) {
        this.printers = printers == null ? new String[0] : printers;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Resetting here makes each read start from an empty list rather than appending to
            // names already held.
            printers = new String[0];
        }
        if (reader.isChildNode() && "PrinterName".equals(reader.getTagName())) {
            String name = reader.getElementValue();
            // A child without a value adds no name.
            if (name != null) {
                List list = new ArrayList();
                for (int i = 0; i < printers.length; i++) {
                    list.add(printers[i]);
                }
                list.add(name);
                printers = (String[]) list.toArray(new String[list.size()]);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < printers.length; i++) {
            writer.startTAG("PrinterName").textNode(printers[i]).end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Printer && ComparatorUtils.equals(((Printer) obj).printers, printers);
    }

    public Object clone() throws CloneNotSupportedException {
        Printer cloned = (Printer) super.clone();
        // The array is copied so the clone and the original can each change their names without
        // affecting the other.
        cloned.printers = (String[]) printers.clone();
        return cloned;
    }
}
