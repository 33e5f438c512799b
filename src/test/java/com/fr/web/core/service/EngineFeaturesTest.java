/*
 * Writes several templates into the server's environment once, starts the server, then requests
 * each through the servlet and checks the HTML, exported template or image returned. The shared
 * templates are a main sheet with a sub report and slanted text, a block sheet, a sheet with a
 * header formula and image, and a page-query sheet over an in-memory HSQLDB table. Two tests write
 * their own templates after start. write() wraps one sheet in a workbook and saves it, and
 * session() opens a report and returns its session id.
 */
package com.fr.web.core.service;

import com.fr.base.Formula;
import com.fr.data.TableDataColumn;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.LayerReportAttr;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.ReportHF;
import com.fr.report.ReportSettings;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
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

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Parts of the engine a template reaches through the servlet: sub reports, slanted text with
 * formulas, the analysis view of a block sheet, header formulas and images, page query.
 */
public class EngineFeaturesTest {
    private static ServerTestSupport server;
    private static LocalEnv env;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        env = server.env();

        WorkSheet sub = new WorkSheet();
        // who times 10 and x as given: with who set to 2+3 and x=7 in the owner's URL, the row
        // reads 50 and 7.
        sub.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=$who * 10")));
        sub.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=$x")));
        write(sub, "sub.cpt");
        SubReport subReport = new SubReport();
        subReport.setPackeePath("sub.cpt");
        // Lets the sub report see the owner's parameters, here x, alongside who from its own list.
        subReport.setExtendOwnerParameters(true);
        subReport.setParameterKVS(new KV[]{new KV("who", new Formula("=2+3"))});
        WorkSheet main = new WorkSheet();
        main.addCellElement(new DefaultTemplateCellElement(0, 0, subReport));
        // ${1+2} is a formula inside the slanted text; the exported copy carries it evaluated, as
        // '3 kg'.
        main.addCellElement(new DefaultTemplateCellElement(0, 1, new BiasTextPainter("${1+2} kg")));
        write(main, "main.cpt");

        PolyECBlock block = new PolyECBlock();
        block.setBlockName("fruit");
        block.setBounds(new UnitRectangle(new OLDPIX(0), new OLDPIX(0), new OLDPIX(200), new OLDPIX(60)));
        block.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=\"apple\"")));
        PolyWorkSheet poly = new PolyWorkSheet();
        poly.addTemplateBlock(block);
        write(poly, "poly.cpt");

        WorkSheet headed = new WorkSheet();
        headed.addCellElement(new DefaultTemplateCellElement(0, 0, "body"));
        ReportSettings settings = new ReportSettings();
        settings.setHeaderHeight(new OLDPIX(40));
        headed.setReportSettings(settings);
        ReportHF header = new ReportHF();
        // "WWWW" + (1 + 1) gives WWWW2, drawn in the header's left part where the test counts dark
        // pixels.
        header.getLeftList().add(new FormulaHFElement("=\"WWWW\" + (1 + 1)"));
        // A solid 30 by 30 red image (900 pixels) for the header's right part, where the test
        // counts strongly red pixels.
        BufferedImage red = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 30, 30);
        g.dispose();
        header.getRightList().add(new ImageHFElement(red));
        headed.setHeader(0, header);
        write(headed, "headed.cpt");

        // Creates the table in the named in-memory database and inserts 100 + i for i from 1 to 5,
        // giving ids 101 to 105.
        Class.forName("org.hsqldb.jdbcDriver");
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:pagequery", "sa", "");
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE t (id INT)");
        for (int i = 1; i <= 5; i++) {
            st.execute("INSERT INTO t VALUES (" + (100 + i) + ")");
        }
        conn.close();
        WorkBook book = new WorkBook();
        // The report's connection names the same in-memory database, and its query orders by id,
        // fixing which ids land on which page.
        book.putTableData("ds1", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbcDriver",
                "jdbc:hsqldb:mem:pagequery", "sa", ""), "select id from t order by id"));
        WorkSheet paged = new WorkSheet();
        DSColumn id = new DSColumn();
        id.setDSName("ds1");
        id.setColumn(TableDataColumn.createColumn("ID"));
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, id);
        CellExpandAttr down = new CellExpandAttr();
        down.setDirection((byte) 0);
        cell.setCellExpandAttr(down);
        paged.addCellElement(cell);
        LayerReportAttr layer = new LayerReportAttr();
        // Two rows a page over five rows gives three pages: 101 and 102, 103 and 104, then 105.
        layer.setPageQuery(true);
        layer.setCountPerPage(2);
        paged.setLayerReportAttr(layer);
        book.addReport(paged);
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "paged.cpt");
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.dispose();
    }

    /**
     * Each template gets its own one-sheet workbook, saved at path in the server's env.
     */
    private static void write(com.fr.report.TemplateReport sheet, String path) throws Exception {
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, path);
    }

    /**
     * Opens the report at query and takes the session id from the page, for the content, export
     * and image requests that follow.
     */
    private static String session(String query) throws Exception {
        String page = server.get(query).body;
        return ServerTestSupport.sessionOf(page);
    }

    @Test
    public void subReportIsExecutedWithItsAndTheOwnersParameters() throws Exception {
        // The sub report renders as a nested table in the owner's cell; 7 can only come from the
        // inherited owner parameter x.
        String content = server.get("op=page_content&pn=1&sessionID=" + session("reportlet=main.cpt&x=7")).body;
        assertTrue(content, content.contains("<table class=\"sub-report\"><tr><td>50</td><td>7</td></tr></table>"));
    }

    @Test
    public void slantedTextRendersItsFormulas() throws Exception {
        // Exports the viewed report as a template and reads it back to reach the painter at cell
        // (0, 1), where the slanted text was placed.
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

    @Test
    public void theAnalysisViewWrapsAnEarlierBlockThatReachesFartherThanTheLast() throws Exception {
        PolyWorkSheet poly = new PolyWorkSheet();
        PolyECBlock wide = new PolyECBlock();
        wide.setBounds(new UnitRectangle(new OLDPIX(0), new OLDPIX(0), new OLDPIX(400), new OLDPIX(60)));
        wide.addCellElement(new DefaultTemplateCellElement(0, 0, "wide"));
        wide.setColumnWidth(0, new OLDPIX(400));
        poly.addTemplateBlock(wide);
        PolyECBlock small = new PolyECBlock();
        small.setBounds(new UnitRectangle(new OLDPIX(0), new OLDPIX(100), new OLDPIX(80), new OLDPIX(30)));
        small.addCellElement(new DefaultTemplateCellElement(0, 0, "small"));
        poly.addTemplateBlock(small);
        write(poly, "twoblocks.cpt");
        String content = server.get("op=view_content&reportIndex=0&sessionID=" + session("reportlet=twoblocks.cpt&op=view")).body;
        // The wide block reaches 400 px while the later small block ends at 80, so a width near
        // 400 shows the view sized to the earlier, wider block.
        assertTrue(content, content.contains("<div style=\"width:405px;height:124px;\">"));
    }

    @Test
    public void headerShowsItsFormulaResultAndItsImage() throws Exception {
        String content = server.get("reportlet=headed.cpt&op=simplesheet").body;
        // The header is served as an image named in a CSS url(...) after the HF-header mark; this
        // finds the first such url.
        int at = content.indexOf("url(", content.indexOf("HF-header"));
        // Takes the text up to the closing parenthesis and turns &amp; back into & so the query
        // can be requested.
        String url = content.substring(at + 4, content.indexOf(')', at)).replace("&amp;", "&");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(FruitReport.bytes(server, url.substring(url.indexOf('?') + 1))));
        int dark = 0;
        int red = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color c = new Color(image.getRGB(x, y));
                // Left-third pixels with red and green both under 100 count as text; right-third
                // pixels with red above 200 and green below 50 count as the red image.
                if (x < image.getWidth() / 3 && c.getRed() < 100 && c.getGreen() < 100) {
                    dark++;
                }
                if (x > image.getWidth() * 2 / 3 && c.getRed() > 200 && c.getGreen() < 50) {
                    red++;
                }
            }
        }
        assertTrue("text pixels: " + dark, dark > 20);
        // 300 is a third of the image's 900 pixels, leaving room for scaling.
        assertTrue("image pixels: " + red, red > 300);
    }

    @Test
    public void aHeaderFormulaOfAnUnsetParameterLeavesTheReportShown() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "body"));
        ReportHF header = new ReportHF();
        // $nosuch is never given, yet the body cell must still be shown.
        header.getLeftList().add(new FormulaHFElement("=$nosuch"));
        sheet.setHeader(0, header);
        write(sheet, "unset.cpt");
        String content = server.get("reportlet=unset.cpt&op=simplesheet").body;
        assertTrue(content, content.contains(">body<"));
    }

    @Test
    public void pageQueryShowsCountPerPageRowsAPage() throws Exception {
        String sid = session("reportlet=paged.cpt");
        String[] pages = new String[3];
        for (int i = 0; i < 3; i++) {
            pages[i] = server.get("op=page_content&pn=" + (i + 1) + "&sessionID=" + sid).body;
            // Every page reports 3 pages in total: five rows at two a page, rounded up.
            assertTrue(pages[i], pages[i].contains("name=\"totalPages\" value=\"3\""));
        }
        // Each page holds its own rows and not the previous page's.
        assertTrue(pages[0], pages[0].contains(">101<") && pages[0].contains(">102<") && !pages[0].contains(">103<"));
        assertTrue(pages[1], pages[1].contains(">103<") && pages[1].contains(">104<") && !pages[1].contains(">102<"));
        assertTrue(pages[2], pages[2].contains(">105<") && !pages[2].contains(">104<"));
    }
}
