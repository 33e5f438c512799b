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
 * and removes the employee (op=fs_set&cmd=auth_...).
 */
public class CustomerPageTest extends SessionServerTestSupport {

    @Test
    public void superManagerSetsUpUsersAndTheOrganisationOnThePage() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
        String n = String.valueOf(System.nanoTime());
        String entry = new JSONObject(fs("fs_entry&cmd=addreport&reportJason=" + URLEncoder.encode("{\"text\":\"Alpha" + n
                + "\",\"description\":\"\",\"parentId\":-1,\"path\":\"doc/a.cpt\",\"showType\":0}", "UTF-8"))).getString("id");
        String seen = server.drive("op=fs_load&cmd=login&fsusername=system&fspassword=123456",
                "var f = document.getElementById('f'), n = '" + n + "', seen = [];"
                + "function fs() { return f.contentDocument; }"
                + "function d() { return fs().getElementById('fs-entry').contentDocument; }"
                + "function form(id) { return d().getElementById(id); }"
                + "function pick(s, t) { for (var i = 0; i < s.options.length; i++) { if (s.options[i].text.indexOf(t) >= 0) { s.options[i].selected = true; } } }"
                + "function submit(id) { form(id).querySelector('input[type=submit]').click(); }"
                + "function row(id, first) { var rows = form(id).rows; for (var i = 0; i < rows.length; i++) { if (rows[i].cells[0].textContent == first) { return rows[i]; } } }"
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
                + "   pick(r.modules, 'Customer'); submit('cu-role');"
                + "   seen.push(cells(row('cu-users', 'tom' + n)), cells(form('cu-employees').rows[0]), cells(row('cu-roles', 'readers' + n)));"
                + "   form('cu-employees').rows[0].querySelector('button').click();"
                + "   seen.push(form('cu-employees').rows.length, cells(row('cu-users', 'tom' + n)));"
                + "   done(seen.join(', ').split(n).join('')); }); }); });");
        assertEquals("[tom|Tom|Sales-Clerk, tom|Clerk, readers|tom x|Alpha|Platform Module FSManager / Platform Module Customer|, 0, tom|Tom|]", seen);

        // the role as the platform keeps it: tom, the entry, the customer module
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
        assertEquals(modules, "[" + modules.replaceAll("(?s).*\"id\":(\\d+),[^{}]*\"emb\":\"customer\".*", "$1") + "]", auth.getJSONArray("modules").toString());
    }
}
