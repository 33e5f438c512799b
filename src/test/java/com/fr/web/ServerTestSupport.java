package com.fr.web;

import com.fr.base.FRContext;
import com.fr.web.dav.LocalEnv;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Runs the webapp (a copy of src/main/webapp, so settings the server writes stay out of the
 * sources) in an embedded Jetty on a loopback port, and sends it requests.
 */
public class ServerTestSupport {
    private Server server;
    private File webapp;

    /**
     * Copies the webapp into a new temp folder; files may be put in before start.
     */
    public void prepare() throws Exception {
        webapp = Files.createTempDirectory("webreport").toFile();
        Path source = Paths.get("src/main/webapp");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Files.walk lists a folder before its contents, so each folder is created before
                // files are copied into it.
                Path target = webapp.toPath().resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * The env over the prepared webapp's WEB-INF, made the current one (to write templates and
     * settings before start).
     */
    public LocalEnv env() {
        LocalEnv env = new LocalEnv(getWebInf().getAbsolutePath());
        // The env is made the current one globally; templates written through it before start rely
        // on this.
        FRContext.setCurrentEnv(env);
        return env;
    }

    /**
     * Starts the server over the prepared webapp (preparing one first if there is none); called
     * again after stop, it is a restart over the same webapp.
     */
    public void start() throws Exception {
        if (webapp == null) {
            prepare();
        }
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port. url reads the bound port back, so it only works
        // after start.
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/WebReport");
        // With the parent loader first, the webapp uses the test's classes, such as FRContext,
        // rather than separate copies.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Stops the server and deletes its webapp copy when the JVM exits: the embedded databases are
     * opened once a JVM, in the first server's WEB-INF/embed, and serve every later server.
     */
    public void dispose() throws Exception {
        stop();
        final Path copy = webapp.toPath();
        // The copy is deleted only at JVM exit, after the embedded databases are closed.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (Stream<Path> paths = Files.walk(copy)) {
                paths.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (IOException e) {
                // left in the temp folder
            }
        }));
        // Clearing the webapp makes the next start prepare a fresh copy.
        webapp = null;
    }

    public File getWebInf() {
        return new File(webapp, "WEB-INF");
    }

    public String url(String query) {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return "http://127.0.0.1:" + port + "/WebReport/ReportServer" + (query == null ? "" : "?" + query);
    }

    /**
     * The response's status and body.
     */
    public Response get(String query) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url(query)).openConnection();
        // The "<test>" and Firefox parts of this User-Agent are checked by the servlet's test
        // page.
        con.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0 <test>");
        int status = con.getResponseCode();
        // Statuses of 400 and above are read from the error stream. A missing stream leaves the
        // body empty.
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
        }
        String charset = "UTF-8";
        String type = con.getContentType();
        // The charset is taken from the Content-Type, defaulting to UTF-8; "text/html;
        // charset=GBK" gives "GBK".
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();
        }
        return new Response(status, new String(out.toByteArray(), charset), con);
    }

    /**
     * Works a page of the servlet (the query) in headless Chromium as a user would: the page
     * stands in a frame of a driver page whose script may use until(condition, then), $f(selector)
     * (the page's jQuery) and done(text); the text given to done, in brackets.
     */
    public String drive(String query, String script) throws Exception {
        // The driver page is served from the webapp root beside ReportServer, so the frame is
        // same-origin and its document and jQuery can be reached. until polls every 100 ms and
        // ignores errors raised while the frame is not ready.
        String html = "<html><body><div id='out'></div><iframe id='f' src='ReportServer?" + query + "'></iframe><script>"
                + "function until(c, t) { var i = setInterval(function () { try { if (c()) { clearInterval(i); t(); } } catch (e) {} }, 100); }"
                + "function $f(s) { return document.getElementById('f').contentWindow.jQuery(s); }"
                + "function done(x) { document.getElementById('out').textContent = '[' + x + ']'; }"
                + script + "</script></body></html>";
        // The driver page is written into the webapp folder, so Jetty serves it as a static file.
        Files.write(new File(webapp, "drive.html").toPath(), html.getBytes("UTF-8"));
        String dom = Chromium.dumpDom(url(null).replace("ReportServer", "drive.html"));
        // 14 is the length of <div id="out">. Chromium writes attributes with double quotes,
        // though the driver page uses single ones.
        int at = dom.indexOf("<div id=\"out\">") + 14;
        return dom.substring(at, dom.indexOf("</div>", at));
    }

    /**
     * The session id a report page holds (its fr-sessionid field); the page must hold one.
     */
    public static String sessionOf(String page) {
        int at = page.indexOf("id=\"fr-sessionid\" value=\"");
        org.junit.Assert.assertTrue(page, at > 0);
        // 25 is the length of id="fr-sessionid" value="; the id runs up to the next quote.
        return page.substring(at + 25, page.indexOf('"', at + 25));
    }

    /**
     * The connection is kept so tests can read response headers.
     */
    public static class Response {
        public final int status;
        public final String body;
        public final HttpURLConnection connection;

        Response(int status, String body, HttpURLConnection connection) {
            this.status = status;
            this.body = body;
            this.connection = connection;
        }
    }
}
