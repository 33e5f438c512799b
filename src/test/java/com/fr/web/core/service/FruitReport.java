package com.fr.web.core.service;

import com.fr.base.Formula;
import com.fr.data.TableDataColumn;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/**
 * The small template the service tests view (fruit names and amounts with their sum), and the
 * raw bytes of a response.
 */
public class FruitReport {

    /**
     * Writes fruit.cpt into the webapp's reportlets: apple 3, pear 5 and their sum 8.
     */
    static void write(ServerTestSupport server) throws Exception {
        // Writes the default fruit workbook; tests that need a different toolbar or web attributes
        // build on book() and call the two-argument write instead.
        write(server, book());
    }

    /**
     * The fruit workbook: apple 3, pear 5 (the rows of table data ds1) and their sum 8.
     */
    public static WorkBook book() {
        WorkBook book = new WorkBook();
        EmbeddedTableData fruit = new EmbeddedTableData();
        fruit.addColumn("name", String.class);
        fruit.addColumn("amount", Integer.class);
        fruit.addRow(Arrays.asList(new Object[]{"apple", new Integer(3)}));
        fruit.addRow(Arrays.asList(new Object[]{"pear", new Integer(5)}));
        book.putTableData("ds1", fruit);
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement name = new DefaultTemplateCellElement(0, 0, column("name"));
        CellExpandAttr down = new CellExpandAttr();
        // Only the name cell gets an expand attribute. The applet page test expects apple, pear
        // and the sum 8 on a single page.
        down.setDirection((byte) 0);
        name.setCellExpandAttr(down);
        sheet.addCellElement(name);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, column("amount")));
        // This cell sits at column 1, row 1, just under the amount cell B1 (column 1, row 0). It
        // sums the amounts: 3 + 5 = 8.
        sheet.addCellElement(new DefaultTemplateCellElement(1, 1, new Formula("=sum(B1)")));
        book.addReport(sheet);
        return book;
    }

    /**
     * Writes the book as fruit.cpt into the webapp's reportlets.
     */
    public static void write(ServerTestSupport server, WorkBook book) throws Exception {
        LocalEnv env = server.env();
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "fruit.cpt");
    }

    /**
     * Views fruit.cpt and gives the session id of its page.
     */
    static String view(ServerTestSupport server) throws Exception {
        ServerTestSupport.Response page = server.get("reportlet=fruit.cpt");
        return ServerTestSupport.sessionOf(page.body);
    }

    static byte[] bytes(ServerTestSupport server, String query) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(server.url(query)).openConnection();
        // For a status of 400 or more, getInputStream throws, so the error stream is read instead.
        // It may be null when the response has no body.
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // A null stream gives an empty array rather than an exception.
        while (in != null && (len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static DSColumn column(String name) {
        DSColumn column = new DSColumn();
        // Must match the name the table data is put under in book().
        column.setDSName("ds1");
        column.setColumn(TableDataColumn.createColumn(name));
        return column;
    }
}
