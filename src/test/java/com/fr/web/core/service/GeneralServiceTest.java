/*
 * Starts one server for every test with one server table data, fruit (columns name and amount),
 * and a reportlets folder holding a sales folder, a .svn folder and two empty cpt files. The tests
 * then check the JSON and tree text returned by the utils ops for table data names and columns,
 * the reportlet tree, paper sizes and fonts. Unknown names give empty answers rather than errors.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.DatasourceManager;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=utils_...: the server's table data and their columns, fonts, reportlets and paper sizes.
 */
public class GeneralServiceTest {
    /**
     * Shared by every test; started once in start and disposed in stop.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        LocalEnv env = server.env();
        EmbeddedTableData fruit = new EmbeddedTableData();
        fruit.addColumn("name", String.class);
        fruit.addColumn("amount", Integer.class);
        fruit.addRow(Arrays.asList(new Object[]{"apple", new Integer(3)}));
        DatasourceManager.getInstance().putTableData("fruit", fruit);
        // The table data is written as a server resource before start, so the server lists it from
        // the first request.
        env.writeResource(DatasourceManager.getInstance());
        File reportlets = new File(server.getWebInf(), "reportlets");
        new File(reportlets, "sales").mkdirs();
        // The .svn folder exists only so the tree test can check that it is left out.
        new File(reportlets, ".svn").mkdirs();
        // The apostrophe in this name tests the escaping in the tree text.
        new File(reportlets, "sales/year's.cpt").createNewFile();
        new File(reportlets, "top.cpt").createNewFile();
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.dispose();
    }

    @Test
    public void serverTableDataAndTheirColumns() throws Exception {
        JSONArray names = new JSONArray(server.get("op=utils_servertabledataname").body);
        // Only fruit is registered, so exactly one entry comes back, whose text and value are both
        // its name.
        assertEquals(1, names.length());
        assertEquals("fruit", names.getJSONObject(0).getString("text"));
        assertEquals("fruit", names.getJSONObject(0).getString("value"));

        JSONArray columns = new JSONArray(server.get("op=utils_servertabledatacolumn&name=fruit").body);
        // Columns keep the order they were added in: name, then amount.
        assertEquals(2, columns.length());
        assertEquals("name", columns.getJSONObject(0).getString("value"));
        assertEquals("amount", columns.getJSONObject(1).getString("text"));
        // a name the server does not hold gives no columns
        assertEquals(0, new JSONArray(server.get("op=utils_servertabledatacolumn&name=nosuch").body).length());
    }

    @Test
    public void reportletsAreListedFoldersFirst() throws Exception {
        String tree = server.get("op=utils_reportlets").body;
        // The sales folder comes first with its file as items, and its apostrophe is escaped as
        // \'. The top-level file follows after a comma.
        assertTrue(tree, tree.startsWith("{text:'sales',items:[{text:'year\\'s.cpt',dir:'sales/year\\'s.cpt'}]}"));
        assertTrue(tree, tree.endsWith(",{text:'top.cpt',dir:'top.cpt'}"));
        assertTrue(tree, !tree.contains(".svn"));
    }

    @Test
    public void paperSizeIsGivenInTheLocalesUnit() throws Exception {
        // the op is read without regard to case once it is taken
        JSONObject a4 = new JSONObject(server.get("op=utils_PaperSize&paperSize=A4").body);
        // China's locale gives A4 in millimetres, 210 by 297. Other locales give it in inches: 210
        // / 25.4 = 8.2677, shown as 8.268, and 297 / 25.4 = 11.6929, shown as 11.693.
        if (Locale.CHINA.equals(FRContext.getLocale())) {
            assertEquals("210", a4.getString("width"));
            assertEquals("297", a4.getString("height"));
        } else {
            assertEquals("8.268", a4.getString("width"));
            assertEquals("11.693", a4.getString("height"));
        }
        // An unknown paper size gives an empty JSON object.
        assertEquals("{}", server.get("op=utils_papersize&paperSize=nosuch").body);
    }

    @Test
    public void fontsOfTheMachine() throws Exception {
        JSONArray fonts = new JSONArray(server.get("op=utils_availablefonts").body);
        assertTrue(fonts.length() > 0);
        // Only the logical font Dialog is checked by name, since the other fonts vary from machine
        // to machine.
        assertTrue(fonts.toString(), fonts.toString().contains("\"Dialog\""));
    }
}
