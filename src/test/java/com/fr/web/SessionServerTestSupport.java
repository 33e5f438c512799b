package com.fr.web;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;

/**
 * Base of the tests whose requests share one browser session (cookies kept, redirects not
 * followed), to a server whose reportlets hold doc/a.cpt and doc/b.cpt.
 */
public abstract class SessionServerTestSupport {
    protected ServerTestSupport server;
    private CookieHandler oldCookies;

    @Before
    public void setUp() throws Exception {
        // The default cookie handler is JVM-wide, so the one found here is put back in tearDown
        // for the tests that run after.
        oldCookies = CookieHandler.getDefault();
        // An in-memory store that takes every cookie keeps the server's session cookie from one
        // request to the next.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // This is static and applies to every later HttpURLConnection; tearDown turns it back on.
        HttpURLConnection.setFollowRedirects(false);
        server = new ServerTestSupport();
        server.prepare();
        File doc = new File(server.getWebInf(), "reportlets/doc");
        doc.mkdirs();
        // Both files are written empty.
        new FileOutputStream(new File(doc, "a.cpt")).close();
        new FileOutputStream(new File(doc, "b.cpt")).close();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.dispose();
        HttpURLConnection.setFollowRedirects(true);
        CookieHandler.setDefault(oldCookies);
    }

    /**
     * The answer of the op in this session, which must be 200.
     */
    protected String fs(String op) throws Exception {
        ServerTestSupport.Response response = server.get("op=" + op);
        // The body is the failure message, so a failed op shows what the server said.
        assertEquals(response.body, 200, response.status);
        return response.body;
    }

    /**
     * Spaces become '+'.
     */
    protected static String e(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
