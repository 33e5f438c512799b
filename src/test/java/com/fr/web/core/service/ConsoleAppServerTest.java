/*
 * Checks the console, appserver, keywords and appjar ops against one server that is shared by
 * every test of the class, so state changed by one test stays changed for the tests after it.
 * Before the server starts, start() registers two HSQLDB connections and writes them as a
 * resource. It also plants this class's file path twice in the webapp, as a one-byte file under
 * classes and as an entry of a jar under lib. Most tests go through content(), which opens the
 * op's page and then reads page 1 of the session it created.
 */
package com.fr.web.core.service;

import com.fr.base.file.DatasourceManager;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * op=console_... (data connections, register, licence and version pages) and op=appserver,
 * op=keywords, op=appjar (what the server runs on, the request keywords, where a class is found).
 */
public class ConsoleAppServerTest {
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        LocalEnv env = server.env();
        // These are in-memory HSQLDB connections: connectionsAreChangedAndRemoved changes db1 and
        // removes db2.
        DatasourceManager.getInstance().putConnection("db1", new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:console", "sa", ""));
        DatasourceManager.getInstance().putConnection("db2", new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:other", "sa", ""));
        // The connections are written through the env before start, so the server starts with both
        // of them.
        env.writeResource(DatasourceManager.getInstance());
        // The path of this class file below a class-path root,
        // com/fr/web/core/service/ConsoleAppServerTest.class.
        String path = ConsoleAppServerTest.class.getName().replace('.', '/') + ".class";
        File classFile = new File(server.getWebInf(), "classes/" + path);
        classFile.getParentFile().mkdirs();
        // The file holds a single byte, because the appjar test checks only where the class is
        // found.
        Files.write(classFile.toPath(), new byte[]{1});
        new File(server.getWebInf(), "lib").mkdirs();
        // probe.jar holds an entry at the same path. Try-with-resources closes the jar before the
        // server starts.
        try (ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(server.getWebInf(), "lib/probe.jar")))) {
            jar.putNextEntry(new ZipEntry(path));
            jar.write(1);
        }
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.dispose();
    }

    @Test
    public void connectionsAreChangedAndRemoved() throws Exception {
        // each connection in its row, its values in the inputs of the forms that change and remove it
        String list = content("op=console_connection");
        // Each connection's name shows in a cell, and its URL as the value of an input.
        assertTrue(list, list.contains(">db1<") && list.contains("value='jdbc:hsqldb:mem:console'"));
        assertTrue(list, list.contains("action=column_modify") && list.contains("action=column_delete"));
        // The change names the connection by Name and sends every field. Each one is then read
        // back from the DatasourceManager instance in this JVM, the same one the servlet works on.
        server.get("op=console_connection&action=column_modify&Name=db1&Driver=org.hsqldb.jdbc.JDBCDriver"
                + "&URL=jdbc:hsqldb:mem:changed&User=u1&Password=p1&newCharsetName=UTF-8&originalCharsetName=GBK");
        JDBCDatabaseConnection db1 = (JDBCDatabaseConnection) DatasourceManager.getInstance().getConnection("db1");
        assertEquals("org.hsqldb.jdbc.JDBCDriver", db1.getDriver());
        assertEquals("jdbc:hsqldb:mem:changed", db1.getURL());
        assertEquals("u1", db1.getUser());
        assertEquals("p1", db1.getPassword());
        assertEquals("UTF-8", db1.getNewCharsetName());
        assertEquals("GBK", db1.getOriginalCharsetName());
        // Deleting db2 removes only that connection, and db1 stays.
        server.get("op=console_connection&action=column_delete&Name=db2");
        assertNull(DatasourceManager.getInstance().getConnection("db2"));
        assertTrue(DatasourceManager.getInstance().getConnection("db1") != null);
    }

    @Test
    public void consolePages() throws Exception {
        assertTrue(content("op=console_reg").contains(">Registration<"));
        assertTrue(content("op=console_svn").contains(">Version History<"));
        // The glic page is read directly, not through content(): the page itself holds
        // frFormConfig with an empty items list.
        String glic = server.get("op=console_glic").body;
        assertTrue(glic, glic.contains("var frFormConfig = {\"type\":\"form\",\"items\":[]}"));
        // other console ops give nothing
        assertEquals("", server.get("op=console_nosuch").body);
    }

    @Test
    public void appServerWithoutLicence() throws Exception {
        String info = content("op=appserver");
        assertTrue(info, info.contains(">Report Server 6.5<"));
        // the build time, as year.month.day.hour.minute.second
        assertTrue(info, info.matches("(?s).*>Build<.*row=\"1\" col=\"1\">[0-9]{4}(\\.[0-9]{2}){5}<.*"));
        // The maximum memory is shown in whole megabytes followed by M, for example 512M.
        assertTrue(info, info.matches("(?s).*>Max Memory<.*>[0-9]+M<.*"));
        // no licence: nothing registered
        assertFalse(info, info.contains(">true<"));
    }

    @Test
    public void keywordsWithTheirDescriptions() throws Exception {
        String keywords = content("op=keywords");
        // Row 0 is a heading row. Each keyword is in column 0 of its row and its description in
        // column 1, and op is in row 1 and reportlet in row 4.
        assertTrue(keywords, keywords.contains("row=\"1\" col=\"0\">op<") && keywords.contains("row=\"1\" col=\"1\">不同操作的参数。<"));
        assertTrue(keywords, keywords.contains("row=\"4\" col=\"0\">reportlet<") && keywords.contains("row=\"4\" col=\"1\">访问模板的路径的参数。<"));
        // Row 23 is the last row, since no cell has row 24, so there are 23 keyword rows.
        assertTrue(keywords, keywords.contains("row=\"23\" col=\"0\">__cumulatepagenumber__<") && !keywords.contains("row=\"24\""));
    }

    @Test
    public void classIsLookedForInClassesLibAndTheServicesOwnFolder() throws Exception {
        // this class is found in a class file and a jar put in the webapp, and in the test classes,
        // the first folder on the class path that holds the services' package
        String name = ConsoleAppServerTest.class.getName();
        String found = content("op=appjar&class=" + name);
        String classes = server.getWebInf().getAbsolutePath() + "/classes";
        String lib = server.getWebInf().getAbsolutePath() + "/lib";
        // The folder this test class was loaded from, turned from the code source URL into an
        // absolute file path.
        String own = new File(ConsoleAppServerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
        assertTrue(found, found.contains(">" + name + "<"));
        assertTrue(found, found.contains(">" + classes + "<") && found.contains(">" + lib + "<") && found.contains(">" + own + "<"));
        // Row 4, column 1 holds the number of places where the class was found: the classes
        // folder, probe.jar and this folder, 3 in all.
        assertTrue(found, found.contains("row=\"4\" col=\"1\">3<"));
        assertTrue(found, found.contains(">" + classes + "/com/fr/web/core/service/ConsoleAppServerTest.class<"));
        // A location inside a jar is shown as the jar's path, "!/", and then the entry path.
        assertTrue(found, found.contains(">" + lib + "/probe.jar!/com/fr/web/core/service/ConsoleAppServerTest.class<"));
        assertTrue(found, found.contains(">" + own + "/com/fr/web/core/service/ConsoleAppServerTest.class<"));
        // A class that is found nowhere gives a count of 0.
        assertTrue(content("op=appjar&class=no.such.Type").contains(">0<"));
    }

    /**
     * The first request opens the op's page and its session, and the second one fetches page 1 of
     * that session, where the op's tables are.
     */
    private static String content(String query) throws Exception {
        String sessionID = ServerTestSupport.sessionOf(server.get(query).body);
        return server.get("op=page_content&pn=1&sessionID=" + sessionID).body;
    }
}
