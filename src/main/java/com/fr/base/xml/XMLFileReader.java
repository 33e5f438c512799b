package com.fr.base.xml;

/**
 * Turns the root element of an XML file into an object, for BaseXMLUtils.readXMLFile.
 */
public interface XMLFileReader {

    /**
     * Reads the root element the reader stands on.
     */
    Object readFileContent(XMLableReader reader);

    /**
     * What the file reads as when it can not be parsed.
     */
    Object errorHandler();
}
