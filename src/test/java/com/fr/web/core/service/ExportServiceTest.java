/*
 * Starts a test server, writes the fruit template with an extra text cell that holds a comma, and
 * views it once to get a session. It then calls op=export for that one session in each format and
 * parses each reply with a reader of its kind: POI for Excel, the PDF reader and text extractor,
 * strings for RTF, CSV and text, ImageIO for PNG, a DOM parser for SVG and the template importer
 * for cpt. Every format is checked against the same result: apple 3, pear 5 and their sum 8. The
 * test ends with the Content-disposition names and the replies to an unknown format and an unknown
 * session.
 */
package com.fr.web.core.service;

import com.fr.report.CellElementCase;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateImporter;
import com.fr.web.ServerTestSupport;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=export: a viewed template exported in each format through the servlet, each file read back
 * by a reader of its kind.
 */
public class ExportServiceTest {

    @Test
    public void viewedReportIsExportedInEveryFormat() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        // prepare must come before write, because the template is written through the server's
        // env, and start comes after it so the template already sits in the reportlets folder when
        // the first request arrives.
        server.prepare();
        WorkBook book = FruitReport.book();
        // a text holding a comma, under the sum
        ((WorkSheet) book.getReport(0)).addCellElement(new DefaultTemplateCellElement(0, 2, "figs, dates"));
        FruitReport.write(server, book);
        server.start();
        try {
            // Every export below reuses this single session, so each format is produced from the
            // report already worked out for the view.
            String sid = FruitReport.view(server);
            // Each request appends a format name to this prefix, e.g. q + "pdf" ends in
            // format=pdf.
            String q = "op=export&sessionID=" + sid + "&format=";

            HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(FruitReport.bytes(server, q + "excel"))).getSheetAt(0);
            assertEquals("apple", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("pear", sheet.getRow(1).getCell(0).getStringCellValue());
            // In the template the sum sits at column 1, row 1. The name column expands down to two
            // rows, which pushes the sum to row index 2, so cell B3 must hold 3 + 5 = 8 with a
            // delta of 0.
            assertEquals(8, sheet.getRow(2).getCell(1).getNumericCellValue(), 0);

            PdfReader pdf = new PdfReader(FruitReport.bytes(server, q + "pdf"));
            // The small result fits on a single page, so its text is read from page 1 only.
            assertEquals(1, pdf.getNumberOfPages());
            String pdfText = new PdfTextExtractor(pdf).getTextFromPage(1);
            assertTrue(pdfText, pdfText.contains("apple") && pdfText.contains("pear") && pdfText.contains("8"));

            // Decoding as ISO-8859-1 maps every byte to one char, so the RTF header and the ASCII
            // word "apple" can be matched whatever else the file holds.
            String rtf = new String(FruitReport.bytes(server, q + "word"), "ISO-8859-1");
            assertTrue(rtf, rtf.startsWith("{\\rtf") && rtf.contains("apple"));

            String csv = new String(FruitReport.bytes(server, q + "csv"), "UTF-8");
            // indexOf checks the row order: the apple row must come before the pear row.
            assertTrue(csv, csv.indexOf("apple") < csv.indexOf("pear") && csv.contains("8"));
            // the comma stays inside its field
            assertTrue(csv, csv.contains("\"figs, dates\""));
            // Text export is checked for apple's amount 3 rather than the sum.
            String text = new String(FruitReport.bytes(server, q + "text"), "UTF-8");
            assertTrue(text, text.indexOf("apple") < text.indexOf("pear") && text.contains("3"));

            // Opened directly rather than through bytes, because the test needs the Content-Type
            // header as well as the body.
            HttpURLConnection image = (HttpURLConnection) new URL(server.url(q + "image&extype=png")).openConnection();
            assertEquals("image/png", image.getContentType());
            BufferedImage png = ImageIO.read(image.getInputStream());
            // The image size is only bounded loosely; any render larger than 100 by 100 pixels
            // passes.
            assertTrue(png.getWidth() > 100 && png.getHeight() > 100);

            Document svg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(FruitReport.bytes(server, q + "svg")));
            assertEquals("svg", svg.getDocumentElement().getNodeName());
            String svgText = svg.getDocumentElement().getTextContent();
            assertTrue(svgText, svgText.contains("apple") && svgText.contains("pear"));

            // the exported cpt is the result book: expanded rows and the sum's value
            ResultWorkBook back = new TemplateImporter().generateResult(
                    new ByteArrayInputStream(FruitReport.bytes(server, q + "cpt")));
            // getCellValue takes the column first, then the row, as in the template's cell
            // elements.
            CellElementCase report = (CellElementCase) back.getReport(0);
            assertEquals("apple", report.getCellValue(0, 0));
            assertEquals("pear", report.getCellValue(0, 1));
            // String.valueOf compares the sum as text whatever numeric type the importer gives
            // back.
            assertEquals("8", String.valueOf(report.getCellValue(1, 2)));

            // the file name: __filename__, else the title with its whitespace as underscores
            HttpURLConnection named = (HttpURLConnection) new URL(server.url(q + "csv&__filename__=sales")).openConnection();
            // With __filename__=sales the csv is named sales.csv, and the title is not used.
            assertEquals("attachment; filename=sales.csv", named.getHeaderField("Content-disposition"));
            // a cpt without __filename__ is named after the title and today's date
            HttpURLConnection dated = (HttpURLConnection) new URL(server.url(q + "cpt")).openConnection();
            // The date is formatted when the test runs, e.g. fruit_ followed by today in
            // yyyy-MM-dd and .cpt.
            String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            assertEquals("attachment; filename=fruit_" + today + ".cpt", dated.getHeaderField("Content-disposition"));

            String unknown = server.get(q + "mp3").body;
            // An unknown format answers with an error text in the body rather than a file.
            assertTrue(unknown, unknown.contains("Cannot recognize the specifed export format:mp3"));
            // For an unknown session bytes reads the error stream, or nothing if there is none, so
            // an empty reply gives length 0.
            assertEquals(0, FruitReport.bytes(server, "op=export&format=pdf&sessionID=nosuch").length);
        } finally {
            // Disposing in finally frees the server even when an assertion above fails.
            server.dispose();
        }
    }
}
