/*
 * In a headless browser, skipped when none is installed, checks what a signed-in user can do for
 * himself on the platform page. The super manager first makes a chartlet, a user with a fresh
 * name, and, through the customer page, a role granting that user the chartlet. The user then
 * signs in, saves a mobile number, changes his password, adds the chartlet to his portal, opens it
 * and removes it again. The texts collected along the way are compared, then the JSON ops confirm
 * that the old password fails, the new one works, the number is kept and the portal is empty.
 */
package com.fr.fs.web.service;

import com.fr.web.Chromium;
import com.fr.web.SessionServerTestSupport;

import org.junit.Assume;
import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The signed-in user's own part of the platform's page (op=fs): his info and password in the form
 * under his name (op=fs_main&cmd=user_...), his portal in the side (op=fs_main&cmd=portal_...).
 */
public class FSUserPortalTest extends SessionServerTestSupport {

    @Test
    public void aUserKeepsHisInfoPasswordAndPortalOnThePlatformPage() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        // the super manager makes a chartlet and a user, and on the customer page a role of his that holds it
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
        // The answer is the chartlet's id, used as the option value in the role and portal forms.
        String chart = fs("fs_manager&cmd=addchart&chart=" + e("{\"name\":\"Sales chart\",\"sourcepath\":\"doc/a.cpt\"}"));
        // A nanosecond suffix keeps the user name apart from earlier runs.
        String ann = "ann" + System.nanoTime();
        String user = fs("fs_set&cmd=auth_adduser&user=" + e("{\"username\":\"" + ann + "\",\"password\":\"pw\",\"realname\":\"Ann\"}"));
        // Loads the customer page as a resource straight into the frame, waits until the widget
        // options are filled, sets the role's name, user and chartlet by value and submits; done
        // returns the fifth cell of the new role's row.
        String role = server.drive("op=fs_load&cmd=login&fsusername=system&fspassword=123456",
                "var f = document.getElementById('f'); function d() { return f.contentDocument; }"
                + "until(function () { return d().body.textContent.indexOf('op=fs') > 0; }, function () {"
                + " f.src = 'ReportServer?op=resource&resource=/com/fr/fs/web/fs_customer.html';"
                + " until(function () { return d().getElementById('cu-role').widgets.options.length; }, function () {"
                + "  var form = d().getElementById('cu-role'), rows = d().getElementById('cu-roles').rows;"
                + "  form.rolename.value = '" + ann + "'; form.users.value = '" + user + "'; form.widgets.value = '" + chart + "';"
                + "  form.querySelector('input[type=submit]').click();"
                + "  for (var i = 0; i < rows.length; i++) { if (rows[i].cells[0].textContent == '" + ann + "') { done(rows[i].cells[4].textContent); } } }); });");
        // The role's row lists the chartlet by name, so the role holds it.
        assertEquals("[Sales chart]", role);

        // Each step pushes what the page shows after it: the form's answer after saving info and
        // after changing the password, the portal's text after adding, the opened entry's title,
        // and last the portal's child count after the star is clicked.
        String seen = server.drive("op=fs_load&cmd=login&fsusername=" + ann + "&fspassword=pw",
                "var f = document.getElementById('f'); function d() { return f.contentDocument; }"
                + "until(function () { return d().body.textContent.indexOf('op=fs') > 0; }, function () {"
                + " f.src = 'ReportServer?op=fs';"
                + " until(function () { return d().getElementById('fs-portalsource').options.length; }, function () {"
                + "  var form = d().getElementById('fs-userform'), answer = d().getElementById('fs-useranswer'), portal = d().getElementById('fs-portal'), seen = [];"
                + "  d().getElementById('fs-user').click(); form.mobile.value = '555'; form.querySelector('input[type=submit]').click();"
                + "  seen.push(answer.textContent); form.oldp.value = 'pw'; form.np.value = 'secret'; form.querySelector('button').click();"
                + "  seen.push(answer.textContent); d().getElementById('fs-portalsource').value = '" + chart + "';"
                + "  d().querySelector('#fs-side button').click(); seen.push(portal.textContent);"
                + "  portal.querySelector('.fs-open').click();"
                + "  until(function () { return d().getElementById('fs-entry').contentDocument.getElementById('fr-sessionid'); }, function () {"
                + "   seen.push(d().getElementById('fs-entry').contentDocument.title);"
                + "   portal.querySelector('.fs-star').click(); done(seen.join(', ') + ', ' + portal.children.length); }); }); });");
        // The added item shows the chartlet's name with a remove mark; the final 0 shows the star
        // click emptied the portal.
        assertEquals("[Saved, Password changed, Sales chart \u00d7, Sales chart, 0]", seen);
        // The old password now gets the fail answer, while the new one signs in.
        assertEquals("{fail : true}", fs("fs_load&cmd=login&fsusername=" + ann + "&fspassword=pw"));
        assertTrue(fs("fs_load&cmd=login&fsusername=" + ann + "&fspassword=secret").contains("?op=fs&_="));
        assertTrue(fs("fs_main&cmd=user_getinfo").contains("\"mobile\":\"555\""));
        assertEquals("[]", fs("fs_main&cmd=portal_getall"));
    }
}
