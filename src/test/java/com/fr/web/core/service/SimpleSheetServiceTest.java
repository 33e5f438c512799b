/*
 * Starts a server with fruit.cpt written by ViewServiceTest and checks that the simple sheet page
 * holds the whole expanded report inside its form and ends with the closing html tag. It then
 * evaluates formulas against that page's session, and disposes the server in a finally block.
 */
package com.fr.web.core.service;

import com.fr.web.ServerTestSupport;

import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A template shown as one simple sheet (reportlet=x.cpt&op=simplesheet), and formulas evaluated
 * on its session (op=remote_evaluate), through the servlet.
 */
public class SimpleSheetServiceTest {

    @Test
    public void simpleSheetShowsTheWholeReportAndFormulasEvaluateOnItsSession() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        ViewServiceTest.writeTemplate(server);
        server.start();
        try {
            String page = server.get("reportlet=fruit.cpt&op=simplesheet").body;
            int form = page.indexOf("<div class=\"formContentDIV\">");
            // apple after the form's start and the total 12 after the last fruit, fig, put the
            // rows inside the form with the total following them.
            assertTrue(page, form > 0 && page.indexOf(">apple<") > form && page.indexOf(">12<") > page.indexOf(">fig<")
                    && page.contains("<form class=\"form-submit\" name=\"form-sheet1\"></form></div></body>")
                    && page.trim().endsWith("</html>"));
            String sessionID = ServerTestSupport.sessionOf(page);

            assertEquals("{\"result\":10}", evaluate("=sum(2,3)*2", sessionID, server));
            // an unknown parameter counts as nothing, a formula that does not parse gives no result
            assertEquals("{\"result\":1}", evaluate("=$nosuch + 1", sessionID, server));
            assertEquals("{}", evaluate("=sum(", sessionID, server));
        } finally {
            server.dispose();
        }
    }

    private static String evaluate(String formula, String sessionID, ServerTestSupport server) throws Exception {
        // The formula is URL-encoded because characters such as + and = would otherwise change the
        // query.
        return server.get("op=remote_evaluate&expression=" + URLEncoder.encode(formula, "UTF-8") + "&sessionID=" + sessionID).body;
    }
}
