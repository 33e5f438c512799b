package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.unit.OLDPIX;
import com.fr.base.unit.UnitRectangle;
import com.fr.report.CellElementCase;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.KV;
import com.fr.report.io.TemplateImporter;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.painter.BiasTextPainter;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Parts of the engine a template reaches through the servlet: sub reports, slanted text, ...
 */
public class EngineFeaturesTest {
    private static ServerTestSupport server;
    private static LocalEnv env;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        env = new LocalEnv(server.getWebInf().getAbsolutePath());
        FRContext.setCurrentEnv(env);

        WorkSheet sub = new WorkSheet();
        sub.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=$who * 10")));
        sub.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=$x")));
        write(sub, "sub.cpt");
        SubReport subReport = new SubReport();
        subReport.setPackeePath("sub.cpt");
        subReport.setExtendOwnerParameters(true);
        subReport.setParameterKVS(new KV[]{new KV("who", new Formula("=2+3"))});
        WorkSheet main = new WorkSheet();
        main.addCellElement(new DefaultTemplateCellElement(0, 0, subReport));
        main.addCellElement(new DefaultTemplateCellElement(0, 1, new BiasTextPainter("${1+2} kg")));
        write(main, "main.cpt");

        PolyECBlock block = new PolyECBlock();
        block.setBlockName("fruit");
        block.setBounds(new UnitRectangle(new OLDPIX(0), new OLDPIX(0), new OLDPIX(200), new OLDPIX(60)));
        block.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=\"apple\"")));
        PolyWorkSheet poly = new PolyWorkSheet();
        poly.addTemplateBlock(block);
        write(poly, "poly.cpt");
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.dispose();
    }

    private static void write(com.fr.report.TemplateReport sheet, String path) throws Exception {
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, path);
    }

    private static String session(String query) throws Exception {
        String page = server.get(query).body;
        int at = page.indexOf("id=\"fr-sessionid\" value=\"");
        assertTrue(page, at > 0);
        return page.substring(at + 25, page.indexOf('"', at + 25));
    }

    @Test
    public void subReportIsExecutedWithItsAndTheOwnersParameters() throws Exception {
        String content = server.get("op=page_content&pn=1&sessionID=" + session("reportlet=main.cpt&x=7")).body;
        assertTrue(content, content.contains("<table class=\"sub-report\"><tr><td>50</td><td>7</td></tr></table>"));
    }

    @Test
    public void slantedTextRendersItsFormulas() throws Exception {
        ResultWorkBook back = new TemplateImporter().generateResult(new ByteArrayInputStream(
                FruitReport.bytes(server, "op=export&format=cpt&sessionID=" + session("reportlet=main.cpt"))));
        assertEquals("3 kg", ((BiasTextPainter) ((CellElementCase) back.getReport(0)).getCellValue(0, 1)).getText());
    }

    @Test
    public void blockSheetShowsItsCellsInTheAnalysisView() throws Exception {
        String sid = session("reportlet=poly.cpt&op=view");
        String content = server.get("op=view_content&reportIndex=0&sessionID=" + sid).body;
        assertTrue(content, content.contains(">apple<"));
    }
}
