package com.fr.report.io;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.AnalyWorkBook;
import com.fr.report.CommonExportResultWorkBook;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;

import java.io.OutputStream;

/**
 * Writes books as their XML files.
 */
public class TemplateExporter {

    public TemplateExporter() {
    }

    /**
     * Writes the template (.cpt) as TemplateWorkBookIO stores it. The writer is flushed; the
     * stream is not closed.
     */
    public void export(OutputStream out, TemplateWorkBook book) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        book.writeXML(writer);
        // Without this flush, XML still held in the writer's buffer may never reach the stream,
        // because the caller closes only the stream.
        writer.flush();
    }

    /**
     * Writes the result book (.cpr) with only the common result attributes of its cells, as
     * ResultWorkBookIO writes a common result. The writer is flushed; the stream is not closed.
     */
    public void exportCommonResult(OutputStream out, ResultWorkBook book) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The result book is wrapped, so the choice of which cell attributes to write is made by
        // CommonExportResultWorkBook and not by this method.
        new CommonExportResultWorkBook(book).writeXML(writer);
        writer.flush();
    }

    /**
     * Writes the analysis result book (.cpr) whole, with all its cells' attributes, as
     * ResultWorkBookIO writes a result that is not common. The writer is flushed; the stream is
     * not closed.
     */
    public void exportAnalyResult(OutputStream out, AnalyWorkBook book) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        book.writeXML(writer);
        writer.flush();
    }
}
