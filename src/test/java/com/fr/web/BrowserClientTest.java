package com.fr.web;

import org.junit.Assume;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertTrue;

/**
 * A report viewed in headless Chromium: the page's scripts load its first page into the pane.
 */
public class BrowserClientTest {

    @Test
    public void pageShowsTheReportsRowsAndItsPageCount() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        Files.copy(Paths.get("src/test/resources/com/fr/web/rows.cpt"), new File(server.getWebInf(), "reportlets/rows.cpt").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        server.start();
        try {
            String dom = Chromium.dumpDom(server.url("reportlet=rows.cpt"));
            int content = dom.indexOf("class=\"fr-content\"");
            assertTrue(dom, content > 0 && dom.indexOf(">row1<", content) > 0 && dom.indexOf(">row56<", content) > 0
                    && dom.indexOf(">row57<") < 0 && dom.contains(">/2<"));
        } finally {
            server.dispose();
        }
    }
}
