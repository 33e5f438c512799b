/*
 * Drives the platform's bulletin and chartlet managers end to end. Each test first seeds data
 * through fs requests, then has server.drive run a browser script built by module(). That script
 * signs in, opens the platform page in frame f, clicks the module's menu item and works the form
 * inside page p(). The script hands what it saw to done() as one string; the test compares that
 * string, then checks the servlet's own getbulletin or getallchart answer. signIn runs before each
 * test and skips it when no Chromium is available.
 */
package com.fr.fs.web.service;

import com.fr.web.Chromium;
import com.fr.web.SessionServerTestSupport;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The platform's post manager (bulletin) and widget manager (chartlets) modules opened from the
 * platform page and worked in the browser through op=fs_manager.
 */
public class ManagerPagesTest extends SessionServerTestSupport {

    @Before
    public void signIn() throws Exception {
        // Assume marks the test skipped rather than failed, and it runs before the sign-in, so
        // nothing on the server is touched when there is no browser.
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        // Signs in for the fs_manager requests; the drive calls sign in again inside the browser's
        // own session.
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
    }

    @Test
    public void bulletinIsShownAndChangedOnThePostManagerPage() throws Exception {
        // Seeds the bulletin, so the form must show Opening before the script changes it.
        fs("fs_manager&cmd=addbulletin&bulletin=Opening");
        // The condition waits for form fs-bulletin to exist. seen holds the field's value before
        // submit, and the saved note and the field's value after it are appended.
        String seen = server.drive("op=fs_load&cmd=login&fsusername=system&fspassword=123456", module("PostManager",
                "return p().getElementById('fs-bulletin'); }, function () {"
                + " var form = p().getElementById('fs-bulletin'), seen = [form.bulletin.value];"
                + " form.bulletin.value = 'Closed on Friday'; form.querySelector('input[type=submit]').click();"
                + " done(seen + ', ' + p().getElementById('fs-bulletin-saved').textContent + ' ' + form.bulletin.value);"));
        assertEquals("[Opening, Saved Closed on Friday]", seen);
        // The servlet's answer shows the submit stored the new text, not just showed it on the
        // page.
        assertEquals("Closed on Friday", fs("fs_manager&cmd=getbulletin"));
    }

    @Test
    public void chartletIsAddedChangedAndRemovedOnTheWidgetManagerPage() throws Exception {
        // nanoTime suffixes keep the names unique, so rows left by other runs cannot match the
        // script's prefix searches.
        String name = "Sales" + System.nanoTime();
        String map = "Map" + System.nanoTime();
        // The seeded chartlet carries a params array that the page's form has no field for; the
        // last assertion checks that it survives the page's edit.
        fs("fs_manager&cmd=addchart&chart=" + e("{\"name\":\"" + map + "\",\"sourcepath\":\"map.cpt\","
                + "\"params\":[{\"name\":\"region\",\"type\":\"String\",\"value\":\"East\"}]}"));
        // The script edits the seeded map row with world.cpt, adds a chartlet under name, renames
        // it through its row's first button, then deletes it through the second. row() returns the
        // first row whose first cell begins with name, which still matches after the rename to
        // 'name stock'. substring(name.length()) therefore leaves ' stock', and !row() is true
        // only once that row is gone.
        String seen = server.drive("op=fs_load&cmd=login&fsusername=system&fspassword=123456", module("WidgetletManager",
                "return p().getElementById('fs-chartlet'); }, function () {"
                + " var form = p().getElementById('fs-chartlet'), seen = [];"
                + " function row() { var rows = p().getElementById('fs-chartlets').rows;"
                + "  for (var i = 0; i < rows.length; i++) { if (rows[i].cells[0].textContent.indexOf('" + name + "') == 0) { return rows[i]; } } }"
                + " var rows = p().getElementById('fs-chartlets').rows;"
                + " for (var i = 0; i < rows.length; i++) { if (rows[i].cells[0].textContent.indexOf('" + map + "') == 0) { rows[i].querySelector('button').click(); } }"
                + " form.sourcepath.value = 'world.cpt'; form.querySelector('input[type=submit]').click();"
                + " form.name.value = '" + name + "'; form.sourcepath.value = 'sales.cpt'; form.querySelector('input[type=submit]').click();"
                + " seen.push(row().cells[1].textContent);"
                + " row().querySelector('button').click(); form.name.value = '" + name + " stock'; form.sourcepath.value = 'stock.cpt';"
                + " form.querySelector('input[type=submit]').click();"
                + " seen.push(row().cells[0].textContent.substring(" + name.length() + ") + ' ' + row().cells[1].textContent);"
                + " row().querySelectorAll('button')[1].click(); done(seen + ', ' + !row());"));
        assertEquals("[sales.cpt, stock stock.cpt, true]", seen);
        // The deleted chartlet is absent from the servlet's list as well.
        assertFalse(fs("fs_manager&cmd=getallchart").contains(name));
        // a chartlet changed on the page keeps the parameters it was given
        String all = fs("fs_manager&cmd=getallchart");
        // The message argument prints the whole list if the check fails; world.cpt can only appear
        // through the page's edit of the seeded chartlet.
        assertTrue(all, all.contains("\"params\":[{\"name\":\"region\",\"type\":\"String\",\"value\":\"East\"}]") && all.contains("world.cpt"));
    }

    /**
     * The driver's script: the platform page opened in the frame after sign-in, the module's item
     * clicked, then the page p() in the platform's frame worked once the condition's body holds.
     */
    private static String module(String text, String script) {
        // Nests three until calls: wait for the frame to show text containing op=fs, load the
        // platform page, wait for fs-modules to name text, call onclick on each matching span,
        // then wait on script. script becomes the body of the last condition, so it must return
        // the condition, close it with '}, function () {' and end with done(...), left open for
        // the trailing ' }'. text and script sit inside single-quoted JavaScript, so text must not
        // contain a single quote.
        return "var f = document.getElementById('f'); function d() { return f.contentDocument; }"
                + " function p() { return d().getElementById('fs-entry').contentDocument; }"
                + "until(function () { return d().body.textContent.indexOf('op=fs') > 0; }, function () {"
                + " f.src = 'ReportServer?op=fs';"
                + " until(function () { return d().getElementById('fs-modules').textContent.indexOf('" + text + "') >= 0; }, function () {"
                + "  var items = d().getElementById('fs-modules').getElementsByTagName('span');"
                + "  for (var i = 0; i < items.length; i++) { if (items[i].textContent.indexOf('" + text + "') >= 0) { items[i].onclick(); } }"
                + "  until(function () { " + script + " }); }); });";
    }
}
