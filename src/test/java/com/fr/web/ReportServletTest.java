/*
 * One server, started before the class and disposed after it, serves every test; each sends a GET
 * to one op and checks the status, headers or body. Chromium is used only in one test and skips it
 * when missing. Tests share the server's state, as cluster_share shows by keeping the first server
 * named.
 */
package com.fr.web;

import com.fr.base.core.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The first services, reached through the servlet in Jetty.
 */
public class ReportServletTest {
    /**
     * start() prepares a webapp itself, since prepare is never called on it.
     */
    private static final ServerTestSupport SERVER = new ServerTestSupport();

    @BeforeClass
    public static void start() throws Exception {
        SERVER.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        SERVER.dispose();
    }

    @Test
    public void errorPageFillsCharsetAndSession() throws Exception {
        // The sessionID given appears in the page text, beside the GBK charset and the servlet's
        // path under /WebReport.
        ServerTestSupport.Response r = SERVER.get("op=error&sessionID=1234");
        assertEquals(200, r.status);
        assertTrue(r.body, r.body.contains("charset=GBK"));
        assertTrue(r.body, r.body.contains("session 1234"));
        assertTrue(r.body, r.body.contains("href=\"/WebReport/ReportServer\""));
    }

    @Test
    public void resourceIsServedAndParentPathsRefused() throws Exception {
        ServerTestSupport.Response r = SERVER.get("op=resource&resource=/com/fr/web/core/js/demo/demo.html");
        assertEquals(200, r.status);
        assertTrue(r.body, r.body.contains("widget-demo"));
        assertTrue(r.connection.getHeaderField("Cache-Control").contains("max-age"));

        // A path with a " .. " segment still gets 200, but with an empty body instead of the file.
        r = SERVER.get("op=resource&resource=" + URLEncoder.encode("/com/fr/web/ .. /web/core/js/demo/demo.html", "UTF-8"));
        assertEquals(200, r.status);
        assertEquals("", r.body);
    }

    @Test
    public void testPageEscapesTheUserAgent() throws Exception {
        ServerTestSupport.Response r = SERVER.get("op=test");
        assertTrue(r.body, r.body.startsWith("ReportServer installed successfully!"));
        // get sends a User-Agent ending in <test>; the page shows it escaped and names the browser
        // as Firefox.
        assertTrue(r.body, r.body.contains("&lt;test&gt;"));
        assertTrue(r.body, r.body.contains("<td>Firefox</td>"));
    }

    @Test
    public void jsessionIdWithoutSessionIsEmpty() throws Exception {
        // No session exists for this request, so the id comes back empty.
        ServerTestSupport.Response r = SERVER.get("op=get_jsession_id");
        assertEquals(200, r.status);
        assertEquals("", r.body);
    }

    @Test
    public void unknownOpIsReported() throws Exception {
        ServerTestSupport.Response r = SERVER.get("op=" + URLEncoder.encode("no<such>op", "UTF-8"));
        // The unknown op name is echoed HTML-escaped.
        assertEquals("Unresolvable Operation:no&lt;such&gt;op", r.body.trim());
    }

    @Test
    public void pagesOfWidgetDemoAndAcrobatDialog() throws Exception {
        String demo = SERVER.get("op=wd").body;
        assertTrue(demo, demo.contains("?op=emb&resource=finereport.js") && demo.contains("FR.createWidget("));
        assertTrue(SERVER.get("op=dialog_acrobatreaderdialog").body.contains("Adobe Reader"));
    }

    @Test
    public void widgetDemoShowsItsWidgetsInTheBrowser() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        String dom = Chromium.dumpDom(SERVER.url("op=wd"));
        assertTrue(dom, dom.contains(">A label<") && dom.contains(">One<"));
    }

    @Test
    public void registrationInfoIsSentAsAttachment() throws Exception {
        // The user from __parameters__ is returned with appname and version in a text attachment;
        // reg_other gives an empty body.
        ServerTestSupport.Response r = SERVER.get("op=reg_INTRANET&__parameters__=" + URLEncoder.encode("{\"user\":\"u1\"}", "UTF-8"));
        assertEquals("attachment; filename=RegistrationInformation.txt", r.connection.getHeaderField("Content-disposition"));
        JSONObject jo = new JSONObject(r.body);
        assertEquals("u1", jo.getString("user"));
        assertEquals("WebReport", jo.getString("appname"));
        assertTrue(jo.has("version"));
        assertEquals("", SERVER.get("op=reg_other").body);
    }

    @Test
    public void embeddedToolbarCssNamesTheIcons() throws Exception {
        ServerTestSupport.Response r = SERVER.get("op=emb&resource=toolbar.css");
        assertEquals(200, r.status);
        assertTrue(r.connection.getContentType(), r.connection.getContentType().startsWith("text/css"));
        // Icon URLs in the CSS point back to the servlet's attach_image op.
        assertTrue(r.body, r.body.contains(".fr-icon-print{background-image:url(/WebReport/ReportServer?op=attach_image&id=toolbar-image.png)"));
        r = SERVER.get("op=emb&resource=" + com.fr.web.core.service.EmbResourceService.DEFAULT_JS_NAME);
        assertEquals(200, r.status);
        assertTrue(r.connection.getContentType().startsWith("text/javascript"));
    }

    @Test
    public void clusterShareKeepsTheFirstServer() throws Exception {
        // For a.cpt and p=1 the first name, server1, is kept even when server2 asks; p=2 is a
        // separate entry, and a non-numeric CS_VT gives an Error: body.
        String q = "op=cluster_share&CS_BOOKPATH=a.cpt&CS_VT=60000&p=1&CS_SN=";
        assertEquals("SN:server1", SERVER.get(q + "server1").body);
        assertEquals("SN:server1", SERVER.get(q + "server2").body);
        assertEquals("SN:server2", SERVER.get(q.replace("p=1", "p=2") + "server2").body);
        assertTrue(SERVER.get("op=cluster_share&CS_BOOKPATH=a.cpt&CS_SN=s&CS_VT=x").body.startsWith("Error:"));
    }
}
