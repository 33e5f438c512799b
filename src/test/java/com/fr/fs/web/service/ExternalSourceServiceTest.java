/*
 * Starts a server of its own after writing two files into WEB-INF/fshome and fetches them with
 * op=exsource. The stylesheet comes back with its ${...} formula evaluated, and the image byte for
 * byte with an image content type. A path leaving the folder and a missing name both give an empty
 * body, while a resource path inside the program's classes is served.
 */
package com.fr.fs.web.service;

import com.fr.web.ServerTestSupport;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=exsource serves the files of WEB-INF/fshome: text filled as a template, others as bytes,
 * nothing from outside the folder.
 */
public class ExternalSourceServiceTest {

    @Test
    public void filesOfFshomeAreServedAndNothingOutside() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        // prepare comes first so getWebInf names the folder the files go into; start follows once
        // they are written.
        server.prepare();
        File home = new File(server.getWebInf(), "fshome");
        home.mkdirs();
        // Written as GBK bytes; the ${1+1} formula must appear as 2 in the served text.
        Files.write(new File(home, "site.css").toPath(), "a { width: ${1+1}px; }".getBytes("GBK"));
        byte[] png = new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        Files.write(new File(home, "logo.png").toPath(), png);
        server.start();
        try {
            ServerTestSupport.Response css = server.get("op=exsource&source=site.css");
            assertEquals(200, css.status);
            assertEquals("a { width: 2px; }", css.body);

            // Opened directly rather than through get, so the content type header and the raw
            // bytes can be checked.
            java.net.URLConnection image = new java.net.URL(server.url("op=exsource&source=logo.png")).openConnection();
            assertEquals("image/png", image.getContentType());
            assertArrayEquals(png, image.getInputStream().readAllBytes());

            assertEquals("", server.get("op=exsource&source=../web.xml").body);
            assertEquals("", server.get("op=exsource&source=nosuch.css").body);
            assertTrue(server.get("op=exsource&source=com/fr/web/core/css/page.css").body.contains(".fr-pane {"));
        } finally {
            // Disposed in finally, so the server stops even when an assertion fails.
            server.dispose();
        }
    }
}
