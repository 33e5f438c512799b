/*
 * Edits the result of fruit.cpt in the browser's edit mode. Before each test the server is started
 * fresh with the template written by ViewServiceTest.writeTemplate, and the edit page and its
 * session ID are kept in fields; the server is disposed after each test. The first test sends the
 * edit ops over HTTP through edit(), which adds reportIndex=0 and the kept session: it changes a
 * cell, reads the content again, saves an edited workbook and checks the .cpr file that results.
 * The second test does the same through a headless Chromium page, and it is skipped when Chromium
 * is not available.
 */
package com.fr.web.core.service;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.web.Chromium;
import com.fr.web.ServerTestSupport;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Editing the result of a template (reportlet=x.cpt&op=edit) through the servlet: the edit page,
 * the sheet's content, a changed cell (op=edit_cal_cell) and the edited result saved as a .cpr.
 */
public class EditServiceTest {
    private ServerTestSupport server;
    private String sessionID;
    private String page;

    @Before
    public void editTemplate() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        // The values checked below come from this template: amounts 3, 5 and 4 in B1 to B3, and
        // their total in B4.
        ViewServiceTest.writeTemplate(server);
        server.start();
        page = server.get("reportlet=fruit.cpt&op=edit").body;
        assertTrue(page, page.contains("var frConfig = {type: \"edit\"}") && page.contains("[{\"title\":\"sheet1\"}]"));
        // Every edit op in both tests names this session.
        sessionID = ServerTestSupport.sessionOf(page);
    }

    @After
    public void dispose() throws Exception {
        server.dispose();
    }

    @Test
    public void cellsAreChangedInTheSessionAndTheResultIsSaved() throws Exception {
        // the edit page again, for the session
        assertEquals(page, edit("edit_init"));
        String content = edit("edit_content");
        assertTrue(content, content.contains("fr-edit-sheetcontent-container"));
        // Before any change B1 is 3 and the total is 12, so the other two amounts add up to 9.
        assertTrue(content, content.contains("row=\"0\" col=\"1\">3<") && content.contains("row=\"3\" col=\"1\">12<"));

        // the client sends the changed cell, named by its sheet index, and which cell it is
        String cal = edit("edit_cal_cell&editcol=1&editrow=0&editReportIndex=0&loadidxs=%5B0%5D&reportXML="
                + URLEncoder.encode(changedCell(10), "UTF-8"));
        // Column 1, row 0 is B1. %5B0%5D is "[0]" URL-encoded. The reportXML carries the one-cell
        // workbook made by changedCell(10).
        assertTrue(cal, cal.contains("\"success\":true"));
        // the total keeps its formula over the result cells, so it is worked out again: 10 + 5 + 4
        assertTrue(cal, cal.contains("\"cv\":19"));
        content = edit("edit_content");
        assertTrue(content, content.contains("row=\"0\" col=\"1\">10<") && content.contains("row=\"1\" col=\"1\">5<"));
        assertTrue(content, content.contains("row=\"3\" col=\"1\">19<"));
        // no changed cell: nothing is calculated
        assertEquals("", edit("edit_cal_cell&editReportIndex=0&loadidxs=%5B0%5D"));

        // saving: the value marked dirty (vd="1") replaces the session's, the other is kept
        String edited = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook>"
                + "<Report class=\"com.fr.report.EditResultWorkSheet\" name=\"0\"><CellElementList>"
                + "<C c=\"1\" r=\"1\" vd=\"1\"><O t=\"I\">8</O></C><C c=\"1\" r=\"2\"><O t=\"I\">99</O></C>"
                + "</CellElementList></Report></WorkBook>";
        // The dirty B2 (c=1, r=1) becomes 8, while B3, sent as 99 without vd, keeps its value of
        // 4.
        assertEquals("success", edit("edit_savereport&editReportXML=" + URLEncoder.encode(edited, "UTF-8")));
        content = edit("edit_content");
        assertTrue(content, content.contains("row=\"1\" col=\"1\">8<") && content.contains("row=\"2\" col=\"1\">4<"));
        // Saving also writes the result as fruit.cpr in the reportlets folder, next to the
        // template.
        File saved = new File(server.getWebInf(), "reportlets/fruit.cpr");
        assertTrue(saved.exists());
        String cpr = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        // The .cpr holds both the earlier cell change (10) and the saved value (8), as well as
        // untouched text such as pear.
        assertTrue(cpr, cpr.contains(">10<") && cpr.contains(">8<") && cpr.contains(">pear<"));
        assertFalse(cpr, cpr.contains(">99<"));

        // an unknown session gets the error page
        String timedOut = server.get("op=edit_content&reportIndex=0&sessionID=1").body;
        // Session 1 was never opened.
        assertTrue(timedOut, timedOut.contains("<title>Error</title>") && timedOut.contains("time out"));
    }

    @Test
    public void aCellEditedInTheBrowserIsWorkedOutAndSaved() throws Exception {
        // Assume skips the test, rather than failing it, on machines without Chromium.
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        // The script waits until the cells are drawn, types 10 into B1 and waits for B4 to show
        // 19. It then clicks Save and passes the message text back through done.
        String shown = server.drive("reportlet=fruit.cpt&op=edit",
                "until(function () { return $f('.fr-content td[row]').length > 0; }, function () {"
                + " $f('.fr-content td[col=1][row=0]').click();"
                + " $f('.fr-content td[col=1][row=0] input').val('10').change();"
                + " until(function () { return $f('.fr-content td[col=1][row=3]').text() == '19'; }, function () {"
                + "  $f('.fr-button:contains(Save)').click();"
                + "  until(function () { return $f('.fr-message').text(); }, function () { done($f('.fr-message').text()); });"
                + " });"
                + "});");
        assertEquals("[Saved]", shown);
        String cpr = new String(Files.readAllBytes(new File(server.getWebInf(), "reportlets/fruit.cpr").toPath()), "UTF-8");
        // The .cpr holds the typed 10 and the total of 19 that was worked out from it.
        assertTrue(cpr, cpr.contains(">10<") && cpr.contains(">19<"));
    }

    private String edit(String op) throws Exception {
        return server.get("op=" + op + "&reportIndex=0&sessionID=" + sessionID).body;
    }

    /**
     * Builds a workbook whose one report is named "0", the sheet index that edit_cal_cell names.
     * The report holds the new amount at column 1, row 0 (B1), and the workbook is serialised
     * through XMLPrintWriter into a string.
     */
    private static String changedCell(int amount) {
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new Integer(amount)));
        book.addReport("0", sheet);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        book.writeXML(writer);
        writer.flush();
        return new String(out.toByteArray());
    }
}
