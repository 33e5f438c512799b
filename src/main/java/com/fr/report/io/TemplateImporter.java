package com.fr.report.io;

import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.form.Form;
import com.fr.report.io.core.IOHelper;
import com.fr.web.ChartWorkBook;

import java.io.InputStream;

/**
 * Reads the XML files of the product: templates (.cpt), results, forms and chart books, all
 * written in UTF-8.
 */
public class TemplateImporter extends AbstractImporter {

    /**
     * Every reader in this class passes this charset to IOHelper, so a file written in any other
     * encoding is decoded wrongly.
     */
    public static final String ENCODING = "UTF-8";

    public WorkBook generateWorkBookByStream(InputStream inputStream) throws Exception {
        return IOHelper.generateTemplate(inputStream, ENCODING);
    }

    public ResultWorkBook generateResult(InputStream inputStream) throws Exception {
        return IOHelper.generateResult(inputStream, ENCODING);
    }

    public Form generateFormByStream(InputStream inputStream) throws Exception {
        return IOHelper.generateForm(inputStream, ENCODING);
    }

    /**
     * The form read from the stream, as an embedded form template is handed over.
     */
    public Form generateForm(InputStream inputStream) throws Exception {
        // This delegates to generateFormByStream, so embedded forms and stand-alone forms are read
        // the same way.
        return generateFormByStream(inputStream);
    }

    public ChartWorkBook generateChartWorkBookByStream(InputStream inputStream) throws Exception {
        return IOHelper.generateChartWorkBook(inputStream, ENCODING);
    }

    /**
     * The chart book read from the stream, as an embedded chart template is handed over.
     */
    public ChartWorkBook generateChartWorkBook(InputStream inputStream) throws Exception {
        // This delegates to generateChartWorkBookByStream, so embedded chart books and stand-alone
        // chart books are read the same way.
        return generateChartWorkBookByStream(inputStream);
    }
}
