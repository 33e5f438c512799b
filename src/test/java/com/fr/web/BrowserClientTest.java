package com.fr.web;

import com.fr.base.FRContext;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.js.JavaScriptImpl;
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
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        Files.copy(Paths.get("src/test/resources/com/fr/web/rows.cpt"), new File(server.getWebInf(), "reportlets/rows.cpt").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        server.start();
        try {
            String dom = Chromium.dumpDom(server.url("reportlet=rows.cpt"));
            int content = dom.indexOf("class=\"fr-content\"");
            assertTrue(dom, content > 0 && dom.indexOf(">row1<", content) > 0 && dom.indexOf(">row56<", content) > 0
                    && dom.indexOf(">row57<") < 0 && dom.contains(">/2<"));
        } finally {
            server.dispose();
        }
    }

    @Test
    public void aCellOfTwoHyperlinksShowsTheirMenuAndTheOnePickedIsRun() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, "links");
        cell.setNameHyperlinkGroup(new NameJavaScriptGroup(new NameJavaScript[]{
                new NameJavaScript("first", new JavaScriptImpl("document.title = 'first';")),
                new NameJavaScript("second", new JavaScriptImpl("document.title = 'second';"))}));
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(cell);
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        LocalEnv env = new LocalEnv(server.getWebInf().getAbsolutePath());
        FRContext.setCurrentEnv(env);
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "links.cpt");
        server.start();
        try {
            String shown = server.drive("reportlet=links.cpt",
                    "until(function () { return $f('.fr-content td:contains(links)').length > 0; }, function () {"
                    + " $f('.fr-content td:contains(links)')[0].click();"
                    + " var names = $f('.fr-hyperlink-menu li:visible').text();"
                    + " $f('.fr-hyperlink-menu li:contains(second)').click();"
                    + " done(names + ' ' + $f('title').text());"
                    + "});");
            assertEquals("[firstsecond second]", shown);
        } finally {
            server.dispose();
        }
    }
}
