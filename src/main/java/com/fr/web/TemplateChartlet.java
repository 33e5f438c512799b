package com.fr.web;

import com.fr.base.FRContext;
import com.fr.report.io.ChartBookIO;

import javax.servlet.http.HttpServletRequest;

/**
 * A chartlet over a chart template of the current env, named by its path under the reportlets.
 */
public class TemplateChartlet extends Chartlet {

    private String chartPath;

    public TemplateChartlet(String chartPath) {
        this.chartPath = chartPath;
    }

    /**
     * Reads the chart template of the path from the current env; a template that can't be found
     * is an error of the request.
     */
    public ChartWorkBook createChartWorkBook(HttpServletRequest req) throws Exception {
        // Read anew on every call; nothing here keeps the chart template between sessions.
        ChartWorkBook chartWorkBook = ChartBookIO.readChartTemplate(FRContext.getCurrentEnv(), chartPath);
        if (chartWorkBook == null) {
            throw new ReportletException("Can not read the chart template " + chartPath + ".");
        }
        // A template already holding a path keeps it; one holding none takes the path it was read
        // from.
        if (chartWorkBook.getPath() == null) {
            chartWorkBook.setPath(chartPath);
        }
        return chartWorkBook;
    }
}
