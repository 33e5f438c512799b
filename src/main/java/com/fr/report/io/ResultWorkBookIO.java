package com.fr.report.io;

import com.fr.base.dav.Env;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.CommonExportResultWorkBook;
import com.fr.report.ResultWorkBook;

import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Writes result books (.cpr) in the reportlets folder of an environment; they are read back by
 * TemplateImporter.generateResult.
 */
public class ResultWorkBookIO {

    public static final String REPORTLETS = "reportlets";

    private ResultWorkBookIO() {
    }

    /**
     * Writes the book to the path (relative to reportlets), replacing what was there. A common
     * write keeps only the common result attributes of the cells.
     */
    public static void writeResultWorkBook(Env env, ResultWorkBook workBook, String path, boolean common) throws Exception {
        OutputStream out = env.writeBean(path, REPORTLETS);
        // A null stream from the environment is reported as FileNotFoundException naming the path.
        if (out == null) {
            throw new FileNotFoundException(path);
        }
        try {
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            if (common) {
                new CommonExportResultWorkBook(workBook).writeXML(writer);
            } else {
                workBook.writeXML(writer);
            }
            // The writer is flushed before the stream closes, and the finally closes the stream
            // even when writing fails.
            writer.flush();
        } finally {
            out.close();
        }
    }
}
