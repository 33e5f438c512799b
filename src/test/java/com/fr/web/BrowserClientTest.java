/*
 * Three tests, each on its own server and skipped when Chromium is not installed, check what the
 * browser client does after its scripts run. One dumps the DOM of rows.cpt and checks the first
 * page's rows and the page count. One builds a template with a two-link hyperlink cell and an
 * afterload page script, then clicks through it with ServerTestSupport.drive. One submits the
 * printer offset dialog for a report session and reads the saved values back. Each server is
 * disposed in finally.
 */
package com.fr.web;

import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.WebPage;
import com.fr.report.web.event.Listener;
import com.fr.web.dav.LocalEnv;

import org.junit.Assume;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A report viewed in headless Chromium: the page's scripts load its first page into the pane.
 */
public class BrowserClientTest {

    @Test
    public void pageShowsTheReportsRowsAndItsPageCount() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        ServerTestSupport server = rowsServer();
        try {
            // dumpDom returns the DOM only after the page's scripts had virtual time to load the
            // first page into the pane.
            String dom = Chromium.dumpDom(server.url("reportlet=rows.cpt"));
            int content = dom.indexOf("class=\"fr-content\"");
            // Rows are searched from the fr-content element on, so row1 and row56 count only
            // inside the pane; row57 must appear nowhere, and ">/2<" is the page count of two.
            assertTrue(dom, content > 0 && dom.indexOf(">row1<", content) > 0 && dom.indexOf(">row56<", content) > 0
                    && dom.indexOf(">row57<") < 0 && dom.contains(">/2<"));
        } finally {
            server.dispose();
        }
    }

    @Test
    public void theTemplatesPageScriptAndACellsHyperlinksRun() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, "links");
        // Two named hyperlinks on one cell, so clicking it shows a menu naming both.
        cell.setNameHyperlinkGroup(new NameJavaScriptGroup(new NameJavaScript[]{
                new NameJavaScript("first", new JavaScriptImpl("document.title = 'first';")),
                new NameJavaScript("second", new JavaScriptImpl("document.title = 'second';"))}));
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(cell);
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        // the template's own script after each page
        WebPage webPage = new WebPage();
        // afterload sets the title after each page; the expected "page 1" shows the index this
        // script sees for the first page.
        webPage.addListener(new Listener("afterload", new JavaScriptImpl("document.title = 'page ' + this.currentPageIndex;")));
        ReportWebAttr webAttr = new ReportWebAttr();
        webAttr.setWebPage(webPage);
        book.setReportWebAttr(webAttr);
        LocalEnv env = server.env();
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "links.cpt");
        server.start();
        try {
            // Waits for the cell, clicks it, records the title and visible menu names, clicks
            // second, then records the new title: "page 1", "firstsecond", "second", bracketed by
            // done.
            String shown = server.drive("reportlet=links.cpt",
                    "until(function () { return $f('.fr-content td:contains(links)').length > 0; }, function () {"
                    + " $f('.fr-content td:contains(links)')[0].click();"
                    + " var names = $f('title').text() + ' ' + $f('.fr-hyperlink-menu li:visible').text();"
                    + " $f('.fr-hyperlink-menu li:contains(second)').click();"
                    + " done(names + ' ' + $f('title').text());"
                    + "});");
            assertEquals("[page 1 firstsecond second]", shown);
        } finally {
            server.dispose();
        }
    }

    @Test
    public void thePrinterOffsetTypedInItsDialogIsSaved() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        ServerTestSupport server = rowsServer();
        try {
            String page = server.get("reportlet=rows.cpt").body;
            // Viewing rows.cpt opens a session; the dialog needs its id.
            String s = "&sessionID=" + ServerTestSupport.sessionOf(page);
            // The dialog sits in the driver page's frame f; the script picks mode 2, types offsets
            // 4 and 3, submits, then waits for the result text.
            String shown = server.drive("op=printer_offset_open" + s,
                    "until(function () { return document.getElementById('f').contentDocument.forms[0]; }, function () {"
                    + " var d = document.getElementById('f').contentDocument, form = d.forms[0];"
                    + " form.querySelector('[name=mode][value=\"2\"]').click();"
                    + " form.offset_x.value = '4'; form.offset_y.value = '3';"
                    + " form.querySelector('button').click();"
                    + " until(function () { return d.getElementById('fr-printeroffset-result').textContent; }, function () {"
                    + "  done(d.getElementById('fr-printeroffset-result').textContent); });"
                    + "});");
            assertEquals("[Saved]", shown);
            String open = server.get("op=printer_offset_open" + s).body;
            // Reopening shows type 2 and the offsets stored as localOffset,4.0,3.0.
            assertTrue(open, open.contains("name=\"type\" value=\"2\"") && open.contains("name=\"singleOffset\" value=\"localOffset,4.0,3.0\""));
        } finally {
            server.dispose();
        }
    }

    /**
     * A started server whose reportlets hold rows.cpt.
     */
    private static ServerTestSupport rowsServer() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        // The copy goes into the prepared webapp before start; REPLACE_EXISTING overwrites a
        // rows.cpt already there.
        Files.copy(Paths.get("src/test/resources/com/fr/web/rows.cpt"), new File(server.getWebInf(), "reportlets/rows.cpt").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        server.start();
        return server;
    }
}
