package com.fr.web.core.service;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.WorkBook;
import com.fr.web.Chromium;
import com.fr.web.ServerTestSupport;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The analysis view of a template (reportlet=x.cpt&op=view) through the servlet: its content, and
 * sorting and filtering the expanded rows with op=view_....
 */
public class ViewServiceTest {
    /**
     * A new server per test, so each test starts from the template unsorted and unfiltered.
     */
    private ServerTestSupport server;
    private String sessionID;

    @Before
    public void viewTemplate() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        writeTemplate(server);
        server.start();
        String page = server.get("reportlet=fruit.cpt&op=view").body;
        assertTrue(page, page.contains("rtype: \"view\""));
        // Every view op below sends this session.
        sessionID = ServerTestSupport.sessionOf(page);
    }

    @After
    public void dispose() throws Exception {
        server.dispose();
    }

    @Test
    public void sortMovesEachRowWithItsChildrenAndLeavesTheTotal() throws Exception {
        String content = view("view_content");
        // the grouped names lead their rows (1), the amounts follow them (2), the total has no lead
        assertTrue(content, content.contains("row=\"0\" col=\"0\" analysis=\"1\" sorttype=\"0\">apple<"));
        assertTrue(content, content.contains("row=\"0\" col=\"1\" analysis=\"2\" sorttype=\"0\">3<"));
        assertTrue(content, content.contains("row=\"3\" col=\"1\">12<"));
        // The rows are apple 3, pear 5 and fig 4, and the total 12 is 3 + 5 + 4.
        assertOrder(content, new String[]{">apple<", ">3<", ">pear<", ">5<", ">fig<", ">4<", ">12<"});

        // descending by amount: the names move with their amounts
        assertEquals("success", view("view_sort&st=1&dir=0&col=1&row=0"));
        assertOrder(view("view_content"), new String[]{">pear<", ">5<", ">fig<", ">4<", ">apple<", ">3<", ">12<"});
        // ascending by name
        assertEquals("success", view("view_sort&st=0&dir=0&col=0&row=2"));
        assertOrder(view("view_content"), new String[]{">apple<", ">3<", ">fig<", ">4<", ">pear<", ">5<", ">12<"});
        // the total leads nothing and can't be sorted
        assertEquals("failure", view("view_sort&st=0&dir=0&col=1&row=3"));
    }

    @Test
    public void filterHidesRowsByChosenItemsOrByACondition() throws Exception {
        String info = view("view_getfilterinfo&col=0&row=0");
        // Items come sorted by text, and each value is the index that dofilter takes.
        assertEquals("{\"islist\":true,\"items\":[{\"count\":1,\"text\":\"apple\",\"value\":0},"
                + "{\"count\":1,\"text\":\"fig\",\"value\":1},{\"count\":1,\"text\":\"pear\",\"value\":2}]}", info);
        // the items of a box are only known after its filter info was asked for
        assertEquals("{\"error\":\"Wrong Submit Info!\"}", view("view_dofilter&col=1&row=0&islist=true&info=%5B0%5D"));

        // hiding apple (item 0) and fig (item 1): rows 0 and 2; the total sums pear alone
        assertEquals("{\"success\":true,\"sidxs\":[0,2]}", view("view_dofilter&col=0&row=0&islist=true&info=%5B0%2C1%5D"));
        assertEquals("{\"fitems\":[0,1]}", view("view_getfilteritem&col=0&row=0"));
        String content = view("view_content");
        // A hidden row is still rendered, with zero height and display:none. r-0-0 is apple's row,
        // hidden; r-1-0 is pear's, shown.
        assertTrue(content, content.contains("<tr style=\"height:0px;display:none;\" id=\"r-0-0\""));
        assertFalse(content, content.contains("<tr style=\"height:0px;display:none;\" id=\"r-1-0\""));
        assertTrue(content, content.contains("row=\"3\" col=\"1\">5<"));
        // choosing nothing shows them again, and sums them again
        assertEquals("{\"success\":true,\"sidxs\":[]}", view("view_dofilter&col=0&row=0&islist=true&info="));
        assertEquals("{\"fitems\":[]}", view("view_getfilteritem&col=0&row=0"));
        assertTrue(view("view_content").contains("row=\"3\" col=\"1\">12<"));

        // amount > 4 keeps pear only; the condition is kept for the box
        view("view_getfilterinfo&col=1&row=1");
        String compare = URLEncoder.encode("{\"compare\":{\"op\":2,\"value\":4}}", "UTF-8");
        // Apple 3 and fig 4 are not above 4, so rows 0 and 2 are hidden as before.
        assertEquals("{\"success\":true,\"sidxs\":[0,2]}", view("view_dofilter&col=1&row=1&islist=false&info=" + compare));
        // Asked from another row of the same column, the kept condition still comes back.
        String kept = view("view_getfilterinfo&col=1&row=0");
        assertTrue(kept, kept.contains("\"compare\":{\"op\":2,\"value\":4}"));

        // the total can't be filtered; an unknown session gets the error page
        assertEquals("{\"error\":\"Wrong Submit Info!\"}", view("view_getfilterinfo&col=1&row=3"));
        // An unknown session gets an error page with no sheet in it.
        String timedOut = server.get("op=view_content&reportIndex=0&sessionID=1").body;
        assertTrue(timedOut, timedOut.contains("<title>Error</title>") && !timedOut.contains("sheet-container"));
    }

    @Test
    public void aColumnIsSortedFromItsHeaderCellInTheBrowser() throws Exception {
        // Without chromium the test is skipped, not failed.
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        String names = server.drive("reportlet=fruit.cpt&op=view",
                "until(function () { return $f('.fr-content td[analysis]').length > 0; }, function () {"
                + " $f('.fr-content td[col=1][row=0]').click();"
                + " $f('.fr-analysis-menu li:contains(descending)').click();"
                + " until(function () { return $f('.fr-content td[col=0][row=0]').text() == 'pear'; }, function () {"
                + "  done($f('.fr-content td[col=0]').map(function () { return this.textContent; }).get().join(','));"
                + " });"
                + "});");
        // The last, empty name is the total row, whose first column has no text.
        assertEquals("[pear,fig,apple,]", names);
    }

    private String view(String op) throws Exception {
        return server.get("op=" + op + "&reportIndex=0&sessionID=" + sessionID).body;
    }

    /**
     * Each text must appear after the start of the one before it. Searching from at + 1 keeps two
     * texts from matching at one place, and a missing text (-1) fails.
     */
    private static void assertOrder(String content, String[] texts) {
        int at = -1;
        for (int i = 0; i < texts.length; i++) {
            int next = content.indexOf(texts[i], at + 1);
            assertTrue(texts[i] + " in order: " + content, next > at);
            at = next;
        }
    }

    /**
     * Writes fruit.cpt with a third fruit, fig 4.
     */
    static void writeTemplate(ServerTestSupport server) throws Exception {
        WorkBook book = FruitReport.book();
        ((EmbeddedTableData) book.getTableData("ds1")).addRow(Arrays.asList(new Object[]{"fig", new Integer(4)}));
        FruitReport.write(server, book);
    }
}
