/*
 * Drives the report platform end to end through HTTP requests to the test server. Tests sign in as
 * the super manager and build users, departments, posts, folders, entries and roles, passing JSON
 * in URL parameters. They then sign in as the new user to check what he may see and do. Names get
 * a System.nanoTime suffix so repeated runs against the same platform database don't collide. The
 * restart test clears the platform's static state by reflection, so roles and chartlets must come
 * from the database; the two browser tests are skipped when Chromium isn't installed.
 */
package com.fr.fs.web.service;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.FSContext;
import com.fr.fs.cache.ChartletCache;
import com.fr.fs.cache.JRoleCache;
import com.fr.fs.cache.SRoleCache;
import com.fr.fs.dao.FavoriteNodeDAO;
import com.fr.web.Chromium;
import com.fr.web.ServerTestSupport;
import com.fr.web.SessionServerTestSupport;

import org.junit.Assume;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The report platform through the servlet (op=fs, op=fs_...): the super manager signs in, adds
 * users, departments, posts, folders and report entries and a role that may see an entry; a
 * user of that role sees only that entry, keeps favourites and may not manage the platform. Roles
 * (of users and of a post in a department) and chartlets are loaded again after a restart. The
 * entries page (/com/fr/fs/web/fs_entries.html) keeps folders and entries in the browser.
 */
public class FSServiceTest extends SessionServerTestSupport {

    @Test
    public void superManagerSetsUpThePlatformAndAUserSeesHisEntries() throws Exception {
        // not signed in: to the sign-in page
        ServerTestSupport.Response refused = server.get("op=fs");
        assertEquals(302, refused.status);
        assertTrue(refused.connection.getHeaderField("Location").contains("op=fs_signin"));
        assertTrue(server.get("op=fs_signin").body.contains("<!DOCTYPE html>"));
        // A wrong password is answered with the literal {fail : true}; the right one returns a URL
        // back to op=fs carrying an _= parameter, which is how a successful sign-in is recognised
        // throughout.
        assertEquals("{fail : true}", fs("fs_load&cmd=login&fsusername=system&fspassword=bad"));
        assertTrue(fs("fs_load&cmd=login&fsusername=system&fspassword=123456").contains("?op=fs&_="));
        assertEquals(200, server.get("op=fs").status);
        // the platform's page: the entries tree, entries opened, favourites, the modules' pages
        String page = fs("fs");
        // The page is checked for the commands its scripts call rather than for visible text.
        assertTrue(page, page.contains("cmd=module_getroots") && page.contains("cmd=entry_report") && page.contains("cmd=module_addfavorite"));
        // Each manager page is recognised by one marker string it contains.
        assertTrue(fs("fs_manager&cmd=module_serversettings").contains("fr_server_emailattrset"));
        assertTrue(fs("fs_manager&cmd=module_visitor").contains("fr_server_reportopstatisticshtml&START_TIME="));
        assertTrue(fs("fs_util").contains("dropfstables"));

        // users, departments under the root (-1), posts
        long tom = Long.parseLong(fs("fs_set&cmd=auth_adduser&user="
                + e("{\"username\":\"tom" + System.nanoTime() + "\",\"password\":\"pw\",\"realname\":\"Tom\"}")));
        String tomName = find(new JSONArray(fs("fs_set&cmd=auth_getallusers")), tom).getString("username");
        // auth_adddepart answers with the department as a JSON object, but auth_addpost answers
        // with a bare id, so the two answers are parsed differently.
        JSONObject sales = new JSONObject(fs("fs_set&cmd=auth_adddepart&depart=" + e("{\"name\":\"Sales\",\"pid\":-1}")));
        // The department list starts with the root department, id -1, whose ChildNodes hold the
        // new one.
        JSONObject root = new JSONArray(fs("fs_set&cmd=auth_getalldepart")).getJSONObject(0);
        assertEquals(-1, root.getLong("id"));
        assertEquals("Sales", find(root.getJSONArray("ChildNodes"), sales.getLong("id")).getString("name"));
        long clerk = Long.parseLong(fs("fs_set&cmd=auth_addpost&post=" + e("{\"postname\":\"Clerk\"}")));
        assertEquals("Clerk", find(new JSONArray(fs("fs_set&cmd=auth_getallpost")), clerk).getString("postname"));
        // the platform's modules were made with its tables
        assertTrue(fs("fs_set&cmd=auth_getallmodules").contains("\"emb\":\"reportmanager\""));

        // a folder under the root folder (-1), two report entries in it; only templates are entries
        String folderId = new JSONObject(fs("fs_entry&cmd=addfolder&folderJason="
                + e("{\"text\":\"Fruit\",\"description\":\"\",\"parentId\":-1}"))).getString("id").substring(1);
        assertTrue(fs("fs_entry&cmd=getreports").contains("\"reportletPath\":\"doc/a.cpt\""));
        String a = report(folderId, "A", "doc/a.cpt");
        report(folderId, "B", "doc/b.cpt");
        // The .frm path is answered with 500 and leaves nothing behind, which the getfiles check
        // confirms through the absent "F".
        assertEquals(500, server.get("op=fs_entry&cmd=addreport&reportJason="
                + e("{\"text\":\"F\",\"description\":\"\",\"parentId\":" + folderId + ",\"path\":\"doc/f.frm\",\"showType\":0}")).status);
        String files = fs("fs_entry&cmd=getfiles&folderID=" + folderId);
        assertTrue(files, files.contains("\"text\":\"A\"") && files.contains("\"text\":\"B\"") && !files.contains("\"F\""));

        // a role of tom's that may see report A
        String role = fs("fs_set&cmd=auth_addsrole&users=" + e("[" + tom + "]") + "&widgets_add=%5B%5D&widgets_remove=%5B%5D"
                + "&modules_add=%5B%5D&modules_remove=%5B%5D&reports_add=" + e("[\"2" + a + "\"]") + "&reports_remove=%5B%5D"
                + "&role=" + e("{\"rolename\":\"readers\"}"));
        JSONObject auth = new JSONObject(fs("fs_set&cmd=auth_getsroleauth&id=" + role));
        // The role's authority lists its users by name, so tomName is looked for, not the id.
        assertTrue(auth.toString(), auth.getJSONArray("users").toString().contains(tomName));

        // tom sees his entry only, keeps it as a favourite, and may not manage the platform
        assertTrue(fs("fs_load&cmd=logout").contains("op=fs_signin"));
        // After logout op=fs redirects again, so the session no longer counts as signed in.
        assertEquals(302, server.get("op=fs").status);
        assertTrue(fs("fs_load&cmd=login&fsusername=" + tomName + "&fspassword=pw").contains("?op=fs&_="));
        String tree = fs("fs_main&cmd=module_getrootreports&id=" + folderId);
        assertTrue(tree, tree.contains("\"text\":\"A\""));
        // Both entries are in the same folder; B is absent because the role grants A alone.
        assertFalse(tree, tree.contains("\"text\":\"B\""));
        // addfavorite answers with the favourite's own id, which is used below to remove it.
        long favourite = Long.parseLong(fs("fs_main&cmd=module_addfavorite&id=2" + a));
        assertTrue(fs("fs_main&cmd=module_getfavorite").contains("\"text\":\"A\""));
        // another user removes neither tom's favourite nor his portal widget
        String widget = fs("fs_main&cmd=portal_add&type=1&wid=" + a);
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
        // The answers to these calls are not checked; only tom's lists afterwards decide the
        // outcome.
        fs("fs_main&cmd=module_removefavorite&id=" + favourite);
        fs("fs_main&cmd=portal_remove&id=" + widget);
        fs("fs_load&cmd=login&fsusername=" + tomName + "&fspassword=pw");
        assertTrue(fs("fs_main&cmd=module_getfavorite").contains("\"text\":\"A\""));
        assertTrue(fs("fs_main&cmd=portal_getall").contains("\"id\":" + widget));
        // Tom himself can remove the favourite, so the earlier attempt failed because system did
        // not own it, not because removal fails.
        fs("fs_main&cmd=module_removefavorite&id=" + favourite);
        assertFalse(fs("fs_main&cmd=module_getfavorite").contains("\"text\":\"A\""));
        // Tom's role grants no modules, so both the user list and the folder tree answer with 500.
        assertEquals(500, server.get("op=fs_set&cmd=auth_getallusers").status);
        assertEquals(500, server.get("op=fs_entry&cmd=getfolder").status);

        // a deleted report entry takes its favourites with it
        fs("fs_main&cmd=module_addfavorite&id=2" + a);
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
        fs("fs_entry&cmd=removereport&entryIds=2" + a);
        assertEquals(0, FavoriteNodeDAO.getInstance().findByUserID(tom).size());
    }

    @Test
    public void rolesAndChartletsOutliveARestart() throws Exception {
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
        String tom = "tom" + System.nanoTime();
        String id = fs("fs_set&cmd=auth_adduser&user=" + e("{\"username\":\"" + tom + "\",\"password\":\"pw\",\"realname\":\"Tom\"}"));
        String sales = new JSONObject(fs("fs_set&cmd=auth_adddepart&depart=" + e("{\"name\":\"" + tom + "\",\"pid\":-1}"))).getString("id");
        String clerk = fs("fs_set&cmd=auth_addpost&post=" + e("{\"postname\":\"" + tom + "\"}"));
        fs("fs_set&cmd=auth_addemployee&employee=" + e("{\"departid\":" + sales + ",\"userid\":" + id + ",\"postid\":" + clerk + "}"));
        String folderId = new JSONObject(fs("fs_entry&cmd=addfolder&folderJason="
                + e("{\"text\":\"Kept\",\"description\":\"\",\"parentId\":-1}"))).getString("id").substring(1);
        // A is granted through a role of the user and B through a role of his department and post,
        // so seeing both after the restart needs both kinds of role reloaded.
        String a = report(folderId, "A", "doc/a.cpt"), b = report(folderId, "B", "doc/b.cpt");
        // The empty lists that every role request needs, shared by both role calls; reports_add is
        // appended to each call separately.
        String none = "&widgets_add=%5B%5D&widgets_remove=%5B%5D&modules_add=%5B%5D&modules_remove=%5B%5D&reports_remove=%5B%5D";
        fs("fs_set&cmd=auth_addsrole&users=" + e("[" + id + "]") + none + "&reports_add=" + e("[\"2" + a + "\"]")
                + "&role=" + e("{\"rolename\":\"" + tom + "\"}"));
        // auth_addjrole names no users: the role is tied to the department and post that
        // auth_addemployee gave tom.
        fs("fs_set&cmd=auth_addjrole" + none + "&reports_add=" + e("[\"2" + b + "\"]")
                + "&role=" + e("{\"departmentid\":" + sales + ",\"postid\":" + clerk + "}"));
        String chart = "Kept chart " + System.nanoTime();
        fs("fs_manager&cmd=addchart&chart=" + e("{\"name\":\"" + chart + "\",\"sourcepath\":\"doc/a.cpt\"}"));

        // restarted as in a new JVM: the platform not yet loaded, its role and chartlet caches empty;
        // the roles and chartlets are in the platform's database only
        server.stop();
        // The static dataInited flag is set back to false, and every static Map field of the three
        // caches is cleared below, so only the database still holds the roles and chartlets.
        Field inited = FSContext.class.getDeclaredField("dataInited");
        inited.setAccessible(true);
        inited.set(null, false);
        for (Class<?> cache : new Class<?>[] {SRoleCache.class, JRoleCache.class, ChartletCache.class}) {
            for (Field field : cache.getDeclaredFields()) {
                // Only fields whose declared type is exactly Map are cleared, and each must be
                // static, because it is read with a null target.
                if (Map.class.equals(field.getType())) {
                    field.setAccessible(true);
                    ((Map<?, ?>) field.get(null)).clear();
                }
            }
        }
        server.start();

        assertTrue(fs("fs_load&cmd=login&fsusername=" + tom + "&fspassword=pw").contains("?op=fs&_="));
        String tree = fs("fs_main&cmd=module_getrootreports&id=" + folderId);
        assertTrue(tree, tree.contains("\"text\":\"A\"") && tree.contains("\"text\":\"B\""));
        // Opening entry A answers with a page holding fr-sessionid, so the template is actually
        // served, not just listed.
        assertTrue(fs("fs_main&cmd=entry_report&id=2" + a).contains("fr-sessionid"));
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
        // Chartlets are listed by the super manager, so system signs in again first.
        assertTrue(fs("fs_manager&cmd=getallchart").contains(chart));
    }

    @Test
    public void anEntryOpenedInWriteModeByTheSuperManagerIsLogged() throws Exception {
        // Files.copy throws if rows.cpt already exists in the server's reportlets folder.
        Files.copy(Paths.get("src/test/resources/com/fr/web/rows.cpt"), new File(server.getWebInf(), "reportlets/doc/rows.cpt").toPath());
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
        fs("fr_log_config&exe=true");
        String folderId = new JSONObject(fs("fs_entry&cmd=addfolder&folderJason="
                + e("{\"text\":\"Fill\",\"description\":\"\",\"parentId\":-1}"))).getString("id").substring(1);
        // Here the addreport id is kept whole, prefix included, because entry_report takes it in
        // that form.
        String w = new JSONObject(fs("fs_entry&cmd=addreport&reportJason=" + e("{\"text\":\"W\",\"description\":\"\",\"parentId\":"
                + folderId + ",\"path\":\"doc/rows.cpt\",\"showType\":0}"))).getString("id");
        String page = fs("fs_main&cmd=entry_report&id=" + w);
        assertTrue(page, page.contains("\"type\":\"write\""));
        // sessionOf takes the report session from the page, and write_content is requested with
        // that session for page 1 of report 0.
        fs("write_content&reportIndex=0&pn=1&sessionID=" + ServerTestSupport.sessionOf(page));
        // the write log (2) lists the template the super manager, who holds no role, filled in
        String log = fs("page_content&pn=1&sessionID=" + ServerTestSupport.sessionOf(fs("fr_log_exe&TYPE=2&START_TIME=2001-01-01&END_TIME=2999-01-01")));
        assertTrue(log, log.contains(">doc/rows.cpt<"));
    }

    @Test
    public void signInPageTakesTheUserIntoThePlatformWhoseEntriesFillThePage() throws Exception {
        // Without Chromium the test is skipped, not failed.
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        // The script signs in through the form in frame f and waits for the fs-reports element. It
        // answers 'in' only when the fs-entry element ends exactly at the bottom of the document;
        // otherwise it answers with that element's height.
        String in = server.drive("op=fs_signin", "function d() { return document.getElementById('f').contentDocument; }"
                + "until(function () { return d().forms.length; }, function () {"
                + " d().forms[0].fsusername.value = 'system'; d().forms[0].fspassword.value = '123456';"
                + " d().querySelector('input[type=submit]').click();"
                + " until(function () { return d().getElementById('fs-reports'); }, function () {"
                + "  var e = d().getElementById('fs-entry');"
                + "  done(e.offsetTop + e.offsetHeight == d().documentElement.clientHeight ? 'in' : 'entry ' + e.offsetHeight); });"
                + "});");
        assertEquals("[in]", in);
    }

    @Test
    public void managerKeepsFoldersAndEntriesOnTheEntriesPage() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        // The template declares one parameter, area, with the default east; the entries page
        // should offer that default, which the script then changes to west.
        Files.write(new File(server.getWebInf(), "reportlets/doc/sales.cpt").toPath(), ("<WorkBook><ReportParameterAttr><Parameters><Parameter>"
                + "<Attributes name=\"area\"/><O><![CDATA[east]]></O></Parameter></Parameters></ReportParameterAttr></WorkBook>").getBytes("UTF-8"));
        String name = "Fruit" + System.nanoTime();
        // a folder; in it a report entry passing its template's parameter (changed) and an URL entry;
        // the folder renamed, the URL entry removed
        String seen = server.drive("op=fs_load&cmd=login&fsusername=system&fspassword=123456",
                "var f = document.getElementById('f'), name = '" + name + "'; function d() { return f.contentDocument; }"
                + "until(function () { return d().body.textContent.indexOf('op=fs') > 0; }, function () {"
                + " f.src = 'ReportServer?op=resource&resource=/com/fr/fs/web/fs_entries.html';"
                + " until(function () { return d().forms[0].parentId.options.length; }, function () {"
                + "  var form = d().forms[0], seen = [];"
                + "  function save() { form.querySelector('input[type=submit]').click(); }"
                + "  function folder() { var lis = d().querySelectorAll('#fs-tree li');"
                + "   for (var i = 0; i < lis.length; i++) { if (lis[i].firstChild.data.indexOf(name) == 0) { return lis[i]; } } }"
                + "  function entry(text) { var lis = folder().querySelectorAll('li');"
                + "   for (var i = 0; i < lis.length; i++) { if (lis[i].firstChild.data.indexOf(text) == 0) { return lis[i]; } } }"
                + "  function into(kind, text) { form.kind.value = kind; form.kind.onchange(); form.text.value = text;"
                + "   for (var i = 0; i < form.parentId.options.length; i++) { if (form.parentId.options[i].text.indexOf(name) >= 0) { form.parentId.selectedIndex = i; } } }"
                + "  form.text.value = name; save();"
                + "  into('report', 'Sales'); form.path.value = 'doc/sales.cpt'; form.path.onchange();"
                + "  seen.push(form.parameters.value); form.parameters.value = 'area=west'; save();"
                + "  into('url', 'Home'); form.url.value = 'http://127.0.0.1/home'; save();"
                + "  seen.push(folder().querySelectorAll('li').length);"
                + "  folder().querySelector('button').click(); form.text.value = name + 's'; save();"
                + "  entry('Home').querySelectorAll('button')[1].click();"
                + "  var lis = folder().querySelectorAll('li'); seen.push(folder().firstChild.data + lis.length + ' ' + lis[0].firstChild.data);"
                + "  done(seen.join(', ')); }); });");
        // Expected trace: area=east from the template; 2 entries; then, after the rename and the
        // removal of Home, the folder text ends in "s", one entry remains, and it is Sales with
        // its path.
        assertEquals("[area=east, 2, " + name + "s 1 Sales (doc/sales.cpt) ]", seen);
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
        JSONArray folders = new JSONArray(fs("fs_entry&cmd=getfolder")).getJSONObject(0).getJSONArray("ChildNodes");
        String files = null;
        // The folder is found by its new name among the root's children, and its id loses the same
        // prefix character as in report().
        for (int i = 0; i < folders.length(); i++) {
            if (folders.getJSONObject(i).getString("text").equals(name + "s")) {
                files = fs("fs_entry&cmd=getfiles&folderID=" + folders.getJSONObject(i).getString("id").substring(1));
            }
        }
        // The saved entry carries the changed value west, and the URL entry is gone on the server
        // too, not only from the page.
        assertTrue(files, files.contains("\"value\":\"west\"") && !files.contains("Home"));
    }

    /**
     * Adds a report entry with showType 0 and returns its id without the prefix character.
     */
    private String report(String folderId, String text, String path) throws Exception {
        return new JSONObject(fs("fs_entry&cmd=addreport&reportJason=" + e("{\"text\":\"" + text
                + "\",\"description\":\"\",\"parentId\":" + folderId + ",\"path\":\"" + path + "\",\"showType\":0}")))
                .getString("id").substring(1);
    }

    private static JSONObject find(JSONArray array, long id) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getLong("id") == id) {
                return array.getJSONObject(i);
            }
        }
        // An id that isn't in the list fails the test, and the message shows the whole list.
        throw new AssertionError(id + " not in " + array);
    }
}
