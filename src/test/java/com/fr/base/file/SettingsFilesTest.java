/*
 * Starts a test server and checks that the config, data source, function and login board managers
 * load their settings files at start and keep values written through the env across a restart. The
 * first test writes config.xml, starts the server and reads those values back. It then changes
 * settings on all four managers, writes them with writeResource, stops the server and starts it
 * again on the same WEB-INF to check what was loaded. The second test starts without settings
 * files and checks the defaults.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.script.FunctionDef;
import com.fr.web.ServerTestSupport;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings files of WEB-INF/resources, read by the managers when the servlet starts and
 * written back through the env.
 */
public class SettingsFilesTest {

    @Test
    public void settingsAreReadAtStartAndKeptOverARestart() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        File resources = new File(server.getWebInf(), "resources");
        // The file is written after prepare and before start because its values are asserted as
        // loaded at start.
        Files.write(new File(resources, "config.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ReportServerParameter><ServerLogLevel>SEVERE</ServerLogLevel><Write serverCharacterEncoding=\"UTF-8\"/>"
                + "<GZip run=\"true\"/><EmailManager mailHost=\"127.0.0.1\" user=\"u\"/></ReportServerParameter>").getBytes(StandardCharsets.UTF_8));
        server.start();
        try {
            // The charset of the op=error page follows the file's serverCharacterEncoding.
            assertTrue(server.get("op=error").body.contains("charset=UTF-8"));
            ConfigManager config = ConfigManager.getInstance();
            assertTrue(config.isSupportGzip());
            assertEquals("SEVERE", config.getServerLogLevel().getName());
            assertEquals("127.0.0.1", config.getEmailManager().getMailHost());

            config.setServerCharset("ISO-8859-1");
            // The password holds & and a double quote, so the restart checks that both survive the
            // write and the read.
            config.getEmailManager().setPassword("p&w\"d");
            // The mapping ends up in web.xml, where the check after the stop looks for it.
            config.setServletMapping("Reports");
            DatasourceManager.getInstance().putConnection("FRDemo", new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:demo", "sa", ""));
            FunctionManager.getInstance().addFunctionDef(new FunctionDef("MYFUNC", "a function", "com.example.MyFunc"));
            LoginboardManager.getInstance().setCopyRight("(c) test");
            Env env = FRContext.getCurrentEnv();
            assertTrue(env.writeResource(config));
            assertTrue(env.writeResource(DatasourceManager.getInstance()));
            assertTrue(env.writeResource(FunctionManager.getInstance()));
            assertTrue(env.writeResource(LoginboardManager.getInstance()));
        } finally {
            // stop rather than dispose, because the second start below reuses this server's
            // WEB-INF.
            server.stop();
        }
        String webXml = new String(Files.readAllBytes(new File(server.getWebInf(), "web.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(webXml, webXml.contains("<url-pattern>/Reports</url-pattern>"));
        // The url-pattern is set back to /ReportServer, the mapping the second test reads as the
        // default, before the restart.
        Files.write(new File(server.getWebInf(), "web.xml").toPath(), webXml.replace("/Reports<", "/ReportServer<").getBytes(StandardCharsets.UTF_8));

        server.start();
        try {
            assertTrue(server.get("op=error").body.contains("charset=ISO-8859-1"));
            ConfigManager config = ConfigManager.getInstance();
            // SEVERE and the user u came only from the hand-written file, so these checks show
            // that writing the config kept values the test never changed.
            assertEquals("SEVERE", config.getServerLogLevel().getName());
            assertEquals("p&w\"d", config.getEmailManager().getPassword());
            assertEquals("u", config.getEmailManager().getUser());
            JDBCDatabaseConnection connection = (JDBCDatabaseConnection) DatasourceManager.getInstance().getConnection("FRDemo");
            assertEquals("jdbc:hsqldb:mem:demo", connection.getURL());
            assertEquals("org.hsqldb.jdbcDriver", connection.getDriver());
            FunctionManager functions = FunctionManager.getInstance();
            // The count of exactly one shows that writing and reloading added no second
            // definition.
            assertEquals(1, functions.getFunctionDefCount());
            assertEquals("com.example.MyFunc", functions.getFunctionDef(0).getClassName());
            assertEquals("a function", functions.getFunctionDef(0).getDescription());
            assertEquals("(c) test", LoginboardManager.getInstance().getCopyRight());
        } finally {
            server.dispose();
        }
    }

    @Test
    public void missingFilesLeaveTheDefaults() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.start();
        try {
            // Without settings files the page uses GBK, and every manager below reports its empty
            // or default value.
            assertTrue(server.get("op=error").body.contains("charset=GBK"));
            ConfigManager config = ConfigManager.getInstance();
            assertFalse(config.isSupportGzip());
            assertEquals("ReportServer", config.getServletMapping());
            assertNull(config.getEmailManager().getMailHost());
            assertEquals(0, DatasourceManager.getInstance().getConnectionNameArray().length);
            assertEquals(0, FunctionManager.getInstance().getFunctionDefCount());
            assertNull(LoginboardManager.getInstance().getCopyRight());
        } finally {
            server.dispose();
        }
    }
}
