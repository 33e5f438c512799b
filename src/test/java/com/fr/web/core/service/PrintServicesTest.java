/*
 * Starts a local report server with the fruit template, opens a view session and drives each print
 * op of the servlet through HTTP GETs, checking the HTML, XML, PDF and status codes it returns.
 * The printJobs case reuses one session ID across PDF print, applet print with printer offsets,
 * the licensed flash ops and print preview, so the helpers run in the order the main case calls
 * them. Each case calls prepare before writing a template, start after it, and dispose in a
 * finally block so the server is shut down even when an assertion fails.
 */
package com.fr.web.core.service;

import com.fr.data.TableDataColumn;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.ui.ToolBar;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.impl.PrintPreview;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The print jobs through the servlet: PDF print, applet print with the printer offsets kept in
 * FineDB, flash print (licensed), and print preview.
 */
public class PrintServicesTest {

    @Test
    public void printJobs() throws Exception {
        // prepare must come before the template is written and start after it, so the server finds
        // fruit.cpt when it answers.
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        FruitReport.write(server);
        server.start();
        try {
            // Viewing the report creates the session that every print op below is asked about; s
            // is appended to each query.
            String sid = FruitReport.view(server);
            String s = "&sessionID=" + sid;
            pdfPrint(server, sid, s);
            // The offset case leaves the report offset at zero (type 0) when it ends, so later
            // requests in this session see the paper's own margins.
            appletPrintWithOffsets(server, s);

            // flash print needs a licence: without one, pages and page info are refused
            String[] licensed = {"flash_print", "png_print", "flash_getpageinfo"};
            for (int i = 0; i < licensed.length; i++) {
                ServerTestSupport.Response refused = server.get("op=" + licensed[i] + s);
                // Each licensed op is refused with status 500 and the registration message in the
                // body.
                assertEquals(500, refused.status);
                assertTrue(refused.body, refused.body.contains("Please Regist Edition"));
            }
            String install = server.get("op=flash_getflashinstallpath" + s).body;
            // The install path is an absolute URL on the loopback address with whatever port the
            // server got.
            assertTrue(install, install.matches("http://127\\.0\\.0\\.1:\\d+/WebReport/.*install_flash_player\\.exe"));

            String preview = server.get("op=printpreview" + s).body;
            // The preview page carries the viewing session's ID in a form field.
            assertTrue(preview, preview.contains("\"type\":\"preview\"") && preview.contains("value=\"" + sid + "\""));
            String content = server.get("op=printpreview_content&pn=1" + s).body;
            // The content page keeps row order: apple comes before pear in the HTML.
            assertTrue(content, content.contains("contentDIV") && content.indexOf(">apple<") < content.indexOf(">pear<"));
            // the preview's Edit names only the session: its template opens in the edit mode
            String edit = server.get("op=edit" + s).body;
            // The edit page must not carry the viewing session's ID, which shows a new session was
            // made.
            assertTrue(edit, edit.contains("{type: \"edit\"}") && !edit.contains("value=\"" + sid + "\""));
            // the edit session keeps the template's path: its own Edit opens the template again
            String again = server.get("op=edit&sessionID=" + ServerTestSupport.sessionOf(edit)).body;
            assertTrue(again, again.contains("{type: \"edit\"}"));
        } finally {
            server.dispose();
        }
    }

    @Test
    public void printPreviewLeavesTheTemplatesOwnToolbarWhole() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        WorkBook book = FruitReport.book();
        WebPage webPage = new WebPage();
        // The template's own toolbar holds a single Print Preview button.
        webPage.setToolBarManagers(new ToolBarManager[]{new ToolBarManager(new ToolBar(new Widget[]{new PrintPreview()}))});
        book.setReportWebAttr(new ReportWebAttr());
        book.getReportWebAttr().setWebPage(webPage);
        FruitReport.write(server, book);
        server.start();
        try {
            String preview = server.get("op=printpreview&sessionID=" + FruitReport.view(server)).body;
            // The preview page does not show the template's Print Preview button, while the plain
            // report page still does.
            assertFalse(preview, preview.contains("Print Preview"));
            String page = server.get("reportlet=fruit.cpt").body;
            assertTrue(page, page.contains("Print Preview"));
        } finally {
            server.dispose();
        }
    }

    @Test
    public void appletPrintOfALaterPageLeavesTheSessionWhole() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        // 120 one-column rows make the report run past one page, so page index 1 exists.
        EmbeddedTableData rows = new EmbeddedTableData();
        rows.addColumn("n", String.class);
        for (int i = 0; i < 120; i++) {
            rows.addRow(Arrays.asList(new Object[]{"r" + i}));
        }
        WorkBook book = new WorkBook();
        book.putTableData("ds1", rows);
        DSColumn column = new DSColumn();
        column.setDSName("ds1");
        column.setColumn(TableDataColumn.createColumn("n"));
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, column);
        cell.setCellExpandAttr(new CellExpandAttr());
        // Direction 0 is set on the cell's expand attribute so the column fills one row per data
        // row.
        cell.getCellExpandAttr().setDirection((byte) 0);
        sheet.addCellElement(cell);
        book.addReport(sheet);
        LocalEnv env = server.env();
        // The template is written straight to the server's local environment, which the running
        // server then reads.
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "rows.cpt");
        server.start();
        try {
            String s = "&sessionID=" + ServerTestSupport.sessionOf(server.get("reportlet=rows.cpt").body);
            String page = server.get("op=fr_applet_print_getreportpage1" + s).body;
            // Page index 1 holds row r60, so the rows before it fill page 0.
            assertTrue(page, page.contains("<O>r60</O>"));
            String csv = server.get("op=export&format=csv" + s).body;
            // The CSV export, run after the page fetch in the same session, still has all 120
            // values, one token per row.
            assertEquals(csv, 120, csv.trim().split("\\s+").length);
        } finally {
            server.dispose();
        }
    }

    private static void pdfPrint(ServerTestSupport server, String sid, String s) throws Exception {
        String object = server.get("op=fr_pdfprint" + s).body;
        // The reply is a hidden Acrobat OBJECT tag whose param value is the export URL the reader
        // loads.
        assertTrue(object, object.startsWith("<OBJECT ID='PDFReader' WIDTH='0'"));
        // Adding 7 skips the text value=' to reach the URL's first character; the URL ends at the
        // next single quote.
        int at = object.indexOf("value='") + 7;
        String src = object.substring(at, object.indexOf('\'', at));
        // The URL asks for a PDF export of the same session, marked as a PDF print.
        assertTrue(src, src.startsWith("/WebReport/ReportServer?op=export&sessionID=" + sid + "&format=pdf&")
                && src.endsWith("&isPDFPrint=true&extype=ori"));
        String codebase = server.get("op=fr_pdfprint&codebase=true" + s).body;
        // With codebase=true the object is full width and points at the reader installer resource.
        assertTrue(codebase, codebase.contains("WIDTH='100%'") && codebase.contains("op=resource&resource=/AdobeReader.exe"));

        // the reader shows the PDF in the page to print it; once written the check answers ok
        HttpURLConnection pdf = (HttpURLConnection) new URL(server.url(src.substring(src.indexOf('?') + 1))).openConnection();
        assertEquals("application/pdf", pdf.getContentType());
        // The fruit report prints as a single PDF page.
        assertEquals(1, new PdfReader(pdf.getInputStream()).getNumberOfPages());
        // The check answers ok only after the PDF has been fetched above; an unknown session gets
        // error_1.
        assertEquals("ok", server.get("op=fr_checkpdfprint" + s).body);
        assertEquals("error_1", server.get("op=fr_checkpdfprint&sessionID=nosuch").body);
        // Without a session ID the reply is the timeout message with null as the ID.
        assertTrue(server.get("op=fr_pdfprint").body.contains("SessionID: &quot;null&quot; time out."));
    }

    /**
     * The offsets (mm) move the printed page's margins: 1 mm is 144000 units, a global offset
     * for this machine first, then one for this report only, which wins.
     */
    private static void appletPrintWithOffsets(ServerTestSupport server, String s) throws Exception {
        String pages = server.get("op=fr_applet_print" + s).body;
        // Splitting on the tag gives one more piece than there are tags, so subtracting 1 counts
        // one report page.
        assertEquals(1, pages.split("<REPORTPAGE>").length - 1);
        // These are the margins with no offset set: top 987840, left 2743200.
        assertTrue(pages, pages.contains("<Margin top=\"987840\" left=\"2743200\""));
        String page = server.get("op=fr_applet_print_getreportpage0" + s).body;
        assertTrue(page, page.contains("<O>apple</O>") && page.contains("<O>pear</O>") && page.contains("<O t=\"I\">8</O>"));

        String open = server.get("op=printer_offset_open" + s).body;
        // At first the offset type is 0 and the global offset is newOffset with 0.0 for both
        // values.
        assertTrue(open, open.contains("name=\"type\" value=\"0\"") && open.contains("name=\"globeOffset\" value=\"newOffset,0.0,0.0\""));

        // Type 1 saves a global offset of 2.5 mm across and -1 mm down.
        server.get("op=printer_offset_submit&type=1&offset_x=2.5&offset_y=-1&copy_IP=newOffset" + s);
        open = server.get("op=printer_offset_open" + s).body;
        assertTrue(open, open.contains("name=\"type\" value=\"1\"") && open.contains("name=\"globeOffset\" value=\"localOffset,2.5,-1.0\"")
                && open.contains("name=\"singleOffset\" value=\"newOffset,0.0,0.0\""));
        pages = server.get("op=fr_applet_print" + s).body;
        // Top 987840 - 144000 = 843840, left 2743200 + 2.5 × 144000 = 3103200; bottom and right
        // move the other way by the same amounts, so the printed area keeps its size.
        assertTrue(pages, pages.contains("<Margin top=\"843840\" left=\"3103200\" bottom=\"1131840\" right=\"2383200\"/>"));

        // Type 2 saves an offset of 4 mm and 3 mm for this report; the global one stays stored.
        server.get("op=printer_offset_submit&type=2&offset_x=4&offset_y=3&copy_IP=newOffset" + s);
        open = server.get("op=printer_offset_open" + s).body;
        assertTrue(open, open.contains("name=\"type\" value=\"2\"") && open.contains("name=\"singleOffset\" value=\"localOffset,4.0,3.0\"")
                && open.contains("name=\"globeOffset\" value=\"localOffset,2.5,-1.0\""));
        pages = server.get("op=fr_applet_print" + s).body;
        // Top 987840 + 3 × 144000 = 1419840, left 2743200 + 4 × 144000 = 3319200: the report
        // offset replaces the global one, it is not added to it.
        assertTrue(pages, pages.contains("<Margin top=\"1419840\" left=\"3319200\""));

        // a zero offset for this report (type 0) leaves the page where the paper puts it
        server.get("op=printer_offset_submit&type=0&offset_x=9&offset_y=9&copy_IP=localOffset" + s);
        assertTrue(server.get("op=printer_offset_open" + s).body.contains("name=\"type\" value=\"0\""));
        pages = server.get("op=fr_applet_print" + s).body;
        assertTrue(pages, pages.contains("<Margin top=\"987840\" left=\"2743200\""));
        // An unknown session gets a page without the offset form.
        assertFalse(server.get("op=printer_offset_open&sessionID=nosuch").body.contains("printer-offset"));
    }
}
