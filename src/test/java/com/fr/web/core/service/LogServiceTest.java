/*
 * Drives the log service of a running test server over HTTP. Switches in the log configuration are
 * read and changed, and each change is checked both in the next read and in
 * WEB-INF/resources/config.xml. An export, two views and a failed request are then made so that
 * their records can be read back through the log report pages. writeTemplate puts a one-cell
 * template into the env after prepare() and before start(), and content() turns a log query into
 * the HTML of its first page; the server is disposed in a finally block so a failed assertion
 * still stops it.
 */
package com.fr.web.core.service;

import com.fr.base.core.json.JSONObject;
import com.fr.data.TableDataColumn;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_log_...: the log settings are changed and kept in WEB-INF/resources, and what the server
 * then records in its log database is read back through the log templates.
 */
public class LogServiceTest {

    @Test
    public void settingsAreKeptAndRecordsReadBack() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        writeTemplate(server);
        server.start();
        try {
            // A fresh server starts with export and error logging off and the rdok switch on.
            JSONObject config = new JSONObject(server.get("op=fr_log_get_config").body);
            assertFalse(config.getBoolean("exp"));
            assertFalse(config.getBoolean("err"));
            assertTrue(config.getBoolean("rdok"));

            assertEquals("success", server.get("op=fr_log_config&exp=true&err=true").body);
            // a switch left out keeps its value
            assertEquals("success", server.get("op=fr_log_config&prt=false").body);
            // exp and err stay true from the first call although the second call sent neither, and
            // exe is still off.
            config = new JSONObject(server.get("op=fr_log_get_config").body);
            assertTrue(config.getBoolean("exp"));
            assertTrue(config.getBoolean("err"));
            assertFalse(config.getBoolean("exe"));
            String saved = new String(Files.readAllBytes(new File(server.getWebInf(), "resources/config.xml").toPath()), "UTF-8");
            assertTrue(saved, saved.contains("LogConfig"));

            // needTitle=false has to be echoed into the page script, and the current configuration
            // is embedded as JSON, so exp shows true.
            String manager = server.get("op=fr_log_manager&needTitle=false").body;
            assertTrue(manager, manager.contains("var frLogNeedTitle = false;"));
            assertTrue(manager, manager.contains("\"exp\":true"));
            assertTrue(manager, manager.contains("?op=fr_log_config&"));
            String[] ops = {"fr_log_exe", "fr_log_exe_param", "fr_log_exp", "fr_log_exp_param",
                    "fr_log_prt", "fr_log_prt_param", "fr_log_err", "fr_log_err_info"};
            // Each log query op must appear quoted in the manager page's script.
            for (int i = 0; i < ops.length; i++) {
                assertTrue(ops[i], manager.contains("'" + ops[i] + "'"));
            }

            // an export is recorded, and read back by the export log of its type (csv: 17)
            String sessionID = ServerTestSupport.sessionOf(server.get("reportlet=fruit.cpt").body);
            // The export runs on the session opened by viewing fruit.cpt, so there is an export to
            // be logged.
            assertEquals(200, server.get("op=export&format=csv&sessionID=" + sessionID).status);
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // Start and end are both today, and a record made now must still be found, so the end
            // day counts whole.
            String range = "&START_TIME=" + today + "&END_TIME=" + today;
            String exports = content(server, "op=fr_log_exp&TYPE=17" + range);
            assertTrue(exports, exports.contains(">fruit.cpt<"));
            assertTrue(exports, exports.contains(">1<"));
            // other types and other days hold none
            assertFalse(content(server, "op=fr_log_exp&TYPE=14" + range).contains("fruit.cpt"));
            assertFalse(content(server, "op=fr_log_exp&TYPE=17&START_TIME=2001-01-01&END_TIME=2001-01-01").contains("fruit.cpt"));

            // views are recorded as executions of their mode: page (0) and analysis view (1)
            assertEquals("success", server.get("op=fr_log_config&exe=true").body);
            // Execution logging was off until the line above, so only these two views are counted;
            // both are fetched through content() so each view is rendered.
            content(server, "reportlet=fruit.cpt");
            content(server, "reportlet=fruit.cpt&op=view");
            String since = "&START_TIME=" + today + "&END_TIME=2999-01-01";
            assertTrue(content(server, "op=fr_log_exe&TYPE=0" + since).contains(">fruit.cpt<"));
            assertTrue(content(server, "op=fr_log_exe&TYPE=1" + since).contains(">fruit.cpt<"));
            // the platform's operation statistics: the export and the two views
            String stats = content(server, "op=fr_server_reportopstatisticshtml&START_TIME=" + today + " 00:00:00&END_TIME=2999-01-01 00:00:00");
            // (?s) lets .* cross line breaks, and the lazy .*? stops at the first >3< after the
            // name: one export plus two views gives 3.
            assertTrue(stats, stats.matches("(?s).*>fruit.cpt<.*?>3<.*"));

            // an error the server logs is recorded too
            server.get("reportlet=nosuch.cpt");
            // The time bounds contain a space, which content() encodes as %20.
            String errors = content(server, "op=fr_log_err_info&TYPE=10&START_TIME=" + today + " 00:00:00&END_TIME=2999-01-01 00:00:00");
            assertTrue(errors, errors.contains("nosuch.cpt"));
        } finally {
            server.dispose();
        }
    }

    /**
     * Runs the query, takes the session ID from the page it returns and asks for page 1 of that
     * session. Spaces are encoded first because the date-time bounds contain them and a raw space
     * cannot go into the request URL.
     */
    private static String content(ServerTestSupport server, String query) throws Exception {
        String sessionID = ServerTestSupport.sessionOf(server.get(query.replace(" ", "%20")).body);
        return server.get("op=page_content&pn=1&sessionID=" + sessionID).body;
    }

    /**
     * Builds a workbook whose embedded table ds1 has one column, name, with one row, apple, and
     * whose A1 is a data column over ds1.name, then writes it as fruit.cpt into the env the server
     * serves.
     */
    private static void writeTemplate(ServerTestSupport server) throws Exception {
        WorkBook book = new WorkBook();
        EmbeddedTableData fruit = new EmbeddedTableData();
        fruit.addColumn("name", String.class);
        fruit.addRow(Arrays.asList(new Object[]{"apple"}));
        book.putTableData("ds1", fruit);
        WorkSheet sheet = new WorkSheet();
        DSColumn column = new DSColumn();
        column.setDSName("ds1");
        column.setColumn(TableDataColumn.createColumn("name"));
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, column));
        book.addReport(sheet);
        LocalEnv env = server.env();
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "fruit.cpt");
    }
}
