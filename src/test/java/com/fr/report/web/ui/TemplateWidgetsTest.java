package com.fr.report.web.ui;

import com.fr.base.Parameter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.ParameterReport;
import com.fr.report.TemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.form.Form;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.parameter.CustomParameterUI;
import com.fr.report.parameter.ReportParameterAttr;
import com.fr.report.web.ui.impl.Scale;
import com.fr.report.web.ui.impl.form.FormResetButton;
import com.fr.report.web.ui.impl.form.FormSubmitButton;
import com.fr.report.web.ui.impl.write.ImportExcelData;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Widgets that templates and forms name by class: read back through the servlet, they give their
 * JSON config (and the tree its nodes).
 */
public class TemplateWidgetsTest {
    private static ServerTestSupport server;
    private static LocalEnv env;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        env = server.env();

        Form form = new Form();
        form.addWidget(new FormSubmitButton("Query"));
        form.addWidget(new FormResetButton());
        form.addWidget(new ImportExcelData());
        form.addWidget(new Scale());
        OutputStream out = env.writeBean("widgets.frm", "reportlets");
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Form");
        form.writeXML(writer);
        writer.end();
        writer.flush();
        out.close();

        TemplateWorkBookIO.writeTemplateWorkBook(env, treeBook(), "tree.cpt");
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.dispose();
    }

    @Test
    public void formButtonsGiveTheirScriptsInTheFormConfig() throws Exception {
        String page = server.get("formlet=widgets.frm").body;
        assertTrue(page, page.contains("var frFormConfig = {"));
        // the query button commits the form to the content panel
        assertTrue(page, page.contains("_g().parameterCommit()"));
        // the reset button's click script is the template read from the class path
        assertTrue(page, page.contains("form.reset()"));
        // the import button runs the inherited (empty) init, then hands itself to the panel
        assertTrue(page, page.contains("afterinit") && page.contains("_g().initExcelButton(this);"));
        assertTrue(page, page.contains("_g().importExcelData()"));
        // the zoom control: its three-cell table, and the editor kept off after each load
        assertTrue(page, page.contains("\"type\":\"composite\""));
        assertTrue(page, page.contains("zoomchanged") && page.contains("this.disable();"));
        assertTrue(page, page.contains("scale('+')") || page.contains("scale(\\u0027+\\u0027)"));
    }

    @Test
    public void treeEditorGivesItsLayersFilteredByTheirConditions() throws Exception {
        String body = server.get("reportlet=tree.cpt&op=write").body;
        String sessionID = ServerTestSupport.sessionOf(body);
        String location = URLEncoder.encode("{\"reportIndex\":0,\"column\":0,\"row\":0}", "UTF-8");

        String nodes = server.get("op=widget&sessionID=" + sessionID + "&location=" + location).body;
        // layer 2 keeps only the cities whose code starts with the region chosen on layer 1
        assertTrue(nodes, nodes.startsWith("[{\"ChildNodes\":[{"));
        int east = nodes.indexOf("\"value\":\"E\"");
        int north = nodes.indexOf("\"value\":\"N\"");
        int shanghai = nodes.indexOf("\"id\":\"1-1\",\"text\":\"E-Shanghai\"");
        int hangzhou = nodes.indexOf("\"id\":\"1-2\",\"text\":\"E-Hangzhou\"");
        int beijing = nodes.indexOf("\"id\":\"2-1\",\"text\":\"N-Beijing\"");
        assertTrue(nodes, shanghai >= 0 && hangzhou >= 0 && shanghai < east && hangzhou < east);
        assertTrue(nodes, beijing > east && beijing < north);
        assertEquals(nodes, 1, count(nodes, "\"text\":\"E-Shanghai\""));
        assertEquals(nodes, 1, count(nodes, "\"text\":\"N-Beijing\""));

        // a cell without a widget gives nothing
        String none = URLEncoder.encode("{\"reportIndex\":0,\"column\":3,\"row\":3}", "UTF-8");
        assertEquals("", server.get("op=widget&sessionID=" + sessionID + "&location=" + none).body);
    }

    @Test
    public void aCopiedTreeEditorIsChangedWithoutChangingTheOriginal() throws Exception {
        TreeEditor tree = new TreeEditor();
        tree.setTreeNodeAttr(new TreeNodeAttr[]{new TreeNodeAttr()});
        TreeEditor copy = (TreeEditor) tree.clone();
        copy.getTreeAttr().setMultipleSelection(true);
        copy.getTreeNodeAttr()[0].setDictionary(new TableDataDictionary(new EmbeddedTableData(), 0, 0));
        assertFalse(tree.getTreeAttr().isMultipleSelection());
        assertEquals(null, tree.getTreeNodeAttr()[0].getDictionary());
    }

    @Test
    public void tableTreeAsksItsDataWithTheReportsParameters() throws Exception {
        String sessionID = ServerTestSupport.sessionOf(server.get("reportlet=tree.cpt&op=write&region=E").body);
        String content = server.get("op=write_content&reportIndex=0&sessionID=" + sessionID).body;
        assertTrue(content, content.contains("cities.jsp?region=E"));
    }

    @Test
    public void defaultParameterFormHasOneEditorAParameterAndAQueryButton() throws Exception {
        WorkBook book = new WorkBook();
        book.addReport(new WorkSheet());
        ReportParameterAttr attr = new ReportParameterAttr();
        attr.setParameters(new Parameter[]{new Parameter("area"), new Parameter("AREA"), new Parameter("year")});
        book.setReportParameterAttr(attr);
        attr.setParameterUI(CustomParameterUI.createDefaultParameterUI(book, null, null));
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "params.cpt");

        ParameterReport form = ((CustomParameterUI) attr.getParameterUI()).getParameterForm();
        int editors = 0;
        int buttons = 0;
        for (Iterator it = form.cellIterator(); it.hasNext(); ) {
            Widget widget = ((TemplateCellElement) it.next()).getWidget();
            if (widget instanceof FormSubmitButton) {
                buttons++;
                assertEquals("Query", ((FormSubmitButton) widget).getText());
            } else if (widget instanceof TextEditor) {
                editors++;
            }
        }
        // "area" and "AREA" give one editor
        assertEquals(2, editors);
        assertEquals(1, buttons);

        // with no licence the parameter pane stays off: the page carries no parameter form
        String page = server.get("reportlet=params.cpt").body;
        assertTrue(page, page.contains("sheets: [], param: {}}"));
    }

    private static WorkBook treeBook() {
        WorkBook book = new WorkBook();
        EmbeddedTableData region = new EmbeddedTableData();
        region.addColumn("region", String.class);
        region.addRow(Arrays.asList(new Object[]{"E"}));
        region.addRow(Arrays.asList(new Object[]{"N"}));
        EmbeddedTableData area = new EmbeddedTableData();
        area.addColumn("region", String.class);
        area.addColumn("city", String.class);
        area.addRow(Arrays.asList(new Object[]{"E", "E-Shanghai"}));
        area.addRow(Arrays.asList(new Object[]{"E", "E-Hangzhou"}));
        area.addRow(Arrays.asList(new Object[]{"N", "N-Beijing"}));

        TreeNodeAttr regions = new TreeNodeAttr();
        regions.setDictionary(new TableDataDictionary(region, 0, 0));
        TreeNodeAttr cities = new TreeNodeAttr();
        TableDataDictionary cityDict = new TableDataDictionary(area, 1, 1);
        cityDict.setCondition(new FormulaCondition("STARTWITH($$$, $layer1)"));
        cities.setDictionary(cityDict);
        TreeEditor tree = new TreeEditor();
        tree.setTreeNodeAttr(new TreeNodeAttr[]{regions, cities});

        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, "pick");
        cell.setWidget(tree);
        sheet.addCellElement(cell);
        TableTree table = new TableTree();
        table.setDataUrl("cities.jsp?region=${region}");
        DefaultTemplateCellElement tableCell = new DefaultTemplateCellElement(1, 0, "cities");
        tableCell.setWidget(table);
        sheet.addCellElement(tableCell);
        book.addReport(sheet);
        return book;
    }

    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
