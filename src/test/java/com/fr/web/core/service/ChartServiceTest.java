/*
 * Checks, through a running test server, that charts are drawn in a chartlet, in a cell and in a
 * float element of a viewed template. Each test builds its own ServerTestSupport and calls
 * prepare, writes its templates through env(), starts the server, and disposes it in a finally
 * block so the server stops even when an assertion fails. The first test views the templates and
 * then sends chart widget ops on the page's session. The second builds a set of pies that each
 * hold an empty slice and checks only that the page still holds a chart table.
 */
package com.fr.web.core.service;

import com.fr.chart.Chart;
import com.fr.chart.ChartCollection;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.util.function.NoneFunction;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.FloatElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.ChartBookIO;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.web.ChartWorkBook;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Charts in the browser through the servlet: a chartlet, charts in a cell and a float element of
 * a viewed template, and op=chart... on its session.
 */
public class ChartServiceTest {

    @Test
    public void chartsArePaintedForChartletsCellsAndFloats() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        // The templates are written after prepare and before start, the order that both tests here
        // keep.
        writeTemplates(server);
        server.start();
        try {
            String chartlet = server.get("chartlet=bar.crt").body;
            // The chartlet page carries the chart's title and an img whose src goes to
            // op=attach_image with the picture's id.
            assertTrue(chartlet, chartlet.contains("<title>bar</title>")
                    && chartlet.contains("<Div><img border=\"0\" src=\"/WebReport/ReportServer?op=attach_image&amp;id="));
            // A chartlet name with no file behind it still gets a page back, and its error message
            // names the missing file.
            String missing = server.get("chartlet=nosuch.crt").body;
            assertTrue(missing, missing.contains("<div id=\"fr-error-message\">Cannot Found Template File:nosuch.crt</div>"));

            String page = server.get("reportlet=chart.cpt").body;
            // sessionOf takes the session ID out of the viewed page, and the ops after it name
            // that session to reach the template's result.
            String sessionID = ServerTestSupport.sessionOf(page);
            String content = server.get("op=page_content&pn=1&sessionID=" + sessionID).body;
            // the cell's chart is painted into the cell, the float's into its chart table
            assertTrue(content, content.contains("colspan=\"3\" rowspan=\"8\"><img border=\"0\" src=\"/WebReport/ReportServer?op=attach_image"));
            // Without the ChartCollection@ text the float's chart is not written out as the
            // object's default string.
            assertTrue(content, content.contains("<table class=\"x-chart-table\"") && !content.contains("ChartCollection@"));

            // a chart widget submit works the chart of the cell or float out again and lists the
            // script-drawn charts to update: with no licence none is drawn by script
            assertEquals("{\"attrList\":[]}", server.get("op=chartwidget&chartID=Cells__A1__A1&chartWidth=300.5&chartHeight=200&sessionID=" + sessionID).body);
            // Float__pie reaches the float by the name that writeTemplates gives it. The cell's
            // chart above is reached by its cell, and its width there is a fraction.
            assertEquals("{\"attrList\":[]}", server.get("op=chartwidget&chartID=Float__pie&chartWidth=300&chartHeight=200&sessionID=" + sessionID).body);
            // Session 1 was never opened, so chartselected gets the error page.
            String timedOut = server.get("op=chartselected&sessionID=1").body;
            assertTrue(timedOut, timedOut.contains("<title>Error</title>"));
        } finally {
            server.dispose();
        }
    }

    @Test
    public void aPieWithAZeroSliceIsPainted() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        // a pie for each column, the pear's slice empty in each: the third pie's lies far from
        // the image's left edge, where its empty highlight has no width at all
        EmbeddedTableData fruit = new EmbeddedTableData();
        fruit.addColumn("name", String.class);
        // There is one ChartSummaryColumn with a NoneFunction for each value column c0 to c2, and
        // each of them feeds one pie.
        ChartSummaryColumn[] pies = new ChartSummaryColumn[3];
        for (int i = 0; i < pies.length; i++) {
            fruit.addColumn("c" + i, Integer.class);
            pies[i] = new ChartSummaryColumn("c" + i, "c" + i, new NoneFunction());
        }
        // Apple is 3 and pear is 0 in every column, so each pie has one full slice and one empty
        // one.
        fruit.addRow(Arrays.asList(new Object[]{"apple", new Integer(3), new Integer(3), new Integer(3)}));
        fruit.addRow(Arrays.asList(new Object[]{"pear", new Integer(0), new Integer(0), new Integer(0)}));
        ChartCollection pie = chart(new PiePlot());
        // The slice names come from the "name" column and the values from the three summary
        // columns.
        pie.setFilterDefinition(new MoreNameCDDefinition(fruit, "name", pies));
        WorkSheet sheet = new WorkSheet();
        sheet.addFloatElement(new FloatElement(0, 0, pie));
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        LocalEnv env = server.env();
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "pie.cpt");
        server.start();
        try {
            String sessionID = ServerTestSupport.sessionOf(server.get("reportlet=pie.cpt").body);
            String content = server.get("op=page_content&pn=1&sessionID=" + sessionID).body;
            // The only check is that the page still holds the chart table.
            assertTrue(content, content.contains("<table class=\"x-chart-table\""));
        } finally {
            server.dispose();
        }
    }

    /**
     * Wraps a plot in a Chart inside a one-chart collection, the value that every template here
     * puts into a cell or a float.
     */
    private static ChartCollection chart(Plot plot) {
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(plot));
        return cc;
    }

    private static void writeTemplates(ServerTestSupport server) throws Exception {
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        // The bar chart's cell starts at A1 and spans 3 columns and 8 rows, which is the colspan
        // and rowspan that the page content is checked for.
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, 3, 8, chart(new Bar2DPlot())));
        // The pie float is placed at (0, 10) and named "pie" so that the chartwidget op can reach
        // it as Float__pie.
        FloatElement fe = new FloatElement(0, 10, chart(new PiePlot()));
        fe.setName("pie");
        sheet.addFloatElement(fe);
        book.addReport(sheet);
        LocalEnv env = server.env();
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "chart.cpt");
        ChartWorkBook chartBook = new ChartWorkBook();
        chartBook.setValue(chart(new Bar2DPlot()));
        // bar.crt is the chartlet that the first test opens with chartlet=bar.crt.
        ChartBookIO.writeChartTemplate(env, chartBook, "bar.crt");
    }
}
