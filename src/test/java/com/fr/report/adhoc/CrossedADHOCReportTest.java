/*
 * Checks ad hoc reports in two ways. The first goes through the HTTP service, which is expected to
 * refuse without a licence. The second builds a crossed report in process from an embedded table.
 * Both tests share the DatasourceManager singleton. crossed needs the "view" entry registered
 * first, and cells flattens the executed first sheet into a sorted map that the assertions
 * compare. A formula test checks the summary functions the report relies on, including how they
 * treat text.
 */
package com.fr.report.adhoc;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.DatasourceManager;
import com.fr.data.impl.ADHOCNamedTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.CellElement;
import com.fr.report.CellElementCase;
import com.fr.report.PageWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.script.Calculator;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;

import org.junit.Test;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Ad hoc reports: the service refuses without a licence; a crossed report built from a table data
 * groups it and sums it up with the formula functions of its summary.
 */
public class CrossedADHOCReportTest {

    @Test
    public void serviceRefusesWithoutLicence() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.start();
        try {
            // Registered before the request, so the refused removal can be seen by the entry still
            // being there afterwards.
            DatasourceManager.getInstance().putADHOC("kept", new ADHOCNamedTableData("sales"));
            ServerTestSupport.Response names = server.get("op=adhoc_getdatanames");
            assertEquals(500, names.status);
            assertTrue(names.body, names.body.contains("Current Edition Not Support"));
            assertEquals(500, server.get("op=adhoc_removedata&dataname=kept").status);
            assertNotNull(DatasourceManager.getInstance().getADHOC("kept"));
        } finally {
            server.dispose();
        }
    }

    @Test
    public void crossedReportGroupsAndSummarizesTableData() throws Exception {
        // The report executes against a local environment in a fresh temporary directory.
        FRContext.setCurrentEnv(new LocalEnv(Files.createTempDirectory("adhoc").toString()));
        EmbeddedTableData sales = new EmbeddedTableData();
        sales.addColumn("region", String.class);
        sales.addColumn("year", Integer.class);
        sales.addColumn("amount", Integer.class);
        // Data: A has 3 in 2020 and 7 in 2021; B has 5 in 2020 and 2 in 2021.
        sales.addRow(Arrays.asList(new Object[]{"A", new Integer(2020), new Integer(3)}));
        sales.addRow(Arrays.asList(new Object[]{"A", new Integer(2021), new Integer(7)}));
        sales.addRow(Arrays.asList(new Object[]{"B", new Integer(2020), new Integer(5)}));
        sales.addRow(Arrays.asList(new Object[]{"B", new Integer(2021), new Integer(2)}));
        DatasourceManager.getInstance().putTableData("sales", sales);
        DatasourceManager.getInstance().putADHOC("view", new ADHOCNamedTableData("sales"));

        // years across, regions down, the maximum of each, and MAX subtotals of the maxima
        assertEquals("{A1=amount:Max, A2=A, A3=B, A4=Summary, B1=2020, B2=3.0, B3=5.0, B4=5, C1=2021,"
                + " C2=7.0, C3=2.0, C4=7, D1=Summary, D2=7, D3=5, D4=7}", cells(crossed("max")).toString());
        // counts are added up in the subtotals, not counted
        Map count = cells(crossed("count"));
        // Count: B2 is one row (A, 2020); B4 adds the column's counts 1+1=2; D2 adds row A's
        // 1+1=2; D4 adds all to 4.
        assertEquals(Arrays.asList(new Object[]{new Integer(1), new Integer(2), new Integer(2), new Integer(4)}),
                Arrays.asList(new Object[]{count.get("B2"), count.get("B4"), count.get("D2"), count.get("D4")}));
        Map ave = cells(crossed("ave"));
        // Average: B4 is (3+5)/2=4; D3 is B's (5+2)/2=3.5; D4 is all four values, 17/4=4.25.
        assertEquals(Arrays.asList(new Object[]{new Integer(4), new Double(3.5), new Double(4.25)}),
                Arrays.asList(new Object[]{ave.get("B4"), ave.get("D3"), ave.get("D4")}));
        Map min = cells(crossed("min"));
        // Min: D2 is min(3,7)=3 for A; C4 is min(7,2)=2 for 2021; D4 is 2 overall.
        assertEquals(Arrays.asList(new Object[]{new Integer(3), new Integer(2), new Integer(2)}),
                Arrays.asList(new Object[]{min.get("D2"), min.get("C4"), min.get("D4")}));
    }

    @Test
    public void summaryFunctionsOfFormulas() throws Exception {
        Calculator c = Calculator.createCalculator();
        // "7" counts as 7 and "x" is skipped, so the maximum of 3, 7 and -2 is 7.
        assertEquals(new Integer(7), c.eval("=MAX(3, \"7\", \"x\", -2)"));
        assertEquals(new Integer(-2), c.eval("=MIN(3, \"7\", \"x\", -2)"));
        // With no numeric argument MAX gives 0.
        assertEquals(new Integer(0), c.eval("=MAX(\"x\")"));
        // (1+4)/2=2.5: the text argument is left out of both the sum and the divisor.
        assertEquals(new Double(2.5), c.eval("=AVERAGE(1, 4, \"x\")"));
        // Four arguments with text and an empty string give a count of 3.
        assertEquals(new Integer(3), c.eval("=COUNT(1, \"x\", \"\", 4)"));
    }

    private static PageWorkBook crossed(String function) throws Exception {
        CrossedADHOCReport report = new CrossedADHOCReport();
        // Year goes across as columns and region down as rows; amount is summarised with the
        // function name passed in.
        report.parseJSON(new JSONObject("{viewname:'view', crossedstyle:1,"
                + " summaryColumn:[{columnname:'amount', funname:'" + function + "'}],"
                + " columns:[{columnname:'year', sort:1}], rows:[{columnname:'region', sort:1}]}"));
        WorkBook book = report.createWorkBook();
        // Executed with no parameters.
        return book.execute(new java.util.HashMap());
    }

    /**
     * The values of the first sheet by cell name (A1, B2...).
     */
    private static Map cells(PageWorkBook book) {
        // A TreeMap sorts the names, so toString is stable ("A1, A2, ... B1"); that order holds
        // while rows stay below 10.
        Map map = new TreeMap();
        for (Iterator it = ((CellElementCase) book.getReport(0)).cellIterator(); it.hasNext();) {
            CellElement cell = (CellElement) it.next();
            map.put(com.fr.base.ColumnRow.valueOf(cell.getColumn(), cell.getRow()).toString(), cell.getValue());
        }
        return map;
    }
}
