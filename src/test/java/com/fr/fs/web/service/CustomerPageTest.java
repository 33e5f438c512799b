/*
 * Drives the platform page in a headless browser, skipped when none is installed, to set up users
 * and the organisation through the customer module, then checks the outcome through the JSON ops.
 * Before the script runs, the Java side signs in and creates a report entry and a chartlet,
 * keeping their answers. The script loads the platform, opens the customer module and submits the
 * user, department, post, employee and role forms in that order, since each later form picks what
 * an earlier one made. Texts read from the page are joined into one string with the run's suffix
 * removed and compared whole. The role is then fetched and matched to the kept ids.
 */
package com.fr.fs.web.service;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.web.Chromium;
import com.fr.web.SessionServerTestSupport;

import org.junit.Assume;
import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;

/**
 * The platform's customer module (users and the organisation) opens its page from the platform's
 * modules list; the super manager adds a user, a department, a post, an employee and a role there,
 * and removes the employee (op=fs_set&cmd=auth_...); the role, edited, shows what it holds and keeps it
 * when a module is added.
 */
public class CustomerPageTest extends SessionServerTestSupport {

    @Test
    public void superManagerSetsUpUsersAndTheOrganisationOnThePage() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
        // A suffix from the nanosecond clock keeps this run's names apart from those of earlier
        // runs; the script strips it before returning, so the expected string stays fixed.
        String n = String.valueOf(System.nanoTime());
        // The entry's id is kept to compare with the reports the role holds.
        String entry = new JSONObject(fs("fs_entry&cmd=addreport&reportJason=" + URLEncoder.encode("{\"text\":\"Alpha" + n
                + "\",\"description\":\"\",\"parentId\":-1,\"path\":\"doc/a.cpt\",\"showType\":0}", "UTF-8"))).getString("id");
        // The addchart answer is kept whole; it must equal the single member of the role's widget
        // list.
        String chart = fs("fs_manager&cmd=addchart&chart=" + URLEncoder.encode("{\"name\":\"Chart" + n + "\",\"sourcepath\":\"doc/a.cpt\"}", "UTF-8"));
        // The script nests until calls, each waiting for its condition before its callback runs
        // the next step, and ends by passing the joined texts to done, whose value drive returns.
        // pick selects every option whose text contains the given part and leaves the others as
        // they are. row returns the first row whose first cell equals the text. cells joins a
        // row's cell texts with |, leaving out the last cell.
        String seen = server.drive("op=fs_load&cmd=login&fsusername=system&fspassword=123456",
                "var f = document.getElementById('f'), n = '" + n + "', seen = [];"
                + "function fs() { return f.contentDocument; }"
                + "function d() { return fs().getElementById('fs-entry').contentDocument; }"
                + "function form(id) { return d().getElementById(id); }"
                + "function pick(s, t) { for (var i = 0; i < s.options.length; i++) { if (s.options[i].text.indexOf(t) >= 0) { s.options[i].selected = true; } } }"
                + "function submit(id) { form(id).querySelector('input[type=submit]').click(); }"
                + "function row(id, first) { var rows = form(id).rows; for (var i = 0; i < rows.length; i++) { if (rows[i].cells[0].textContent == first) { return rows[i]; } } }"
                + "function chosen(s) { var t = []; for (var i = 0; i < s.options.length; i++) { if (s.options[i].selected) { t.push(s.options[i].text); } } return t.join('+'); }"
                + "function button(tr, t) { var b = tr.querySelectorAll('button'); for (var i = 0; i < b.length; i++) { if (b[i].textContent == t) { return b[i]; } } }"
                + "function cells(tr) { var t = []; for (var i = 0; i < tr.cells.length - 1; i++) { t.push(tr.cells[i].textContent.trim()); } return t.join('|'); }"
                + "until(function () { return fs().body.textContent.indexOf('op=fs') > 0; }, function () {"
                + " f.src = 'ReportServer?op=fs';"
                + " until(function () { return fs().getElementById('fs-modules').textContent.indexOf('Customer') >= 0; }, function () {"
                + "  var spans = fs().querySelectorAll('#fs-modules span');"
                + "  for (var i = 0; i < spans.length; i++) { if (spans[i].textContent.indexOf('Customer') >= 0) { spans[i].click(); } }"
                + "  until(function () { return form('cu-roles'); }, function () {"
                + "   form('cu-user').username.value = 'tom' + n; form('cu-user').password.value = 'pw'; form('cu-user').realname.value = 'Tom'; submit('cu-user');"
                + "   form('cu-depart').name.value = 'Sales' + n; submit('cu-depart');"
                + "   form('cu-post').postname.value = 'Clerk' + n; submit('cu-post');"
                + "   pick(form('cu-employee-depart'), 'Sales' + n); form('cu-employee-depart').onchange();"
                + "   pick(form('cu-employee').userid, 'tom' + n); pick(form('cu-employee').postid, 'Clerk' + n); submit('cu-employee');"
                + "   var r = form('cu-role'); r.rolename.value = 'readers' + n; pick(r.users, 'tom' + n); pick(r.reports, 'Alpha' + n);"
                + "   pick(r.widgets, 'Chart' + n); pick(r.modules, 'Customer'); submit('cu-role');"
                + "   seen.push(cells(row('cu-users', 'tom' + n)), cells(form('cu-employees').rows[0]), cells(row('cu-roles', 'readers' + n)));"
                + "   form('cu-employees').rows[0].querySelector('button').click();"
                + "   seen.push(form('cu-employees').rows.length, cells(row('cu-users', 'tom' + n)));"
                + "   button(row('cu-roles', 'readers' + n), 'Edit').click(); r = form('cu-role');"
                + "   seen.push(chosen(r.users) + '|' + chosen(r.reports) + '|' + chosen(r.modules) + '|' + chosen(r.widgets));"
                + "   pick(r.modules, 'Module Log'); submit('cu-role'); seen.push(cells(row('cu-roles', 'readers' + n)));"
                + "   done(seen.join(', ').split(n).join('')); }); }); });");
        // Traced: the user row shows Sales-Clerk, the employee row the post, the role row its user
        // with a remove mark, the entry, the customer module and the chartlet; after the deletion
        // 0 employees and an empty cell; editing reselects the same four choices; adding Module
        // Log makes the role row list both modules.
        assertEquals("[tom|Tom|Sales-Clerk, tom|Clerk, readers|tom x|Alpha|Platform Module FSManager / Platform Module Customer|Chart, 0, tom|Tom|, "
                + "tom|Alpha|Platform Module FSManager / Platform Module Customer|Chart, readers|tom x|Alpha|"
                + "Platform Module FSManager / Platform Module Customer, Platform Module FSManager / Platform Module Log|Chart]", seen);

        // the role as the platform keeps it: tom, the entry, the chartlet, the customer and the log modules
        JSONArray roles = new JSONArray(fs("fs_set&cmd=auth_getallrole"));
        JSONObject auth = null;
        for (int i = 0; i < roles.length(); i++) {
            if (("readers" + n).equals(roles.getJSONObject(i).optString("rolename"))) {
                auth = new JSONObject(fs("fs_set&cmd=auth_getsroleauth&id=" + roles.getJSONObject(i).getLong("id")));
            }
        }
        assertEquals("tom" + n, auth.getJSONArray("users").getJSONObject(0).getString("text"));
        assertEquals("[\"" + entry + "\"]", auth.getJSONArray("reports").toString());
        String modules = fs("fs_set&cmd=auth_getallmodules");
        // The pattern spans the whole module list and captures the id in the same object as the
        // given emb value, so replaceAll turns the list into just that id; the role must hold the
        // customer module and then the log module, in that order.
        String module = "(?s).*\"id\":(\\d+),[^{}]*\"emb\":\"%s\".*";
        assertEquals(modules, "[" + modules.replaceAll(String.format(module, "customer"), "$1") + ","
                + modules.replaceAll(String.format(module, "log"), "$1") + "]", auth.getJSONArray("modules").toString());
        assertEquals("[" + chart + "]", auth.getJSONArray("widgets").toString());
    }
}
