/*
 * Switches to a local env in a temporary WEB-INF with a log config that records errors, starts the
 * logger's recording, and afterwards restores the previous env and config. The first test declares
 * an execution, logs an error inside it, and writes execute, export and print records through the
 * record manager. It reads them back through the log table data classes, which take START_TIME,
 * END_TIME, TNAME and TYPE from the calculator. The second test records under a session, checks
 * how the counting tables round the period to whole days, and checks that a declaration's end must
 * match its start.
 */
package com.fr.log;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.file.ConfigManager;
import com.fr.data.DataModel;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.web.dav.LocalEnv;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Log records: with logging on, what is declared and recorded goes into the log database (an
 * embedded HSQLDB under the env's WEB-INF) and the log table data read it back.
 */
public class LogRecordTest {
    /**
     * Env and log config in force before setUp, both restored by tearDown.
     */
    private static Env oldEnv;
    private static LogConfig oldConfig;

    @BeforeClass
    public static void setUp() throws Exception {
        oldEnv = FRContext.getCurrentEnv();
        oldConfig = ConfigManager.getInstance().getLogConfig();
        File webInf = new File(Files.createTempDirectory("logrecord").toFile(), "WEB-INF");
        webInf.mkdirs();
        FRContext.setCurrentEnv(new LocalEnv(webInf.getAbsolutePath()));
        LogConfig config = new LogConfig();
        // Set before initRecord, so recording starts with errors switched on.
        config.setRecordErr(true);
        ConfigManager.getInstance().setLogConfig(config);
        FRContext.getLogger().initRecord();
    }

    @AfterClass
    public static void tearDown() {
        // Recording is closed before the config and env it used are put back.
        FRContext.getLogger().closeRecord();
        ConfigManager.getInstance().setLogConfig(oldConfig);
        FRContext.setCurrentEnv(oldEnv);
    }

    /**
     * Builds a calculator whose period runs from a day before now to a day after, so records
     * written during the test fall inside it; TNAME names the template.
     */
    private static Calculator period(String tname) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map map = new HashMap();
        map.put("START_TIME", f.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000)));
        map.put("END_TIME", f.format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000)));
        map.put("TNAME", tname);
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(map));
        return c;
    }

    /**
     * Returns the first row whose cell in the column has the same String.valueOf form as value, so
     * a number and its text match; fails the test when no row does.
     */
    private static int rowOf(DataModel dm, int column, Object value) throws Exception {
        for (int i = 0; i < dm.getRowCount(); i++) {
            if (String.valueOf(value).equals(String.valueOf(dm.getValueAt(i, column)))) {
                return i;
            }
        }
        fail("no row with " + value);
        return -1;
    }

    @Test
    public void declaredErrorsAndRecordsAreWrittenAndReadBack() throws Exception {
        // an error while a template executes is recorded with the declaration
        FRLogManager.declareExecuteStart("log/a.cpt", "p : 1", DeclareRecordType.EXECUTE_TYPE_PAGE);
        try {
            FRContext.getLogger().error("boom", new IllegalStateException("bad cell"));
        } finally {
            FRLogManager.declareExecuteEnd();
        }
        assertNull(FRLogManager.getCurrentDeclare());

        RecordManager rm = FRContext.getLogger().getRecordManager();
        assertTrue(rm instanceof DBRecordManager);
        rm.recordExecuteInfo("log/a.cpt", DeclareRecordType.EXECUTE_TYPE_PAGE, "p : 1", 40);
        // Two executions of 40 and 60 give the mean 50 and the larger 60 checked below.
        rm.recordExecuteInfo("log/a.cpt", DeclareRecordType.EXECUTE_TYPE_PAGE, "p : 1", 60);
        rm.recordExportInfo("log/a.cpt", "p : 1", DeclareRecordType.EXPORT_TYPE_PDF, 25);
        rm.recordPrintInfo("log/a.cpt", "p : 1", DeclareRecordType.PRINT_TYPE_PDF);
        assertTrue(rm.isOK());
        // the log database is a file database in the env's WEB-INF/embed
        String url = DBRecordManager.getDB().getURL();
        // The URL is the assertion message, so a failure shows it.
        assertTrue(url, url.startsWith("jdbc:hsqldb:file:") && url.indexOf("/WEB-INF/embed/logdb/logdb;") > 0);

        Calculator c = period("log/a.cpt");
        DataModel dm = new ErrorLogDetailTableData().createDataModel(c);
        // Compared upper-cased so the case the database reports does not matter.
        assertEquals("TNAME", dm.getColumnName(0).toUpperCase());
        // msg holds the declare's info, trace the message after the declare's content
        int row = rowOf(dm, 2, "p : 1");
        String trace = String.valueOf(dm.getValueAt(row, 3));
        assertTrue(trace, trace.startsWith("Execute log/a.cpt [page]") && trace.endsWith("boom"));
        dm.release();

        // errors counted by declare type: one under execute (0)
        dm = new ErrRecordDBTableData().createDataModel(c);
        assertEquals(1, ((Number) dm.getValueAt(rowOf(dm, 0, "0"), 1)).intValue());

        dm = new ExeRecordDBTableData().createDataModel(c);
        assertEquals(1, dm.getRowCount());
        assertEquals("log/a.cpt", dm.getValueAt(0, 0));
        // The two execute records of log/a.cpt: count 2 in column 1, mean 50 in column 3 and
        // larger value 60 in column 4.
        assertEquals(2, ((Number) dm.getValueAt(0, 1)).intValue());
        assertEquals(50, ((Number) dm.getValueAt(0, 3)).intValue());
        assertEquals(60, ((Number) dm.getValueAt(0, 4)).intValue());

        dm = new Exe2RecordDBTableData().createDataModel(c);
        // Executions grouped by their parameter text: p : 1 twice.
        assertEquals("p : 1", dm.getValueAt(0, 0));
        assertEquals(2, ((Number) dm.getValueAt(0, 1)).intValue());

        // errors of one declare type; the declare's info is the message
        Map types = new HashMap();
        types.put("TYPE", new Integer(0));
        // The same map is changed afterwards to select the export and then the print type.
        c.pushNameSpace(ParameterMapNameSpace.create(types));
        dm = new Err2RecordDBTableData().createDataModel(c);
        assertEquals(1, dm.getRowCount());
        assertEquals("p : 1", dm.getValueAt(0, 0));
        types.put("TYPE", new Integer(DeclareRecordType.EXPORT_TYPE_PDF.getTypeMark()));
        // With the export type no error was recorded, so no rows.
        assertEquals(0, new Err2RecordDBTableData().createDataModel(c).getRowCount());
        dm = new ExpRecordDBTableData().createDataModel(c);
        assertEquals(1, dm.getRowCount());
        // Column 2 holds the export's recorded 25.
        assertEquals(25, ((Number) dm.getValueAt(0, 2)).intValue());
        types.put("TYPE", new Integer(DeclareRecordType.PRINT_TYPE_PDF.getTypeMark()));
        dm = new PrtRecordDBTableData().createDataModel(c);
        assertEquals(1, dm.getRowCount());
    }

    @Test
    public void periodsAndDeclarations() throws Exception {
        // The session supplies a name prefix and parameters for records made outside any
        // declaration; it is cleared in finally.
        FRLogManager.setSession(new LogDuaration() {
            public String getDuarationPrefix() {
                return "log/b.cpt";
            }

            public Map duarationParameters() {
                return java.util.Collections.singletonMap("ip", "127.0.0.1");
            }
        });
        try {
            FRContext.getLogger().getRecordManager().recordExecuteInfo("log/b.cpt", DeclareRecordType.EXECUTE_TYPE_VIEW, "", 5);
            // an error outside any declaration is kept under the session's name
            FRContext.getLogger().error("no declare");
        } finally {
            FRLogManager.setSession(null);
        }

        // counting tables take whole days: a start late today and an end early today still
        // cover today
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Map map = new HashMap();
        map.put("START_TIME", today + " 23:59:59");
        map.put("END_TIME", today + " 00:00:00");
        // TYPE selects the view execution type, the one of the record just written.
        map.put("TYPE", new Integer(DeclareRecordType.EXECUTE_TYPE_VIEW.getTypeMark()));
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(map));
        DataModel dm = new ExeRecordDBTableData().createDataModel(c);
        assertEquals(1, dm.getRowCount());
        assertEquals("log/b.cpt", dm.getValueAt(0, 0));
        // the detail table takes the times as they are
        assertEquals(0, new ErrorLogDetailTableData().createDataModel(c).getRowCount());
        // With the day-wide period the session's error appears with log/b.cpt in column 0; rowOf
        // fails the test otherwise.
        rowOf(new ErrorLogDetailTableData().createDataModel(period(null)), 0, "log/b.cpt");

        // ends must match their starts
        FRLogManager.declareExportStart("log/b.cpt", "", DeclareRecordType.EXPORT_TYPE_PDF);
        try {
            FRLogManager.declareExecuteEnd();
            fail("export declared, execute ended");
        } catch (LogDeclareException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("EXPORT") > 0);
        }
        assertNull(FRLogManager.getCurrentDeclare());
        try {
            FRLogManager.declareExportEnd();
            fail("nothing declared");
        } catch (LogDeclareException e) {
            // expected
        }
    }
}
