/*
 * Signs users in and out, opens the platform pages and reads and saves privilege settings through
 * the servlet, using the server inherited from the session support class so that each sign-in
 * carries over to later requests as the same browser would. Pages reached by a query are often
 * opened first to get a session ID, then asked for their page content through the content helper.
 * Templates are written into the current environment by a shared helper, and some cases restart
 * the server to show that settings are read back from privilege.xml.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.web.ServerTestSupport;
import com.fr.web.SessionServerTestSupport;

import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sign in and out (op=auth_...), the platform that only the root manager enters (op=fr_platform)
 * and the privilege settings (op=fr_privilege_...), through the servlet with one browser session.
 */
public class SignInServicesTest extends SessionServerTestSupport {

    @Test
    public void rootSignsInEntersPlatformAndSignsOut() throws Exception {
        // Before signing in, the platform page answers with a redirect to the sign-in page.
        ServerTestSupport.Response refused = server.get("op=fr_platform_introduce");
        assertEquals(302, refused.status);
        // the sign-in page is told where to lead back to
        assertTrue(refused.connection.getHeaderField("Location").endsWith("/WebReport/ReportServer?op=auth_loginui&fr_from="
                + URLEncoder.encode(server.url("op=fr_platform_introduce"), "UTF-8")));

        // admin with password 123456 is the root manager in these cases.
        ServerTestSupport.Response in = server.get("op=auth_login&fr_username=admin&fr_password=123456");
        assertEquals(200, in.status);
        assertTrue(in.body, in.body.contains("fr-login-success"));

        assertTrue(server.get("op=fr_platform_introduce").body.contains("fr-platform-introduce"));
        // Once signed in, the sign-in page says who is signed in instead of showing the form.
        assertTrue(server.get("op=auth_loginui").body.contains("<div id=\"fr-info\">admin has Logged!</div>"));

        ServerTestSupport.Response out = server.get("op=auth_logout");
        assertEquals(302, out.status);
        assertTrue(out.connection.getHeaderField("Location").contains("op=auth_loginui"));
        // Signing out sets the isDefaultUser cookie and redirects to the sign-in page, after which
        // the platform is closed again.
        assertTrue(String.valueOf(out.connection.getHeaderFields().get("Set-Cookie")).contains("isDefaultUser=true"));
        assertEquals(302, server.get("op=fr_platform_introduce").status);
    }

    @Test
    public void signInFormPlatformAndPrivilegePages() throws Exception {
        // the sign-in form: user name, password and the button that signs in
        String form = server.get("op=auth_loginui").body;
        assertTrue(form, form.contains("\"widgetName\":\"fr_username\"") && form.contains("\"passwordText\":true"));
        // The sign-in button posts to auth_login with the password field.
        assertTrue(form, form.contains("?op=auth_login'") && form.contains("fr_password="));

        // the platform page with its user and the pages and settings it opens
        server.get("op=auth_login&fr_username=admin&fr_password=123456");
        // The platform page shows the signed-in user and the server name, and links to the
        // privilege and mail settings.
        String platform = server.get("op=fr_platform&fr_username=admin").body;
        assertTrue(platform, platform.contains("\"text\":\"admin\"") && platform.contains("\"text\":\"localhost\""));
        assertTrue(platform, platform.contains("?op=fr_privilege'") && platform.contains("fr_server_emailattrset"));
        String connections = server.get("op=fr_platform_dataconnect").body;
        assertTrue(connections, connections.contains("fr_server_getconnectioninfo") && connections.contains("fr_server_connectionattrset"));

        // an authentication's settings shown as saved, with the op that saves them again
        assertEquals("Data Saved Successfully", server.get("op=fr_privilege_au_http_save&url=http%3A%2F%2F127.0.0.1%2Fcheck").body);
        // After the HTTP save, the verify page names HTTP as the authentication type.
        assertTrue(content("op=fr_privilege_au_verify_main").contains(">HTTP<"));
        String http = content("op=fr_privilege_au_http");
        // The saved URL is shown back in the HTTP form, whose own save goes to the same op.
        assertTrue(http, http.contains("value='http://127.0.0.1/check'") && http.contains("?op=fr_privilege_au_http_save"));
        String main = content("op=fr_privilege");
        assertTrue(main, main.contains("?op=fr_privilege_tpl_main") && main.contains("?op=fr_privilege_login_option_main"));
        String roles = content("op=fr_privilege_tpl_role_setting");
        assertTrue(roles, roles.contains("fr_privilege_get_roles") && roles.contains("fr_privilege_tpl_role_setting_save"));
    }

    /**
     * Opens the page for the query, takes the session ID from its body and returns the HTML of
     * that session's first page.
     */
    private String content(String query) throws Exception {
        return server.get("op=page_content&pn=1&sessionID=" + ServerTestSupport.sessionOf(server.get(query).body)).body;
    }

    @Test
    public void platformRulesPasswordCheckAndForwardUrl() throws Exception {
        // with no authentication set every user signs in, but only the root manager is root
        server.get("op=auth_login&fr_username=tom&fr_password=x");
        // Without any authentication set, any user can sign in; a signed-in non-root user gets 403
        // rather than a redirect.
        assertEquals(403, server.get("op=fr_platform_introduce").status);
        assertEquals("true", server.get("op=auth_password&password=123456").body);
        // The password check answers true for 123456 and false for 12345.
        assertEquals("false", server.get("op=auth_password&password=12345").body);

        // a wrong root password is refused by no provider: tom stays, a non-root user
        server.get("op=auth_logout");
        // A wrong root password fails the sign-in, so tom stays signed in and the platform still
        // answers 403.
        server.get("op=auth_login&fr_username=admin&fr_password=bad");
        assertEquals(403, server.get("op=fr_platform_introduce").status);

        // the page after sign-in, saved in privilege.xml
        server.get("op=fr_privilege_login_option_save&useEmb=true&forwardUrl=" + URLEncoder.encode("${servletURL}?op=fs", "UTF-8"));
        // The forward URL is written to resources/privilege.xml under WEB-INF.
        String xml = new String(java.nio.file.Files.readAllBytes(new File(server.getWebInf(), "resources/privilege.xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("forwardUrl="));
        ServerTestSupport.Response forward = server.get("op=auth_login&fr_username=admin&fr_password=123456&__redirect__=false");
        // With __redirect__=false, sign-in answers with JSON, and ${servletURL} in the saved
        // forward URL is expanded to the servlet path.
        assertEquals("{\"url\":\"/WebReport/ReportServer?op=fs\"}", forward.body);
    }

    @Test
    public void signingInAgainChangesTheSessionUser() throws Exception {
        // The cell's formula shows the user name of the session that runs the report.
        writeTemplate("user.cpt", new Formula("=$fr_username"));
        server.get("op=auth_login&fr_username=ann&fr_password=x");
        // The second sign-in replaces ann with bob in the same browser session.
        server.get("op=auth_login&fr_username=bob&fr_password=x");
        String sessionID = ServerTestSupport.sessionOf(server.get("reportlet=user.cpt").body);
        String content = server.get("op=page_content&pn=1&sessionID=" + sessionID).body;
        // The report made after both sign-ins shows only bob.
        assertTrue(content, content.contains(">bob<") && !content.contains("ann"));
    }

    @Test
    public void templatesAreShownOnlyToTheRolesGivenThem() throws Exception {
        writeTemplate("doc/a.cpt", "sales figures");
        // The sales role may view /doc/a.cpt but not write, design or fill in its form.
        String roles = "[{\"text\":\"sales\",\"value\":[{\"path\":\"/doc/a.cpt\",\"view\":1,\"write\":0,\"design\":0,\"form\":0}]}]";
        server.get("op=fr_privilege_tpl_role_setting_save&auth_role=" + URLEncoder.encode(roles, "UTF-8"));
        ServerTestSupport.Response refused = server.get("reportlet=doc/a.cpt");
        // With no one signed in, a controlled template redirects to the sign-in page.
        assertEquals(302, refused.status);
        assertTrue(refused.connection.getHeaderField("Location").contains("op=auth_loginui"));
        server.get("op=auth_login&fr_username=tom&fr_password=x");
        // tom is signed in but holds no sales role, so he gets 403; admin, the root manager, gets
        // 200.
        assertEquals(403, server.get("reportlet=doc/a.cpt").status);
        server.get("op=auth_login&fr_username=admin&fr_password=123456");
        assertEquals(200, server.get("reportlet=doc/a.cpt").status);

        // a guard whose class can't be made after a restart lets no one but the root manager in
        File xml = new File(server.getWebInf(), "resources/privilege.xml");
        String saved = new String(java.nio.file.Files.readAllBytes(xml.toPath()), "UTF-8");
        // Renaming the guard class in privilege.xml, then restarting so the file is read again,
        // makes the guard impossible to build.
        java.nio.file.Files.write(xml.toPath(), saved.replace("authority.AuthorityControl", "authority.Missing").getBytes("UTF-8"));
        server.stop();
        server.start();
        server.get("op=auth_login&fr_username=tom&fr_password=x");
        // With the guard missing, tom is still refused with 403.
        assertEquals(403, server.get("reportlet=doc/a.cpt").status);
    }

    private static void writeTemplate(String path, Object value) throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, value));
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        // Writes to the current environment, the one the running server reads templates from.
        TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), book, path);
    }

    @Test
    public void roleAllocationsAreSavedAndListed() throws Exception {
        // The idle role is given no templates.
        String roles = "[{\"text\":\"sales\",\"value\":[{\"path\":\"/doc/a.cpt\",\"view\":1,\"write\":0,\"design\":0,\"form\":1}]},"
                + "{\"text\":\"idle\",\"value\":[]}]";
        ServerTestSupport.Response saved = server.get("op=fr_privilege_tpl_role_setting_save&auth_role=" + URLEncoder.encode(roles, "UTF-8"));
        assertEquals("Data Saved Successfully", saved.body);
        // a save that carries no roles keeps the saved ones
        server.get("op=fr_privilege_tpl_role_setting_save");

        // read back from privilege.xml after a restart
        server.stop();
        server.start();
        String tree = server.get("op=fr_privilege_get_roles").body;
        assertTrue(tree, tree.startsWith("{\"sales\":["));
        // Roles with no templates are not listed, so only sales appears, with view 1, form 1 and
        // no write or design.
        assertFalse(tree, tree.contains("idle"));
        assertTrue(tree, tree.contains("\"path\":\"/doc/a.cpt\"") && tree.contains("\"view\":1") && tree.contains("\"form\":1"));
        assertFalse(tree, tree.contains("\"write\":1") || tree.contains("\"design\":1"));
        assertFalse(tree, tree.contains("b.cpt"));

        String all = server.get("op=fr_privilege_roles_tree").body;
        // The full tree lists the /doc/ folder and b.cpt, which no role holds.
        assertTrue(all, all.contains("\"path\":\"/doc/\"") && all.contains("\"text\":\"b.cpt\""));

        server.get("op=fr_privilege_tpl_no_control_save");
        // Turning template control off leaves no roles, so the list is an empty JSON object.
        assertEquals("{}", server.get("op=fr_privilege_get_roles").body);
    }
}
