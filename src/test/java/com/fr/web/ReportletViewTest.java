package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.data.TableDataColumn;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.web.dav.LocalEnv;

import org.junit.Test;

import java.util.Arrays;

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
            int at = page.body.indexOf("id=\"fr-sessionid\" value=\"");
            assertTrue(page.body, at > 0);
            String sessionID = page.body.substring(at + 25, page.body.indexOf('"', at + 25));

            String content = server.get("op=page_content&pn=1&sessionID=" + sessionID).body;
            int apple = content.indexOf(">apple<");
            int pear = content.indexOf(">pear<");
            int total = content.indexOf(">8<");
            assertTrue(content, apple > 0 && apple < pear && pear < total);
            // the pages of all the sheets are numbered one after the other
            assertTrue(content, content.contains("name=\"currentPageNumber\" value=\"1\"") && content.contains("name=\"totalPages\" value=\"2\""));
            content = server.get("op=page_content&pn=2&sessionID=" + sessionID).body;
            assertTrue(content, content.contains(">second sheet<") && content.contains("name=\"currentPageNumber\" value=\"2\""));

            String missing = server.get("reportlet=nosuch.cpt").body;
            assertTrue(missing, missing.contains("<div id=\"fr-error-message\">Can not read the template nosuch.cpt.</div>"));
        } finally {
            server.dispose();
        }
    }

    private static void writeTemplate(ServerTestSupport server) throws Exception {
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
        down.setDirection((byte) 0);
        name.setCellExpandAttr(down);
        sheet.addCellElement(name);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, column("amount")));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 1, new Formula("=sum(B1)")));
        book.addReport(sheet);
        WorkSheet second = new WorkSheet();
        second.addCellElement(new DefaultTemplateCellElement(0, 0, "second sheet"));
        book.addReport(second);
        LocalEnv env = new LocalEnv(server.getWebInf().getAbsolutePath());
        FRContext.setCurrentEnv(env);
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "fruit.cpt");
    }

    private static DSColumn column(String name) {
        DSColumn column = new DSColumn();
        column.setDSName("ds1");
        column.setColumn(TableDataColumn.createColumn(name));
        return column;
    }
}
