/*
 * Builds a one-cell template whose formula joins fixed text with the region parameter, starts an
 * SMTP server and an FTP server on loopback, then starts the webapp and drives it over HTTP. The
 * requests log in, save mail settings, add a platform entry for the template and save a run-once
 * task with cpt, pdf and excel output plus mail and FTP actions. The test then waits for the mail,
 * checks its attachments, the single run folder and the uploaded copies. startFtp must run before
 * the task JSON is built because it sets ftpPort. Everything started is stopped in finally, and
 * the JVM-wide cookie handler is restored.
 */
package com.fr.schedule.job;

import com.fr.base.Formula;
import com.fr.base.core.json.JSONObject;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.Collections;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A view task made through the servlet as the platform's manager makes it (op=fr_schedule_aoutask,
 * once, starting now) is run by the scheduler the servlet started: the report, its parameter
 * filled in, is saved in the task's run folder, mailed (GreenMail on loopback) and sent by FTP
 * (Apache FtpServer on loopback).
 */
public class ViewReportletJobTest {
    /**
     * Port the FTP listener was given after binding to 0; set by startFtp and written into the
     * task's ftpTransmission.port.
     */
    private int ftpPort;

    @Test
    public void taskRunsInTheServersSchedulerAndSavesMailsAndSendsTheReport() throws Exception {
        CookieHandler oldCookies = CookieHandler.getDefault();
        // The default cookie handler is JVM-wide, so the old one is kept for finally; accepting
        // every cookie lets the HttpURLConnection calls in get carry the login session to the
        // later ops.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        ServerTestSupport server = new ServerTestSupport();
        // prepare copies the webapp before start, so the template can be written into its WEB-INF
        // first.
        server.prepare();
        WorkSheet sheet = new WorkSheet();
        // With the task's value North for region, the PDF text later holds both "Sales of" and
        // "North".
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=\"Sales of \" + $region")));
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        LocalEnv env = server.env();
        // env() makes the env over the copy's WEB-INF current, so the write lands in the prepared
        // webapp.
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "sales.cpt");

        // Loopback address matches the serverName saved through fr_server_emailattrset below, and
        // the user matches its userName.
        GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("report@localhost", "report", "secret");
        mail.start();
        File ftpHome = new File(server.getWebInf(), "ftphome");
        // The out folder must exist because the task's savePath is out and the uploads are read
        // back from there.
        new File(ftpHome, "out").mkdirs();
        FtpServer ftp = startFtp(ftpHome);
        // Started only after the template, mail and FTP servers are ready, so its scheduler can
        // reach them once the task is saved.
        server.start();
        try {
            assertTrue(get(server, "fs_load&cmd=login&fsusername=system&fspassword=123456").contains("?op=fs&_="));
            // The mail settings are saved with the fr_platform_version the server reports here.
            long version = new JSONObject(get(server, "fr_server_getmailinfo")).getLong("fr_platform_version");
            assertEquals("success", get(server, "fr_server_emailattrset&fr_platform_version=" + version
                    + "&serverName=127.0.0.1&userName=report&passWord=secret&fromAddress=report%40localhost"));
            // System.nanoTime keeps the entry's text unique on every run; the first character of
            // the returned id is dropped and the rest becomes the task's groupId.
            String entry = new JSONObject(get(server, "fs_entry&cmd=addreport&reportJason=" + e("{\"text\":\"Sales " + System.nanoTime()
                    + "\",\"description\":\"\",\"parentId\":-1,\"path\":\"sales.cpt\",\"showType\":1}"))).getString("id").substring(1);
            // Recurrence once runs the task now; region=North fills the parameter; outputs use
            // base name sales, go by mail and go by FTP to out as the user startFtp saved.
            String task = "{\"groupId\":\"" + entry + "\",\"name\":\"daily\",\"description\":\"every day\","
                    + "\"iTrigger\":{\"recurrenceType\":\"once\"},"
                    + "\"taskParameters\":[{\"name\":\"region\",\"type\":\"String\",\"value\":\"North\"}],"
                    + "\"scheduledOutput\":{\"baseFileName\":\"sales\",\"description\":\"daily sales\","
                    + "\"outputFileFormat\":{\"cpt\":true,\"pdf\":true,\"excel\":true},\"outputFileActionList\":{"
                    + "\"emailNotification\":{\"toAddress\":\"boss@localhost\",\"ccAddress\":\"\",\"bccAddress\":\"\","
                    + "\"subject\":\"Daily sales\",\"bodyContent\":\"See the files.\"},"
                    + "\"ftpTransmission\":{\"serverAddress\":\"127.0.0.1\",\"port\":" + ftpPort
                    + ",\"savePath\":\"out\",\"username\":\"sched\",\"password\":\"pw\"}}}}";
            // An empty body means the task was accepted.
            assertEquals("", get(server, "fr_schedule_aoutask&taskJason=" + e(task)));

            // the result workbook is kept out of the mail
            assertTrue("no mail", mail.waitForIncomingEmail(30000, 1));
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("Daily sales", message.getSubject());
            Multipart parts = (Multipart) message.getContent();
            // Three parts with the PDF at index 1 and the Excel file at index 2 leave no room for
            // the cpt result.
            assertEquals(3, parts.getCount());
            assertEquals("sales.pdf", parts.getBodyPart(1).getFileName());
            assertEquals("sales.xls", parts.getBodyPart(2).getFileName());

            // the run's folder in the task's folder holds the report, the task's region filled in
            File[] runs = new File(server.getWebInf(), "schedule/daily").listFiles();
            // Exactly one run folder, since the task runs once.
            assertEquals(1, runs.length);
            String text = new PdfTextExtractor(new PdfReader(new File(runs[0], "sales.pdf").getAbsolutePath())).getTextFromPage(1);
            assertTrue(text, text.contains("Sales of") && text.contains("North"));
            assertTrue(new File(runs[0], "sales.cpr").length() > 0);
            assertTrue(new File(runs[0], "info.xml").exists());
            for (String name : new String[]{"sales.pdf", "sales.xls"}) {
                File sent = new File(ftpHome, "out/" + name);
                // Polls up to 100 × 100 ms, ten seconds, until the upload reaches the saved file's
                // size, since the transfer may still run after the mail arrives.
                for (int i = 0; i < 100 && sent.length() < new File(runs[0], name).length(); i++) {
                    Thread.sleep(100);
                }
                assertEquals(new File(runs[0], name).length(), sent.length());
            }
        } finally {
            // Server first, so its scheduler stops before the mail and FTP servers it uses.
            server.dispose();
            ftp.stop();
            mail.stop();
            CookieHandler.setDefault(oldCookies);
        }
    }

    /**
     * Prefixes op=, fails the test with the body as message unless the status is 200, and returns
     * the body.
     */
    private static String get(ServerTestSupport server, String op) throws Exception {
        ServerTestSupport.Response response = server.get("op=" + op);
        assertEquals(response.body, 200, response.status);
        return response.body;
    }

    /**
     * JSON values go into the query string, so they are URL-encoded as UTF-8.
     */
    private static String e(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private FtpServer startFtp(File home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the OS pick a free port; the real one is read back after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        org.apache.ftpserver.ftplet.UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("sched");
        user.setPassword("pw");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission lets the user store the uploaded files in its home.
        user.setAuthorities(Collections.singletonList((Authority) new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        ftpPort = factory.getListener("default").getPort();
        return server;
    }
}
