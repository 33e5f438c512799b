/*
 * Checks the platform settings service over HTTP against one server that every test in the class
 * shares; start() starts it with a JDBC connection, db1, already written to the datasource
 * resource. Each change request carries the fr_platform_version read just before it. The server
 * refuses a version that is not the current one with -1, and a successful change moves the version
 * on. Because the server and its resource files are shared, each test reads a fresh version first,
 * and the first test resets the charset, log level and printers. read() checks what was persisted
 * in WEB-INF/resources, and content() fetches the first page of a report-like result by its
 * session.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.DatasourceManager;
import com.fr.base.file.LoginboardManager;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_server_...: the server's settings are read, changed (only by who read the latest ones) and
 * written back to WEB-INF/resources.
 */
public class ServerConfigServiceTest {
    /**
     * Static so that the class-level setup and teardown share one server among all tests.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        LocalEnv env = server.env();
        // db1 is put in the manager and written to the datasource resource before start, and
        // connectionsAreChanged expects it as the first connection.
        DatasourceManager.getInstance().putConnection("db1", new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:server", "sa", ""));
        env.writeResource(DatasourceManager.getInstance());
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.dispose();
    }

    @Test
    public void configIsChangedOnlyFromTheLatestReadAndWrittenBack() throws Exception {
        JSONObject info = new JSONObject(server.get("op=fr_server_getconfiginfo").body);
        assertEquals("ReportServer", info.getString("serverletMapping"));
        // The encodings on offer include GBK, which the change below picks.
        assertTrue(info.getJSONArray("encodingArray").toString().contains("\"GBK\""));
        long version = info.getLong("fr_platform_version");
        String change = "op=fr_server_configattrset&serverCharSet=GBK&serverletMapping=ReportServer&isSupportGzip=false"
                + "&isLicUseLock=false&isPopupFlashPrintSetting=true&isFitPaper=true&isPopupPdfPrintSetting=false"
                + "&isPopupAppletPrintSetting=true&serverLogLevel=WARNING&serverActivePrinterList=p1,p2,";
        // One below the current version is stale and is refused with -1.
        assertEquals("-1", server.get(change + "&fr_platform_version=" + (version - 1)).body);
        assertEquals("success", server.get(change + "&fr_platform_version=" + version).body);
        // the version changed with the settings: the same version again is refused
        assertEquals("-1", server.get(change + "&fr_platform_version=" + version).body);

        info = new JSONObject(server.get("op=fr_server_getconfiginfo").body);
        assertEquals("GBK", info.getString("serverCharSet"));
        assertEquals("WARNING", info.getString("serverLogLevel"));
        assertTrue(info.getBoolean("isFitPaper"));
        assertFalse(info.getBoolean("isSupportGzip"));
        // The trailing comma in p1,p2, leaves no empty printer name in the list.
        assertEquals("[\"p1\",\"p2\"]", info.getJSONArray("serverActivePrinterList").toString());
        assertTrue(read("config.xml"), read("config.xml").contains("GBK"));

        // Sets the charset to UTF-8, the level to INFO and the printers to none, using the version
        // just read, so later tests on the shared server do not meet GBK and WARNING.
        String back = change.replace("GBK", "UTF-8").replace("WARNING", "INFO").replace("p1,p2,", "")
                + "&fr_platform_version=" + info.getLong("fr_platform_version");
        assertEquals("success", server.get(back).body);
        info = new JSONObject(server.get("op=fr_server_getconfiginfo").body);
        // An empty serverActivePrinterList gives an empty array, not an array with one empty name.
        assertEquals(0, info.getJSONArray("serverActivePrinterList").length());
    }

    @Test
    public void cacheSettings() throws Exception {
        JSONObject cache = new JSONObject(server.get("op=fr_server_getcacheinfo").body);
        // Every cache field is set at once, with the version from the read just above.
        String set = "op=fr_server_cacheattrset&maxElementsInMemory=77&memoryStoreEvictionPolicy=FIFO"
                + "&timeToIdleSeconds=30&timeToLiveSeconds=60&alwaysReloadTpl=true&fr_platform_version="
                + cache.getLong("fr_platform_version");
        assertEquals("success", server.get(set).body);
        cache = new JSONObject(server.get("op=fr_server_getcacheinfo").body);
        assertEquals(77, cache.getInt("maxElementsInMemory"));
        assertEquals("FIFO", cache.getString("memoryStoreEvictionPolicy"));
        assertEquals(30, cache.getLong("timeToIdleSeconds"));
        assertEquals(60, cache.getLong("timeToLiveSeconds"));
        assertTrue(cache.getBoolean("alwaysReloadTpl"));
        // The cache settings are persisted in their own cache.xml.
        assertTrue(read("cache.xml"), read("cache.xml").contains("77"));
    }

    @Test
    public void connectionsAreChanged() throws Exception {
        JSONObject info = new JSONObject(server.get("op=fr_server_getconnectioninfo").body);
        JSONObject db1 = info.getJSONArray("connection").getJSONObject(0);
        assertEquals("db1", db1.getString("name"));
        assertEquals("jdbc:hsqldb:mem:server", db1.getString("url"));
        // changedConName is a JSON array naming the connections to change, and each named
        // connection gets its own parameter holding a JSON object of the fields to set. Both are
        // URL-encoded because of their quotes, braces and colons.
        String set = "op=fr_server_connectionattrset&changedConName=" + URLEncoder.encode("[\"db1\"]", "UTF-8")
                + "&db1=" + URLEncoder.encode("{\"url\":\"jdbc:hsqldb:mem:changed\",\"user\":\"u2\"}", "UTF-8")
                + "&fr_platform_version=" + info.getLong("fr_platform_version");
        assertEquals("success", server.get(set).body);
        db1 = new JSONObject(server.get("op=fr_server_getconnectioninfo").body).getJSONArray("connection").getJSONObject(0);
        assertEquals("jdbc:hsqldb:mem:changed", db1.getString("url"));
        assertEquals("u2", db1.getString("user"));
        // The driver was not sent and keeps its value, so fields left out are not cleared.
        assertEquals("org.hsqldb.jdbcDriver", db1.getString("driver"));
        assertTrue(read("datasource.xml"), read("datasource.xml").contains("jdbc:hsqldb:mem:changed"));
    }

    @Test
    public void mailSettingsAndTestMail() throws Exception {
        // A local GreenMail SMTP server receives the test mail; the user set on it is the account
        // the mail settings below use.
        GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("admin@example.com", "admin", "secret");
        mail.start();
        try {
            long version = new JSONObject(server.get("op=fr_server_getmailinfo").body).getLong("fr_platform_version");
            String account = "serverName=127.0.0.1&userName=admin&passWord=secret&fromAddress=admin@example.com";
            // Saving the mail settings follows the same version rule as the other settings and
            // persists them in config.xml.
            assertEquals("success", server.get("op=fr_server_emailattrset&" + account + "&fr_platform_version=" + version).body);
            JSONObject info = new JSONObject(server.get("op=fr_server_getmailinfo").body);
            assertEquals("127.0.0.1", info.getString("serverName"));
            assertEquals("admin@example.com", info.getString("fromAddress"));
            assertTrue(read("config.xml"), read("config.xml").contains("admin@example.com"));

            // The test mail uses the account given in the request, and exactly one message reaches
            // the local server, addressed to toAddress.
            JSONObject sent = new JSONObject(server.get("op=fr_server_testmail&" + account + "&toAddress=boss@example.com").body);
            assertEquals("success", sent.getString("status"));
            assertEquals(1, mail.getReceivedMessages().length);
            assertEquals("boss@example.com", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
            // With a wrong password the SMTP login fails, and the answer gives status failure and
            // the name of the javax.mail exception class.
            JSONObject failed = new JSONObject(server.get("op=fr_server_testmail&serverName=127.0.0.1&userName=admin"
                    + "&passWord=wrong&fromAddress=admin@example.com&toAddress=boss@example.com").body);
            assertEquals("failure", failed.getString("status"));
            assertTrue(failed.getString("classname").startsWith("javax.mail."));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void contactsFunctionsAndLoginboard() throws Exception {
        // Names the table data and its name and address columns to use for the mail contacts.
        assertEquals("success", server.get("op=fr_server_saveemailcontacts&tabledata=people&name_col=name&address_col=mail").body);
        String contacts = content("op=fr_server_importemailcontacts");
        assertTrue(contacts, contacts.contains(">people<") && contacts.contains(">mail<"));
        // each licence feature with whether the licence state enables it: with no licence file
        // the feature list keeps all its features on
        String functions = content("op=fr_server_functionlisthtml");
        // Row 12 of the licence feature list is the cluster feature, and the cell next to it reads
        // true; (?s) lets the pattern cross lines.
        assertTrue(functions, functions.matches("(?s).*row=\"12\" col=\"0\">Support Server Cluster</td><td[^>]*>true<.*"));
        assertTrue(functions, functions.contains("row=\"24\" col=\"0\">Support Multi Web App<") && !functions.contains(">false<"));
        LoginboardManager.getInstance().setCopyRight("Orchard Ltd");
        FRContext.getCurrentEnv().writeResource(LoginboardManager.getInstance());
        assertTrue(read("loginboard.xml"), read("loginboard.xml").contains("Orchard Ltd"));
        assertEquals("success", server.get("op=fr_server_loginboardreset").body);
        assertTrue(read("loginboard.xml"), !read("loginboard.xml").contains("Orchard Ltd")
                && read("loginboard.xml").contains("topLogoPath=\"${servletURL}?op=resource&amp;resource=/com/fr/web/images/platform/toplogo.jpg\""));
        String board = server.get("op=fr_server_loginboardsetting").body;
        assertTrue(board, board.contains("\"key\":\"loginboard.copyRight\"") && board.contains("fr_server_loginboardpreview"));
    }

    /**
     * Opens the query's page, takes its session ID and returns page 1 of that session.
     */
    private static String content(String query) throws Exception {
        String sessionID = ServerTestSupport.sessionOf(server.get(query).body);
        return server.get("op=page_content&pn=1&sessionID=" + sessionID).body;
    }

    /**
     * Reads a persisted resource file as UTF-8 text straight from the server's WEB-INF.
     */
    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(server.getWebInf(), "resources/" + name).toPath()), "UTF-8");
    }
}
