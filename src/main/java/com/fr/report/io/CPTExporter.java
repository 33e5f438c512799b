/*
 * Writes a whole result workbook as XML to the given stream; the writer is flushed but not closed,
 * so the caller keeps ownership of the stream.
 */
package com.fr.report.io;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.ResultWorkBook;

import java.io.OutputStream;

/**
 * 导出cpt
 *
 */
public class CPTExporter extends AbstractAppExporter {
    public void export(OutputStream outputStream, ResultWorkBook rwb) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(outputStream);
        rwb.writeXML(writer);

        writer.flush();
    }
}
