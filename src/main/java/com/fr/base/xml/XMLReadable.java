package com.fr.base.xml;

/**
 * An object that reads itself from the element an {@link XMLableReader} stands on.
 */
public interface XMLReadable {

    /**
     * Called once per event; check isAttr, isChildNode or isCharacters before reading anything.
     */
    void readXML(XMLableReader reader);
}
