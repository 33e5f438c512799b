/*
 * Exports three templates through op=export and checks the results with iText's PDF reader and
 * POI's HSSF. A server shared by all the tests is started once, after blocks.cpt, breaks.cpt and
 * pages.cpt are written, and it is disposed after the last test. Each test views a template with
 * view() to get a session and then exports that session, fetching the bytes with
 * FruitReport.bytes. The last two tests take pdfPages of a session before and after another export
 * or view and compare the two, to show that the paper and the page order are left unchanged.
 */
package com.fr.web.core.service;

import com.fr.base.unit.FU;
import com.fr.base.unit.UnitRectangle;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Exports of templates whose pages are more than one plain table, through the servlet.
 */
public class ExportPagesTest {
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        LocalEnv env = server.env();
        // a block report of two blocks side by side, then a plain sheet
        WorkBook blocks = new WorkBook();
        PolyWorkSheet poly = new PolyWorkSheet();
        // The blocks are placed at x = 0 and x = 200 pixels, and each is 150 pixels wide, so they
        // lie side by side without overlapping.
        poly.addTemplateBlock(block("left", 0));
        poly.addTemplateBlock(block("right", 200));
        blocks.addReport(poly);
        WorkSheet sheet = new WorkSheet();
        // pear is on the second sheet, and the test looks for it on the second PDF page.
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "pear"));
        blocks.addReport(sheet);
        TemplateWorkBookIO.writeTemplateWorkBook(env, blocks, "blocks.cpt");
        // a page break before column B and before row 2
        WorkBook breaks = new WorkBook();
        WorkSheet broken = new WorkSheet();
        broken.addCellElement(new DefaultTemplateCellElement(0, 0, "a"));
        DefaultTemplateCellElement b2 = new DefaultTemplateCellElement(1, 1, "b");
        CellPageAttr before = new CellPageAttr();
        before.setPageBeforeColumn(true);
        before.setPageBeforeRow(true);
        // B2 (column 1, row 1) carries both breaks, so the sheet is cut before column B and before
        // row 2.
        b2.setCellPageAttr(before);
        broken.addCellElement(b2);
        breaks.addReport(broken);
        TemplateWorkBookIO.writeTemplateWorkBook(env, breaks, "breaks.cpt");
        // four pages: two cells across, two down, each a page wide and high
        WorkBook pages = new WorkBook();
        WorkSheet four = new WorkSheet();
        String[] texts = {"first", "right", "below", "last"};
        for (int i = 0; i < 4; i++) {
            // i % 2 gives the column and i / 2 the row, so first is A1, right is B1, below is A2
            // and last is B2.
            four.addCellElement(new DefaultTemplateCellElement(i % 2, i / 2, texts[i]));
            // At 96 dpi, 600 px is 6.25 in and 900 px is 9.375 in.
            four.setColumnWidth(i % 2, FU.valueOfPix(600, 96));
            four.setRowHeight(i / 2, FU.valueOfPix(900, 96));
        }
        pages.addReport(four);
        TemplateWorkBookIO.writeTemplateWorkBook(env, pages, "pages.cpt");
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.dispose();
    }

    private static PolyECBlock block(String text, int x) {
        PolyECBlock block = new PolyECBlock();
        block.setBlockName(text);
        // The bounds are given in pixels at 96 dpi: x, then y = 0, a width of 150 and a height of
        // 100.
        block.setBounds(new UnitRectangle(FU.valueOfPix(x, 96), FU.valueOfPix(0, 96),
                FU.valueOfPix(150, 96), FU.valueOfPix(100, 96)));
        block.addCellElement(new DefaultTemplateCellElement(0, 0, text));
        return block;
    }

    private static String view(String path) throws Exception {
        ServerTestSupport.Response page = server.get("reportlet=" + path);
        // Only the session ID of the viewed page is returned.
        return ServerTestSupport.sessionOf(page.body);
    }

    @Test
    public void pagesAfterABlockPageAreExported() throws Exception {
        String q = "op=export&sessionID=" + view("blocks.cpt") + "&format=";
        PdfReader pdf = new PdfReader(FruitReport.bytes(server, q + "pdf&extype=rs"));
        // The block sheet fills one page and the plain sheet another, 2 pages in all.
        assertEquals(2, pdf.getNumberOfPages());
        String second = new PdfTextExtractor(pdf).getTextFromPage(2);
        assertTrue(second, second.contains("pear"));
        // ISO-8859-1 turns each byte into one char, so the RTF text can be searched whatever bytes
        // it holds.
        String rtf = new String(FruitReport.bytes(server, q + "word"), "ISO-8859-1");
        // The trimmed RTF has to end with the "}" that closes its outermost group.
        assertTrue(rtf, rtf.contains("pear") && rtf.trim().endsWith("}"));
    }

    @Test
    public void pageBreaksBeforeColumnBAndRow2ReachTheSheet() throws Exception {
        String q = "op=export&format=excel&extype=simple&sessionID=" + view("breaks.cpt");
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(FruitReport.bytes(server, q))).getSheetAt(0);
        // Each break shows up as a single index, 0, in the sheet's column break list and in its
        // row break list.
        assertArrayEquals(new int[]{0}, sheet.getColumnBreaks());
        assertArrayEquals(new int[]{0}, sheet.getRowBreaks());
    }

    /** Page size and text of every page of the session's PDF. */
    private static String pdfPages(String sessionID) throws Exception {
        PdfReader pdf = new PdfReader(FruitReport.bytes(server, "op=export&format=pdf&sessionID=" + sessionID));
        StringBuffer pages = new StringBuffer();
        for (int i = 1; i <= pdf.getNumberOfPages(); i++) {
            // Each page adds its page size, its trimmed text and a '|', so both the paper and the
            // page order are compared.
            pages.append(pdf.getPageSize(i)).append(new PdfTextExtractor(pdf).getTextFromPage(i).trim()).append('|');
        }
        return pages.toString();
    }

    @Test
    public void aZippedExcelExportLeavesTheSessionsPageOrder() throws Exception {
        String sessionID = view("pages.cpt");
        String before = pdfPages(sessionID);
        // down first: the page below comes second
        assertTrue(before, before.indexOf("below") < before.indexOf("right"));
        // The ldpage export only has to return some bytes; what this test checks is the session
        // after it.
        assertTrue(FruitReport.bytes(server, "op=export&format=excel&extype=ldpage&sessionID=" + sessionID).length > 0);
        assertEquals(before, pdfPages(sessionID));
    }

    @Test
    public void aSimpleSheetLeavesTheSessionsPaper() throws Exception {
        String before = pdfPages(view("pages.cpt"));
        // the whole report shown on one sheet
        String page = server.get("reportlet=pages.cpt&op=simplesheet").body;
        assertTrue(page, page.contains(">last<"));
        // simplesheet opens its own session, and that session's PDF has to match the PDF of an
        // ordinary view.
        assertEquals(before, pdfPages(ServerTestSupport.sessionOf(page)));
    }
}
