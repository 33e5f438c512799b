package com.fr.base;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * The shared part of painters. A painter is stored by its class name; this part has no state of
 * its own to read or write, the subclasses add theirs.
 */
public abstract class AbstractPainter implements Painter {
    /**
     * A fixed id keeps serialized painters readable for as long as it is unchanged.
     */
    private static final long serialVersionUID = 2215618573125372148L;

    public void readXML(XMLableReader reader) {
        // Nothing of this part is stored.
    }

    public void writeXML(XMLPrintWriter writer) {
        // Nothing of this part is stored.
    }

    /**
     * This is Object's field-by-field copy: objects that subclass fields point to are shared, not
     * copied.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
