package com.fr.report.io;

import com.fr.base.xml.XMLPrintWriter;

/**
 * The parts of one book written as an XML document by HtmlBookExporter: a check that there is
 * something to write, the opening tag, and the content inside it.
 */
public interface RXML {

    /**
     * Throws a NullPointerException naming what is missing when there is nothing to write.
     */
    void nullPointException();

    /**
     * Opens the root tag of the document.
     */
    void openTag(XMLPrintWriter writer);

    /**
     * Writes the content inside the root tag.
     */
    void mainContent(XMLPrintWriter writer);
}
