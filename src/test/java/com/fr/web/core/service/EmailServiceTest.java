/*
 * Mails a viewed report and inspects what arrives. A GreenMail SMTP server with one account starts
 * before the report server, and the mail settings are saved into the config before server.start.
 * Each op=email request is then checked both in the page it returns and in the messages GreenMail
 * received. GreenMail is stopped near the end to provoke the failure page, and the finally block
 * stops both servers if any assertion fails.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.EmailManager;
import com.fr.web.ServerTestSupport;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;

import java.io.InputStream;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * op=email: the viewed report exported and sent through the configured mail server, a GreenMail
 * SMTP server on this machine (port 25, as the mail settings name a host only).
 */
public class EmailServiceTest {

    @Test
    public void reportIsMailedAsAttachment() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // Creates the account whose login the settings below use, so authentication succeeds.
        mail.setUser("reporter@example.com", "reporter", "secret");
        mail.start();
        ServerTestSupport server = new ServerTestSupport();
        server.prepare();
        FruitReport.write(server);
        // the mail settings are kept in the server's config.xml
        EmailManager settings = new EmailManager();
        settings.setMailHost("127.0.0.1");
        settings.setUser("reporter");
        settings.setPassword("secret");
        settings.setFromEmailAddress("reporter@example.com");
        ConfigManager.getInstance().setEmailManager(settings);
        // Writes the changed ConfigManager through the current env so the server reads these
        // settings.
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        server.start();
        try {
            String sid = FruitReport.view(server);
            String sent = server.get("op=email&sessionID=" + sid + "&format=pdf&to=boss@example.com&cc=team@example.com"
                    + "&subject=Fruit%20sales&message=See%20attached").body;
            assertTrue(sent, sent.contains("Send successfully..."));

            MimeMessage[] received = mail.getReceivedMessages();
            // GreenMail keeps one copy per recipient, so one to address and one cc address give
            // two messages.
            assertEquals(2, received.length);
            MimeMessage message = received[0];
            assertEquals("Fruit sales", message.getSubject());
            assertEquals("boss@example.com", message.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("team@example.com", message.getRecipients(Message.RecipientType.CC)[0].toString());
            assertEquals("reporter@example.com", message.getFrom()[0].toString());
            // Part 0 is the message text and part 1 the exported file.
            Multipart parts = (Multipart) message.getContent();
            assertEquals(2, parts.getCount());
            assertEquals("See attached", parts.getBodyPart(0).getContent());
            Part attachment = parts.getBodyPart(1);
            assertEquals("report.pdf", attachment.getFileName());
            // Reading page 1's text shows the attachment is the report itself, not an empty file.
            PdfReader pdf = new PdfReader(attachment.getInputStream());
            assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("apple"));

            // a text export: the values, one row a line
            server.get("op=email&sessionID=" + sid + "&format=text&to=boss@example.com&subject=t&message=m");
            // Messages for this recipient in arrival order: index 0 is the earlier PDF mail, index
            // 1 this text mail.
            MimeMessage[] boss = mail.getReceivedMessagesForDomain("boss@example.com");
            assertEquals("t", boss[1].getSubject());
            Part text = ((Multipart) boss[1].getContent()).getBodyPart(1);
            assertEquals("report.txt", text.getFileName());
            String values = read(text.getInputStream());
            // apple before pear shows the rows keep the report's order.
            assertTrue(values, values.indexOf("apple") < values.indexOf("pear"));
            // a format no exporter writes is told as a failure, and no empty file is mailed
            String html = server.get("op=email&sessionID=" + sid + "&format=HTML&to=boss@example.com&subject=h&message=m").body;
            assertTrue(html, html.contains("No exporter writes the format HTML") && !html.contains("Send successfully"));
            // The count for this recipient is unchanged since the text mail, so nothing was sent
            // for HTML.
            assertEquals(boss.length, mail.getReceivedMessagesForDomain("boss@example.com").length);

            // a server setting without user or password: the server's refusal is told, not a
            // NullPointerException
            EmailManager noUser = new EmailManager();
            noUser.setMailHost("127.0.0.1");
            try {
                // A null user and password reach the mail server, which refuses the login, so the
                // call must throw rather than send.
                noUser.send("boss@example.com", null, null, "reporter@example.com", "s", "m", null, null);
                fail();
            } catch (MessagingException refused) {
                // AuthenticationFailedException is the MessagingException subtype for a refused
                // login.
                assertTrue(refused.toString(), refused instanceof AuthenticationFailedException);
            }

            // with the mail server gone the page tells the failure and why
            mail.stop();
            String failed = server.get("op=email&sessionID=" + sid + "&format=csv&to=boss@example.com&subject=s&message=m").body;
            // The page names the failure's exception type inside a paragraph.
            assertTrue(failed, failed.contains("Send failed...") && failed.contains("<p>ExceptionType:javax.mail.MessagingException</p>"));
            // a lost session ends the page before anything is exported or sent
            String lost = server.get("op=email&sessionID=nosuch&format=pdf&to=boss@example.com").body;
            // A titled page with no Send text shows the request ended before any send outcome.
            assertTrue(lost, lost.contains("<title>") && !lost.contains("Send"));
            // This test stores no contacts, so the answer is an empty JSON array.
            assertEquals("[]", server.get("op=email_getcontacts").body.trim());
        } finally {
            // Runs whether or not an assertion failed, so port 25 is freed; on a normal run stop
            // is called a second time.
            mail.stop();
            server.dispose();
        }
    }

    /**
     * Reads to end of stream, turning each byte into one char, so only single-byte text comes back
     * intact; enough for the ASCII words checked.
     */
    private static String read(InputStream in) throws Exception {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
        }
        return sb.toString();
    }
}
