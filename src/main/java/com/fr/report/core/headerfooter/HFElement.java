package com.fr.report.core.headerfooter;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * One piece of a page header or footer. It gives the text it shows on a given page.
 */
public abstract class HFElement implements XMLable {
    public static final String XML_TAG = "HFElement";

    /**
     * The text shown on the page with the given number (1-based) of the given total.
     */
    public abstract String getDisplayText(int currentPageNumber, int totalPages);

    /**
     * This element keeps no state, so reading and writing do nothing. Subclasses with state
     * override both.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a field-by-field copy of the element.
        return super.clone();
    }
}
