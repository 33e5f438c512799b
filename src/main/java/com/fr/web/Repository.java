package com.fr.web;

import com.fr.report.script.Calculator;

import java.util.Map;

/**
 * What a page being written knows of the request it answers.
 */
public interface Repository {

    /**
     * The browser the request came from; RepositoryDeal works it out from the request on first use
     * and keeps it for the later calls of the same request.
     */
    Browser getBrowser();

    /**
     * The screen resolution (dots per inch) lengths are turned into pixels at.
     */
    int getResolution();

    /**
     * The path of the servlet, such as "/WebReport/ReportServer".
     */
    String getServletURL();

    /**
     * The text with its ${...} templates filled for the request's language.
     */
    String i18n(String text);

    /**
     * A calculator over the session the page belongs to.
     */
    Calculator getCalculator();

    /**
     * The parameters the report was run with.
     */
    Map getReportParameterMap();

    /**
     * Keeps the object in the session for a later request and gives the URL that fetches it:
     * an image ("image") as an attachment, a widget name ("widget") as its widget data, and any
     * other object under the type as its key, read back by the chart services.
     */
    String checkoutObject(Object obj, String type);
}
