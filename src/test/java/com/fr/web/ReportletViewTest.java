/*
 * Writes FruitReport's book plus a second sheet into the prepared webapp, starts the server, opens
 * fruit.cpt for a session id, then reads page_content for pages 1 and 2 with it. Page numbers run
 * across both sheets, so the second sheet's content is page 2 of 2. A request for a missing
 * template is checked for its error message.
 */
package com.fr.web;

import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.web.core.service.FruitReport;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A template in WEB-INF/reportlets viewed through the servlet: its page, then its content.
 */
public class ReportletViewTest {

    @Test
    public void templateIsExpandedAndShownPageByPage() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        writeTemplate(server);
        server.start();
        try {
            ServerTestSupport.Response page = server.get("reportlet=fruit.cpt");
            assertEquals(200, page.status);
            // sessionOf fails the test if the page holds no session field.
            String sessionID = ServerTestSupport.sessionOf(page.body);

            String content = server.get("op=page_content&pn=1&sessionID=" + sessionID).body;
            int apple = content.indexOf(">apple<");
            int pear = content.indexOf(">pear<");
            int total = content.indexOf(">8<");
            // Row order is checked by position: apple before pear, and the cell showing 8 after
            // both.
            assertTrue(content, apple > 0 && apple < pear && pear < total);
            // the pages of all the sheets are numbered one after the other
            assertTrue(content, content.contains("name=\"currentPageNumber\" value=\"1\"") && content.contains("name=\"totalPages\" value=\"2\""));
            content = server.get("op=page_content&pn=2&sessionID=" + sessionID).body;
            assertTrue(content, content.contains(">second sheet<") && content.contains("name=\"currentPageNumber\" value=\"2\""));
            // the rows below the last cell, spanned by the first: one each, in order
            assertTrue(content, content.indexOf("tridx=\"1\"") < content.indexOf("tridx=\"2\"") && content.indexOf("tridx=\"1\"") > 0);

            // A missing template still returns a page, carrying the error div.
            String missing = server.get("reportlet=nosuch.cpt").body;
            assertTrue(missing, missing.contains("<div id=\"fr-error-message\">Can not read the template nosuch.cpt.</div>"));
        } finally {
            server.dispose();
        }
    }

    /**
     * The fruit template with a second sheet.
     */
    private static void writeTemplate(ServerTestSupport server) throws Exception {
        WorkBook book = FruitReport.book();
        WorkSheet second = new WorkSheet();
        // The second sheet's first cell spans rows below the other cell, which the tridx check on
        // page 2 relies on.
        second.addCellElement(new DefaultTemplateCellElement(0, 0, 1, 3, "second sheet"));
        second.addCellElement(new DefaultTemplateCellElement(1, 0, "b"));
        book.addReport(second);
        FruitReport.write(server, book);
    }
}
