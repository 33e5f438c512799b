package com.fr.report.io;

import com.fr.report.TemplateWorkBook;

import java.io.OutputStream;

/**
 * Writes a template with the data it reads embedded in it, so the file stands on its own.
 */
public interface EmbExporter extends Exporter {

    /**
     * Writes the template with its table data embedded; the template itself is left unchanged.
     */
    public void export(OutputStream out, TemplateWorkBook book) throws Exception;
}
