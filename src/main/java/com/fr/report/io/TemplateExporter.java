package com.fr.report.io;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.CommonExportResultWorkBook;
import com.fr.report.ResultWorkBook;

import java.io.OutputStream;

/**
 * Writes books as their XML files.
 */
public class TemplateExporter {

    public TemplateExporter() {
    }

    /**
     * Writes the result book (.cpr) with only the common result attributes of its cells, as
     * ResultWorkBookIO writes a common result. The writer is flushed; the stream is not closed.
     */
    public void exportCommonResult(OutputStream out, ResultWorkBook book) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        new CommonExportResultWorkBook(book).writeXML(writer);
        writer.flush();
    }
}
