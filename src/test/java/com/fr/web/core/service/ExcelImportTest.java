/*
 * Imports Excel files into a fill-in report through the servlet. The test writes import.cpt, opens
 * it with op=write and keeps the session. It then posts an .xls file and later an .xlsx file to
 * op=write_importExcelData for that session, each as a multipart body that upload() builds by
 * hand, and reads write_content after each import. The .xls file checks that the footer row of the
 * file ends the imported fruits, and the .xlsx file checks that a cell with a border in the
 * automatic colour is still taken in.
 */
package com.fr.web.core.service;

import com.fr.data.TableDataColumn;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.web.ui.NumberEditor;
import com.fr.report.web.ui.TextEditor;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTColor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An Excel file imported into a fill-in report through the servlet (op=write_importExcelData).
 */
public class ExcelImportTest {

    @Test
    public void theFooterEndsTheImportedRows() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        LocalEnv env = server.env();
        // The template has to be written before the server starts, as in the other tests.
        TemplateWorkBookIO.writeTemplateWorkBook(env, template(), "import.cpt");
        server.start();
        try {
            ServerTestSupport.Response page = server.get("reportlet=import.cpt&op=write");
            String sessionID = ServerTestSupport.sessionOf(page.body);

            // three fruits, then the footer with its two labels
            HSSFWorkbook xls = new HSSFWorkbook();
            HSSFSheet sheet = xls.createSheet();
            // The last row repeats the template's footer labels. Its second value is text rather
            // than an Integer, which is why the loop below branches on its type.
            Object[][] rows = {{"apple", 3}, {"pear", 5}, {"fig", 7}, {"Total", "End"}};
            for (int r = 0; r < rows.length; r++) {
                sheet.createRow(r).createCell(0).setCellValue((String) rows[r][0]);
                if (rows[r][1] instanceof Integer) {
                    // Integers become numeric cells and strings become text cells.
                    sheet.getRow(r).createCell(1).setCellValue(((Integer) rows[r][1]).intValue());
                } else {
                    sheet.getRow(r).createCell(1).setCellValue((String) rows[r][1]);
                }
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            xls.write(file);
            assertEquals("success", upload(server, "op=write_importExcelData&sessionID=" + sessionID, file.toByteArray(), "fruit.xls"));

            String content = server.get("op=write_content&reportIndex=0&sessionID=" + sessionID).body;
            assertTrue(content, content.contains(">fig<") && content.contains(">Total<"));
            // the footer stays one footer: it is not taken in as a fruit too
            assertEquals(content, content.indexOf(">Total<"), content.lastIndexOf(">Total<"));

            // an Excel 2007 file (its colours RGB, without alpha) is taken in too
            XSSFWorkbook xlsx = new XSSFWorkbook();
            // A new workbook whose single cell, A1 of its first sheet, holds kiwi.
            XSSFCell kiwi = xlsx.createSheet().createRow(0).createCell(0);
            kiwi.setCellValue("kiwi");
            // a border in the automatic colour has no RGB bytes
            XSSFCellStyle bordered = xlsx.createCellStyle();
            bordered.setBorderTop(CellStyle.BORDER_THIN);
            // A CTColor with only its auto flag set, so the XSSFColor built from it carries no RGB
            // value.
            CTColor automatic = CTColor.Factory.newInstance();
            automatic.setAuto(true);
            bordered.setTopBorderColor(new XSSFColor(automatic));
            kiwi.setCellStyle(bordered);
            // reset empties the buffer so the .xlsx bytes do not follow the earlier .xls bytes.
            file.reset();
            xlsx.write(file);
            assertEquals("success", upload(server, "op=write_importExcelData&sessionID=" + sessionID, file.toByteArray(), "fruit.xlsx"));
            content = server.get("op=write_content&reportIndex=0&sessionID=" + sessionID).body;
            // Only the new cell's value is checked.
            assertTrue(content, content.contains(">kiwi<"));
        } finally {
            server.dispose();
        }
    }

    /**
     * Fruit names expanding down (apple only), each with its amount to fill in; under them a
     * footer of two labels, "Total" and "End".
     */
    private static WorkBook template() {
        WorkBook book = new WorkBook();
        EmbeddedTableData fruit = new EmbeddedTableData();
        fruit.addColumn("name", String.class);
        fruit.addColumn("amount", Integer.class);
        fruit.addRow(Arrays.asList(new Object[]{"apple", new Integer(3)}));
        book.putTableData("ds1", fruit);
        WorkSheet sheet = new WorkSheet();
        // The name cell is A1 and the amount cell is B1, both bound to the columns of ds1, which
        // holds a single apple row.
        DefaultTemplateCellElement name = new DefaultTemplateCellElement(0, 0, column("name"));
        CellExpandAttr down = new CellExpandAttr();
        down.setDirection((byte) 0);
        name.setCellExpandAttr(down);
        // Each data cell gets an editor widget: a text editor for the name and a number editor for
        // the amount.
        name.setWidget(new TextEditor());
        sheet.addCellElement(name);
        DefaultTemplateCellElement amount = new DefaultTemplateCellElement(1, 0, column("amount"));
        amount.setWidget(new NumberEditor());
        sheet.addCellElement(amount);
        // The footer labels sit in row 1, under the data row, so they come after whatever rows the
        // names expand into.
        sheet.addCellElement(new DefaultTemplateCellElement(0, 1, "Total"));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 1, "End"));
        book.addReport(sheet);
        return book;
    }

    /**
     * Binds a column of ds1, chosen by its name, to a cell value.
     */
    private static DSColumn column(String name) {
        DSColumn column = new DSColumn();
        column.setDSName("ds1");
        column.setColumn(TableDataColumn.createColumn(name));
        return column;
    }

    /**
     * Posts a multipart/form-data body with one part named "file", whose header gives the file
     * name and an Excel content type, and returns the response body read as UTF-8.
     * HttpURLConnection.getInputStream throws on an error status, so a failed import fails the
     * test instead of returning text.
     */
    private static String upload(ServerTestSupport server, String query, byte[] xls, String filename) throws Exception {
        String boundary = "----jimport";
        HttpURLConnection con = (HttpURLConnection) new URL(server.url(query)).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = con.getOutputStream();
        // The part headers end with CRLF, and a blank line separates them from the file's bytes.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\""
                + "\r\nContent-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
        out.write(xls);
        // The CRLF before the closing delimiter belongs to the delimiter, not to the file. The
        // delimiter ends with "--" because it closes the body.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        InputStream in = con.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int b;
        // The response is read byte by byte until the end of the stream, which read marks with -1.
        while ((b = in.read()) != -1) {
            body.write(b);
        }
        return new String(body.toByteArray(), "UTF-8");
    }
}
