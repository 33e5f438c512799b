package com.fr.base.xml;

/**
 * An object that writes itself as XML.
 */
public interface XMLWriter {

    /**
     * Every startTAG written here needs its end, or later elements nest inside it.
     */
    void writeXML(XMLPrintWriter writer);
}
