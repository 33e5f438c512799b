/*
 * Schedules tasks for a report entry through the fr_schedule servlet operations and through the
 * schedule page. The first test adds a one-time task and checks ScheduleContext's scheduler for a
 * trigger under job nightly in the group named by the entry's text. It then reads the task back
 * through gettask and statejob, has a fresh report manager refused, and deletes the task. The
 * second test adds, renames and deletes a task in the browser, then checks that servlet and
 * scheduler agree. Each test signs in itself.
 */
package com.fr.fs.web.service;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.trigger.ITrigger;
import com.fr.web.Chromium;
import com.fr.web.SessionServerTestSupport;

import org.junit.Assume;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Scheduled tasks of a report entry through the servlet (op=fr_schedule_...): the scheduler the
 * servlet starts at init takes a task, lists it, tells its state and drops it; the schedule page
 * (op=fr_schedule) does it in the browser.
 */
public class ScheduleServiceTest extends SessionServerTestSupport {

    @Test
    public void tasksOfAnEntryAreScheduledListedAndDropped() throws Exception {
        // only who manages reports
        assertEquals(500, server.get("op=fr_schedule_gettask&reportId=1").status);
        // Later fs calls run under this sign-in; the test relies on that when it switches users
        // further down.
        assertTrue(fs("fs_load&cmd=login&fsusername=system&fspassword=123456").contains("?op=fs&_="));
        assertTrue(fs("fr_schedule").contains("fr-platform-schedule"));

        String name = "Sales " + System.nanoTime();
        // addreport answers with the new entry as JSON. Its id carries one leading character that
        // substring(1) drops, leaving the value that groupId and reportId take.
        String entry = new JSONObject(fs("fs_entry&cmd=addreport&reportJason=" + e("{\"text\":\"" + name
                + "\",\"description\":\"\",\"parentId\":-1,\"path\":\"doc/a.cpt\",\"showType\":0}"))).getString("id").substring(1);
        // One hour (3600000 ms) ahead keeps the task waiting when statejob asks; a run at 10:00:00
        // gives a start of 11:00:00.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000L));
        String task = "{\"groupId\":\"" + entry + "\",\"name\":\"nightly\",\"description\":\"every night\","
                + "\"iTrigger\":{\"recurrenceType\":\"once\",\"startType\":1,\"startTime\":\"" + start + "\"},"
                + "\"taskParameters\":[],\"scheduledOutput\":{\"baseFileName\":\"sales\",\"description\":\"\","
                + "\"outputFileFormat\":{\"pdf\":true}}}";
        // An empty answer means the task was accepted. groupId is the entry's number, yet the
        // scheduler group checked next is the entry's text.
        assertEquals("", fs("fr_schedule_aoutask&taskJason=" + e(task)));
        // the job of the entry's group waits in the scheduler's store
        assertEquals(1, ScheduleContext.getScheduler().getTriggersOfJob("nightly", name).length);

        // This fresh entry has had only one task added, so the array must hold one element.
        JSONArray tasks = new JSONArray(fs("fr_schedule_gettask&reportId=" + entry));
        assertEquals(1, tasks.length());
        JSONObject saved = tasks.getJSONObject(0);
        assertEquals("nightly", saved.getString("name"));
        // Searching the whole saved JSON for start shows the trigger kept the exact time text
        // given.
        assertTrue(saved.toString(), saved.toString().contains(start));
        // it starts in an hour: waiting
        long id = saved.getLong("id");
        // statejob answers with the state as decimal text, compared here with WAITSTATE's string
        // form.
        assertEquals(String.valueOf(ITrigger.WAITSTATE), fs("fr_schedule_statejob&taskId=" + id));

        // a report manager without the privilege on the entry may neither pause nor drop its task
        String manager = "manager" + System.nanoTime();
        // auth_adduser's answer is placed as is inside the users array of the role request below.
        String user = fs("fs_set&cmd=auth_adduser&user=" + e("{\"username\":\"" + manager + "\",\"password\":\"pw\",\"realname\":\"M\"}"));
        // Pulls the module id with a regex instead of parsing. (?s) lets .* span lines, and the
        // greedy lead takes the last id before emb reportmanager within the same braces. With no
        // match, replaceAll leaves the whole answer unchanged.
        String reportManager = fs("fs_set&cmd=auth_getallmodules").replaceAll("(?s).*\"id\":(\\d+),[^{}]*\"emb\":\"reportmanager\".*", "$1");
        // The role grants only the report manager module and no reports, so the user reaches the
        // page but has no privilege on this entry.
        fs("fs_set&cmd=auth_addsrole&users=" + e("[" + user + "]") + "&widgets_add=%5B%5D&widgets_remove=%5B%5D&modules_add="
                + e("[" + reportManager + "]") + "&modules_remove=%5B%5D&reports_add=%5B%5D&reports_remove=%5B%5D"
                + "&role=" + e("{\"rolename\":\"" + manager + "\"}"));
        fs("fs_load&cmd=login&fsusername=" + manager + "&fspassword=pw");
        assertTrue(fs("fr_schedule").contains("fr-platform-schedule"));
        assertEquals(500, server.get("op=fr_schedule_statejob&taskId=" + id).status);
        assertEquals(500, server.get("op=fr_schedule_deltasks&taskIds=" + id).status);
        // Back as the system user, the task is still listed, so the refused delete changed
        // nothing.
        fs("fs_load&cmd=login&fsusername=system&fspassword=123456");
        assertEquals(1, new JSONArray(fs("fr_schedule_gettask&reportId=" + entry)).length());

        // One request removes both the stored task and the scheduler's trigger, as the next two
        // checks show.
        fs("fr_schedule_deltasks&taskIds=" + id);
        assertEquals("[]", fs("fr_schedule_gettask&reportId=" + entry));
        assertEquals(0, ScheduleContext.getScheduler().getTriggersOfJob("nightly", name).length);
    }

    @Test
    public void managerAddsRenamesAndDeletesATaskOnTheSchedulePage() throws Exception {
        // Skips rather than fails when no browser can be driven.
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        assertTrue(fs("fs_load&cmd=login&fsusername=system&fspassword=123456").contains("?op=fs&_="));
        String name = "Stock " + System.nanoTime();
        String entry = new JSONObject(fs("fs_entry&cmd=addreport&reportJason=" + e("{\"text\":\"" + name
                + "\",\"description\":\"\",\"parentId\":-1,\"path\":\"doc/a.cpt\",\"showType\":0}"))).getString("id").substring(1);
        // signed in in the frame, the page's entry chosen, a task added, renamed and deleted
        String seen = server.drive("op=fs_load&cmd=login&fsusername=system&fspassword=123456",
                "var f = document.getElementById('f'); function d() { return f.contentDocument; }"
                + "until(function () { return d().body.textContent.indexOf('op=fs') > 0; }, function () {"
                + " f.src = 'ReportServer?op=fr_schedule';"
                + " until(function () { return d().getElementById('fr-entry').options.length; }, function () {"
                + "  var form = d().forms[0], rows = d().getElementById('fr-tasks').rows, seen = [];"
                + "  d().getElementById('fr-entry').value = '" + entry + "'; d().getElementById('fr-entry').onchange();"
                + "  form.name.value = 'weekly'; form.recurrenceType.value = 'calendar'; form.hours.value = '8';"
                + "  form.dayType.value = '1'; form.weekDays.value = '2'; form.baseFileName.value = 'stock'; form.pdf.checked = true;"
                + "  form.querySelector('input[type=submit]').click();"
                + "  seen.push(rows[0].cells[0].textContent + ' ' + rows[0].cells[2].textContent);"
                + "  rows[0].querySelector('button').click(); form.name.value = 'monday'; form.querySelector('input[type=submit]').click();"
                + "  seen.push(rows.length + ' ' + rows[0].cells[0].textContent + ' ' + rows[0].cells[2].textContent);"
                + "  rows[0].querySelectorAll('button')[1].click(); done(seen.join(', ') + ', ' + rows.length); }); });");
        // rows[0] is read after each submit: 'weekly calendar' gives the name and third cell. '1
        // monday' shows the rename replaced the row rather than adding one, and 0 counts rows
        // after the second button deletes it.
        assertEquals("[weekly calendar, 1 monday calendar, 0]", seen);
        // The servlet's list is empty too, so the page's delete reached the store.
        assertEquals("[]", fs("fr_schedule_gettask&reportId=" + entry));
        // the renamed task's job went with its old name
        assertEquals(0, ScheduleContext.getScheduler().getTriggersOfJob("weekly", name).length);
    }
}
