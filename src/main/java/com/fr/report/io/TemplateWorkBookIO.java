package com.fr.report.io;

import com.fr.base.Inter;
import com.fr.base.dav.Env;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.TemplateWorkBook;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes template books in the reportlets folder of an environment.
 */
public class TemplateWorkBookIO {

    public static final String REPORTLETS = "reportlets";

    private TemplateWorkBookIO() {
    }

    /**
     * Reads the template at the path (relative to reportlets).
     *
     * @throws FileNotFoundException when the environment has no such file
     */
    public static TemplateWorkBook readTemplateWorkBook(Env env, String path) throws Exception {
        InputStream in = env.readBean(path, REPORTLETS);
        // A missing file comes back as null from readBean and is turned into an exception that
        // carries the localized message and the path.
        if (in == null) {
            throw new FileNotFoundException(Inter.getLocText("Cannot_Found_Template_File") + ":" + path);
        }
        // The stream is closed even when parsing throws, and the parse exception still propagates.
        try {
            return new TemplateImporter().generateWorkBookByStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the template to the path (relative to reportlets), replacing what was there.
     */
    public static void writeTemplateWorkBook(Env env, TemplateWorkBook workBook, String path) throws Exception {
        OutputStream out = env.writeBean(path, REPORTLETS);
        // When no writer is given, the exception carries only the path and has no localized text.
        if (out == null) {
            throw new FileNotFoundException(path);
        }
        // If writeXML throws, the stream is still closed, so the target may be left holding only
        // part of the XML.
        try {
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            workBook.writeXML(writer);
            writer.flush();
        } finally {
            out.close();
        }
    }
}
