/*
 * Checks forms, dialogs, attachments and Excel submit tasks through the servlet, against one
 * server and one in-memory HSQLDB database that every test shares. start writes two templates and
 * three forms before the server starts; personForm opens the database and priceForm reuses it, so
 * their order is fixed. Tests that write to the database touch different rows (person 1, pear,
 * plum), and their assertions leave out rows another test may change, so they pass in any run
 * order. The browser tests are skipped when no browser is present. The helpers open reports, read
 * a dialog's form cells and upload a multipart file by hand.
 */
package com.fr.web.core.service;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.DataBinding;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.data.impl.Condition4DBUpdate;
import com.fr.data.impl.DBUpdate;
import com.fr.data.impl.DatabaseFormData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.form.Form;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.web.ui.NumberEditor;
import com.fr.report.web.ui.TextEditor;
import com.fr.report.web.ui.impl.form.FormSubmitButton;
import com.fr.web.Chromium;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forms (formlet=x.frm), dialogs, attachments and Excel submit tasks through the servlet.
 */
public class FormDialogAttachmentTest {
    /**
     * Shared by every test; started once in start and disposed once in stop.
     */
    private static ServerTestSupport server;
    /**
     * Opened by personForm during start and never reassigned; the tests read back through it what
     * the server wrote.
     */
    private static Connection db;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        LocalEnv env = server.env();
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "plum"));
        PaperSetting paper = new PaperSetting();
        // The Letter size set here is the value the page setup test expects in the paperSize
        // widget.
        paper.setPaperSize(PaperSize.PAPERSIZE_LETTER);
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(paper);
        sheet.setReportSettings(settings);
        book.addReport(sheet);
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "plain.cpt");
        WorkBook fruit = new WorkBook();
        WorkSheet fruitSheet = new WorkSheet();
        // The cell shows parameter fruit, so the parameters dialog test can see which value the
        // report was last worked out with.
        fruitSheet.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=$fruit")));
        fruit.addReport(fruitSheet);
        TemplateWorkBookIO.writeTemplateWorkBook(env, fruit, "fruit.cpt");

        Form form = new Form();
        NumberEditor count = new NumberEditor();
        count.setWidgetName("count");
        form.addWidget(count);
        // ask.frm holds only the widget count, which the formlet test looks for in the page.
        writeForm(env, "ask.frm", form);
        // personForm must run before priceForm: it opens db, which priceForm uses to create its
        // table.
        writeForm(env, "person.frm", personForm());
        writeForm(env, "price.frm", priceForm());
        // The server starts only after every template and form is written.
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.dispose();
    }

    @Test
    public void formletShowsTheFormOfTheReportletsFolder() throws Exception {
        ServerTestSupport.Response page = server.get("formlet=ask.frm");
        assertEquals(200, page.status);
        assertTrue(page.body, page.body.contains("<title>ask</title>"));
        // The page must carry the form's config script with type form, not a report's.
        assertTrue(page.body, page.body.contains("var frFormConfig = {") && page.body.contains("\"type\":\"form\""));
        assertTrue(page.body, page.body.contains("count"));

        String missing = server.get("formlet=nosuch.frm").body;
        // An unknown form gives an error text naming it rather than a failed status.
        assertTrue(missing, missing.contains("Can not read the form nosuch.frm."));
    }

    @Test
    public void databaseFormDataReadsAndWritesTheRowOfTheSentParameter() throws Exception {
        // Opening price.frm creates the session whose id the form ops below need.
        assertEquals(200, server.get("formlet=price.frm").status);
        String sessionID = null;
        // The session is found among the visits by the name price. If several match, the last one
        // wins; if none matches, sessionID stays null and the query carries "null".
        List visits = SessionDealWith.getVisitInforFromSession();
        for (int i = 0; i < visits.size(); i++) {
            com.fr.base.core.json.JSONObject visit = (com.fr.base.core.json.JSONObject) visits.get(i);
            if ("price".equals(visit.getString("name"))) {
                sessionID = visit.getString("sessionID");
            }
        }
        // valueKey names the form data and its column, and fruit=pear fills the Parameter in the
        // update condition, so the pear row is read: amount 2.
        String get = server.get("op=form_getsourcevalue&sessionID=" + sessionID
                + "&dsName=price&valueKey=price.AMOUNT&fruit=pear").body;
        assertEquals("{\"value\":2}", get);
        // Setting 9 through the same key and parameter writes only the pear row.
        assertEquals("true", server.get("op=form_setsourcevalue&sessionID=" + sessionID
                + "&dsName=price&valueKey=price.AMOUNT&value=9&fruit=pear").body);
        // plum is left out because the browser test may have changed it to 7, and the tests run in
        // no fixed order.
        ResultSet rs = db.createStatement().executeQuery("SELECT NAME, AMOUNT FROM PRICE WHERE NAME <> 'plum' ORDER BY NAME");
        StringBuffer rows = new StringBuffer();
        while (rs.next()) {
            rows.append(rs.getString(1)).append(':').append(rs.getInt(2)).append(' ');
        }
        // apple keeps 1 from priceForm and pear now holds the 9 just written.
        assertEquals("apple:1 pear:9 ", rows.toString());
    }

    @Test
    public void aFormShowsItsDataAndSubmitsItInTheBrowser() throws Exception {
        // Assume skips rather than fails the test when no browser can be run.
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        // The script waits until the input shows Ann, loaded from PERSON, types Bob and clicks
        // Submit. It then waits for a message and hands its text back through done.
        String shown = server.drive("formlet=person.frm",
                "until(function () { return $f('.fr-content input').val() == 'Ann'; }, function () {"
                + " $f('.fr-content input').val('Bob');"
                + " $f('.fr-button:contains(Submit)').click();"
                + " until(function () { return $f('.fr-message').text(); }, function () { done($f('.fr-message').text()); });"
                + "});");
        assertEquals("[Submitted]", shown);
        ResultSet rs = db.createStatement().executeQuery("SELECT NAME FROM PERSON WHERE ID = 1");
        rs.next();
        // The submit must have written Bob into row 1 through the DBUpdate of person.frm.
        assertEquals("Bob", rs.getString(1));
    }

    @Test
    public void aFormOpenedWithAParameterShowsAndSubmitsItsRow() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        // fruit=plum selects the plum row, so the input first shows its 4 before 7 is typed and
        // submitted.
        String shown = server.drive("formlet=price.frm&fruit=plum",
                "until(function () { return $f('.fr-content input').val() == '4'; }, function () {"
                + " $f('.fr-content input').val('7');"
                + " $f('.fr-button:contains(Submit)').click();"
                + " until(function () { return $f('.fr-message').text(); }, function () { done($f('.fr-message').text()); });"
                + "});");
        assertEquals("[Submitted]", shown);
        ResultSet rs = db.createStatement().executeQuery("SELECT AMOUNT FROM PRICE WHERE NAME = 'plum'");
        rs.next();
        assertEquals(7, rs.getInt(1));
    }

    @Test
    public void parametersDialogWorksTheReportOutAgainWithTheSentParameters() throws Exception {
        // The report is first worked out with fruit=apple, so its page shows apple.
        String sessionID = open("fruit.cpt&fruit=apple");
        String content = server.get("op=page_content&pn=1&sessionID=" + sessionID).body;
        assertTrue(content, content.contains(">apple<"));
        // dialog_parameters works the report out again in the same session; the next page_content
        // must show pear and no longer apple.
        assertEquals(200, server.get("op=dialog_parameters&fruit=pear&sessionID=" + sessionID).status);
        content = server.get("op=page_content&pn=1&sessionID=" + sessionID).body;
        assertTrue(content, content.contains(">pear<") && !content.contains(">apple<"));
        // A session the server does not hold gives a time out text both for the dialog and for
        // form_content.
        String expired = server.get("op=dialog_parameters&sessionID=nosuch").body;
        assertTrue(expired, expired.contains("time out"));
        String formExpired = server.get("op=form_content&reportIndex=0&sessionID=nosuch").body;
        assertTrue(formExpired, formExpired.contains("time out"));
    }

    @Test
    public void pageSetupPrintAndEmailDialogsShowTheirData() throws Exception {
        String sessionID = open("plain.cpt");
        String setup = server.get("op=dialog_readPageSetupDialog&reportIndex=0&sessionID=" + sessionID).body;
        // The setup dialog's page must point at the tpl op with the same session and report index.
        assertTrue(setup, setup.contains("op=dialog_readPageSetupTpl&sessionID=" + sessionID + "&reportIndex=0"));
        // the form of the paper settings, its widgets holding the report's settings
        String form = formContent("op=dialog_readPageSetupTpl&reportIndex=0&sessionID=" + sessionID);
        // The form's JSON arrives HTML-escaped, so quotes appear as &quot;. The paper size widget
        // holds Letter from start.
        assertTrue(form, form.contains("&quot;widgetName&quot;:&quot;paperSize&quot;") && form.contains("&quot;value&quot;:&quot;Letter&quot;"));
        assertTrue(form, form.contains("&quot;widgetName&quot;:&quot;margin_top&quot;"));

        String print = server.get("op=dialog_readPrintServerDialog&pn=2&sessionID=" + sessionID).body;
        // The page number sent as pn=2 comes back as the hidden pageIndex value of the print form.
        assertTrue(print, print.contains("<select name='serverPrinter'") && print.contains("name=\"pageIndex\" value=\"2\""));
        assertTrue(print, print.contains("op=dialog_submitPrintServerDialog"));

        String email = formContent("op=dialog_writeEmailDialog&sessionID=" + sessionID);
        assertTrue(email, email.contains("&quot;widgetName&quot;:&quot;to&quot;") && email.contains("&quot;widgetName&quot;:&quot;format&quot;"));
    }

    @Test
    public void excelSubmitPageListsTasksAndSendsTheirOps() throws Exception {
        ServerTestSupport.Response page = server.get("op=excel_submit");
        assertEquals(200, page.status);
        // The submit page must carry the names of both the show and the upload ops.
        assertTrue(page.body, page.body.contains("excel_submit_show") && page.body.contains("excel_submit_upload"));
    }

    @Test
    public void uploadedAttachmentsAreServedUntilReleased() throws Exception {
        String config = upload("note.txt", "text/plain", "hello attachment");
        // A text file is typed as other, and its file name is kept.
        assertTrue(config, config.contains("\"attach_type\":\"other\"") && config.contains("\"filename\":\"note.txt\""));
        // The added 13 is the length of "attach_id":" (quote, nine letters, quote, colon, quote),
        // so at points at the first char of the id, which ends at the next quote.
        int at = config.indexOf("\"attach_id\":\"") + 13;
        String id = config.substring(at, config.indexOf('"', at));

        ServerTestSupport.Response download = server.get("op=attach_download&id=" + id);
        assertEquals("hello attachment", download.body);
        assertTrue(download.connection.getHeaderField("Content-disposition").contains("note.txt"));
        // With format=base64 the image op returns the attachment's bytes in base64 form, compared
        // with a fixed string.
        assertEquals("aGVsbG8gYXR0YWNobWVudA==", server.get("op=attach_image&format=base64&id=" + id).body);

        server.get("op=attach_release&id=" + id);
        // Once released, the id gives an empty body, the same as an id the server never had.
        assertEquals("", server.get("op=attach_download&id=" + id).body);
        assertEquals("", server.get("op=attach_image&id=nosuch").body);
    }

    @Test
    public void excelSubmitTasksAreKeptInThePlatformDatabase() throws Exception {
        String added = server.get("op=excel_submit_add&task_name=monthly&report_path=plain.cpt").body;
        // The added task comes back as JSON with its name and report path.
        assertTrue(added, added.contains("\"name\":\"monthly\"") && added.contains("\"reportPath\":\"plain.cpt\""));
        assertTrue(server.get("op=excel_submit_show").body.contains("monthly"));
        // A task added without report_path is refused with "path is null!".
        assertTrue(server.get("op=excel_submit_add&task_name=x").body.contains("path is null!"));
        String noProcess = server.get("op=excel_submit_submit&processid=nosuch").body;
        // A process id the server does not know gives a Timeout error as JSON.
        assertEquals("{\"error\":\"Timeout!\"}", noProcess);
    }

    /**
     * A form of the name of person 1 (read from and written to PERSON), with a submit button.
     */
    private static Form personForm() throws Exception {
        // The in-memory database is named jform. The DBUpdate connections below use the same URL,
        // so the rows the forms write are the rows the tests read through db.
        db = DriverManager.getConnection("jdbc:hsqldb:mem:jform", "sa", "");
        db.createStatement().execute("CREATE TABLE PERSON (ID INTEGER PRIMARY KEY, NAME VARCHAR(60))");
        db.createStatement().execute("INSERT INTO PERSON VALUES (1, 'Ann')");
        DBUpdate update = new DBUpdate();
        update.setDatabase(new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:jform", "sa", ""));
        update.setTableName("PERSON");
        // The condition limits the update to the row with ID 1.
        update.addCondition(new Condition4DBUpdate(0, new CommonCondition("ID", new Compare(Compare.EQUALS, new Integer(1)))));
        Form form = new Form();
        form.putFormData("person", new DatabaseFormData(update));
        TextEditor name = new TextEditor();
        name.setWidgetName("name");
        // The binding "person.NAME" joins the form data name put above with the column NAME.
        name.setDatabinding(new DataBinding("person.NAME"));
        form.addWidget(name);
        form.addWidget(new FormSubmitButton("Submit"));
        return form;
    }

    /**
     * A form of the amount of the row of PRICE whose name is the parameter fruit (apple by default),
     * with a submit button.
     */
    private static Form priceForm() throws Exception {
        // Uses the db opened by personForm, so this method must run after it. Rows: apple 1, pear
        // 2, plum 4.
        db.createStatement().execute("CREATE TABLE PRICE (NAME VARCHAR(60) PRIMARY KEY, AMOUNT INTEGER)");
        db.createStatement().execute("INSERT INTO PRICE VALUES ('apple', 1)");
        db.createStatement().execute("INSERT INTO PRICE VALUES ('pear', 2)");
        db.createStatement().execute("INSERT INTO PRICE VALUES ('plum', 4)");
        DBUpdate update = new DBUpdate();
        update.setDatabase(new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:jform", "sa", ""));
        update.setTableName("PRICE");
        update.addCondition(new Condition4DBUpdate(0, new CommonCondition("NAME",
                new Compare(Compare.EQUALS, new Parameter("fruit", "apple")))));
        Form price = new Form();
        price.putFormData("price", new DatabaseFormData(update));
        NumberEditor amount = new NumberEditor();
        amount.setWidgetName("amount");
        amount.setDatabinding(new DataBinding("price.AMOUNT"));
        price.addWidget(amount);
        price.addWidget(new FormSubmitButton("Submit"));
        return price;
    }

    private static void writeForm(LocalEnv env, String path, Form form) throws Exception {
        // The form is written into the reportlets folder, where formlet= looks it up by path.
        OutputStream out = env.writeBean(path, "reportlets");
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The form's XML is wrapped in a Form tag, then ended, flushed and closed in that order so
        // the file is complete before the server reads it.
        writer.startTAG("Form");
        form.writeXML(writer);
        writer.end();
        writer.flush();
        out.close();
    }

    private static String open(String path) throws Exception {
        String body = server.get("reportlet=" + path).body;
        // The session id is taken from the page of the opened report.
        return ServerTestSupport.sessionOf(body);
    }

    /**
     * The cells of the form a dialog op opens in its own session.
     */
    private static String formContent(String query) throws Exception {
        // A dialog op opens its form in a session of its own. Its id is read from the first reply
        // and used to fetch that form's cells as report 0.
        String body = server.get(query).body;
        return server.get("op=form_content&reportIndex=0&sessionID=" + ServerTestSupport.sessionOf(body)).body;
    }

    private static String upload(String filename, String type, String content) throws Exception {
        String boundary = "----jwrite";
        HttpURLConnection con = (HttpURLConnection) new URL(server.url("op=attach_upload")).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        // The boundary in the header must match the one that separates the parts in the body.
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // One file part named file, with the part headers separated from the content by a blank
        // line (CRLF CRLF). It closes with the boundary followed by two dashes.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
                + "\"\r\nContent-Type: " + type + "\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
        OutputStream out = con.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Replies of 400 and up are read from the error stream, so their body is returned too.
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }
}
