/*
 * Turns a File into a workbook, result workbook, form or chart workbook by opening a
 * FileInputStream and handing it to the matching stream-based method. Each file method first
 * declares the read start with FRLogManager, always declares the end in finally, and rethrows any
 * failure wrapped by createLogPackedException. The stream is closed by try-with-resources before
 * the end is declared. The form and chart stream methods return null here, so their file variants
 * yield null unless a subclass overrides them.
 */
package com.fr.report.io;

import com.fr.log.FRLogManager;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.web.ChartWorkBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public abstract class AbstractImporter implements Importer {
    public AbstractImporter() {
    }

    public WorkBook generateWorkBook(File file) throws Exception {
        // The start is declared before the try, so a failure in getAbsolutePath happens before the
        // start and is not wrapped.
        FRLogManager.declareResourceReadStart(file.getAbsolutePath());

        try {
            try (InputStream inputStream = new FileInputStream(file)) {
                WorkBook retWorkBook = generateWorkBookByStream(inputStream);

                return retWorkBook;
            }
        } catch (Exception e) {
            // Catches every failure, including a missing file from FileInputStream and errors from
            // the stream method, so callers only see the wrapped exception.
            throw FRLogManager.createLogPackedException(e);
        } finally {
            // Runs on success and on failure, so each declared start is matched by an end.
            FRLogManager.declareResourceReadEnd();
        }
    }

    public ResultWorkBook generateResult(File file) throws Exception {
        FRLogManager.declareResourceReadStart(file.getAbsolutePath());

        try {
            try (InputStream inputStream = new FileInputStream(file)) {
                ResultWorkBook retResultWorkBook = generateResult(inputStream);

                return retResultWorkBook;
            }
        } catch (Exception e) {
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareResourceReadEnd();
        }
    }

    @Override
    public com.fr.report.form.Form generateFormByStream(InputStream inputStream) throws Exception {
        // Returning null makes generateForm return null for a subclass that does not override
        // this.
        return null;
    }

    public com.fr.report.form.Form generateForm(File file) throws Exception {
        FRLogManager.declareResourceReadStart(file.getAbsolutePath());

        try {
            try (InputStream inputStream = new FileInputStream(file)) {
                com.fr.report.form.Form form = generateFormByStream(inputStream);

                return form;
            }
        } catch (Exception e) {
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareResourceReadEnd();
        }
    }

    public ChartWorkBook generateChartWorkBook(File file) throws Exception {
        FRLogManager.declareResourceReadStart(file.getAbsolutePath());

        try {
            try (InputStream inputStream = new FileInputStream(file)) {
                ChartWorkBook chartWorkBook = generateChartWorkBookByStream(inputStream);

                return chartWorkBook;
            }
        } catch (Exception e) {
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareResourceReadEnd();
        }
    }

    @Override
    public ChartWorkBook generateChartWorkBookByStream(InputStream inputStream) throws Exception {
        return null;
    }
}
