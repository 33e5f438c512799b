/*
 * Tests filling in templates and submitting them through the write service, against an hsqldb
 * in-memory database that the tests also read directly. start() creates the tables, writes every
 * template into the env, starts the server and only then registers the fruitdb connection; stop()
 * disposes the server and shuts the database down. Each test opens a template in write mode with
 * open(), changes cells or rows through op=write_ requests whose cells are built by edit(), and
 * compares the table through rows(). The browser tests drive Chromium and are skipped where it is
 * missing.
 */
package com.fr.web.core.service;

import com.fr.base.ColumnRow;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.file.DatasourceManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.web.ui.ComboBox;
import com.fr.report.web.ui.ComboCheckBox;
import com.fr.report.web.ui.DateTimeEditor;
import com.fr.report.web.ui.FileEditor;
import com.fr.report.web.ui.ListEditor;
import com.fr.report.web.ui.NumberEditor;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.DBManipulation;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.IntelliDMLConfig;
import com.fr.web.Chromium;
import com.fr.web.ServerTestSupport;
import com.fr.web.dav.LocalEnv;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Fill in a template and submit it to a database through the servlet (op=write_...).
 */
public class WriteSubmitTest {
    /**
     * Shared by the server's fruitdb connection and the test's own connection; an hsqldb mem
     * database lives inside one JVM, which is how both see the same tables.
     */
    private static final String DB_URL = "jdbc:hsqldb:mem:jwrite_fruit";
    private static ServerTestSupport server;
    /**
     * Kept open for the whole class so the tests can seed and query tables directly; stop() shuts
     * the database down through it.
     */
    private static Connection db;

    @BeforeClass
    public static void start() throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        db = DriverManager.getConnection(DB_URL, "sa", "");
        Statement st = db.createStatement();
        // NAME comes first in every template's column list, so submitInto makes it the key;
        // checked.cpt reuses CRATE but is never submitted here.
        st.execute("CREATE TABLE FRUIT (NAME VARCHAR(60) PRIMARY KEY, AMOUNT INTEGER)");
        st.execute("CREATE TABLE STOCK (NAME VARCHAR(60) PRIMARY KEY, AMOUNT INTEGER)");
        st.execute("CREATE TABLE CRATE (NAME VARCHAR(60) PRIMARY KEY, AMOUNT INTEGER)");
        st.execute("CREATE TABLE SHELF (NAME VARCHAR(60) PRIMARY KEY, AMOUNT INTEGER)");
        // TAGS holds the multiple choice as text, the list pick, and the date-time as a TIMESTAMP.
        st.execute("CREATE TABLE TAGS (NAME VARCHAR(60) PRIMARY KEY, TAGS VARCHAR(60), PICK VARCHAR(10), PICKED TIMESTAMP)");
        st.execute("CREATE TABLE DOCS (NAME VARCHAR(60) PRIMARY KEY, DATA BLOB)");
        st.close();
        server = new ServerTestSupport();
        server.prepare();
        LocalEnv env = server.env();
        TemplateWorkBookIO.writeTemplateWorkBook(env, fillIn("fruitdb"), "fill.cpt");
        // broken.cpt submits into nosuchdb, a connection the code here never registers, so its
        // submit fails.
        TemplateWorkBookIO.writeTemplateWorkBook(env, fillIn("nosuchdb"), "broken.cpt");
        TemplateWorkBookIO.writeTemplateWorkBook(env, stock("STOCK"), "stock.cpt");
        TemplateWorkBookIO.writeTemplateWorkBook(env, stock("CRATE"), "crate.cpt");
        TemplateWorkBookIO.writeTemplateWorkBook(env, stock("SHELF"), "shelf.cpt");
        TemplateWorkBookIO.writeTemplateWorkBook(env, tags(), "tags.cpt");
        TemplateWorkBookIO.writeTemplateWorkBook(env, docs(), "docs.cpt");
        // The verify rule on B1 is checked on every row that B1 expands into.
        WorkBook checked = stock("CRATE");
        ((WorkSheet) checked.getReport(0)).getReportWriteAttr().addValueVerifier(new ValueVerifier("=B1<8", "Too many"));
        TemplateWorkBookIO.writeTemplateWorkBook(env, checked, "checked.cpt");
        // twosheets.cpt adds a second sheet, with no submitter of its own, whose B1 doubles an
        // editable A1.
        WorkBook twoSheets = fillIn("fruitdb");
        WorkSheet memo = new WorkSheet();
        DefaultTemplateCellElement note = new DefaultTemplateCellElement(0, 0, "memo");
        note.setWidget(new NumberEditor());
        memo.addCellElement(note);
        memo.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=A1*2")));
        twoSheets.addReport(memo);
        TemplateWorkBookIO.writeTemplateWorkBook(env, twoSheets, "twosheets.cpt");
        server.start();
        // Registered in the in-process manager once the server runs; every template except
        // broken.cpt names fruitdb.
        DatasourceManager.getInstance().putConnection("fruitdb",
                new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", DB_URL, "sa", ""));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.dispose();
        // SHUTDOWN closes the hsqldb database and drops its in-memory tables.
        db.createStatement().execute("SHUTDOWN");
    }

    @Test
    public void noRowIsAppendedAfterACellThatDoesNotExpandAndAnExpressionIsWorkedOut() throws Exception {
        String sessionID = open("fill.cpt");
        String append = server.get("op=write_appenddata&sessionID=" + sessionID
                + "&reportIndex=0&ccolumn=0&crow=0&beforePoint=false&count=1").body;
        // A1 does not expand, so no row can be inserted after it
        assertEquals("{\"exception\":\"Cannot Insert Row: A1\"}", append);
        // ptype=expression asks for the formula to be worked out on the session, and the answer is
        // a JSON array holding the result.
        String parameter = server.get("op=write_calculate&sessionID=" + sessionID
                + "&ptype=expression&pcontent=" + URLEncoder.encode("=1+2", "UTF-8")).body;
        assertEquals("[3]", parameter);
    }

    @Test
    public void dbcommitWritesTheRequestValuesAsParameters() throws Exception {
        // open0 views the template without op=write, and dbcommit runs on that session.
        String sessionID = open0("fill.cpt");
        // The fruit value contains SQL text and must arrive as a plain NAME, which shows that the
        // request values are bound as parameters of the generated statement.
        String feedback = server.get("op=dbcommit&sessionID=" + sessionID + "&fruit=" + URLEncoder.encode("kiwi'); DROP TABLE FRUIT; --", "UTF-8")
                + "&amount=4&xmlconf=" + URLEncoder.encode(dbManipulation("fruitdb"), "UTF-8")).body;
        assertTrue(feedback, feedback.contains("kiwi"));
        assertTrue(rows("FRUIT"), rows("FRUIT").contains("kiwi'); DROP TABLE FRUIT; --:4"));

        // without a configuration nothing is done
        assertEquals("", server.get("op=dbcommit&sessionID=" + sessionID).body);
    }

    @Test
    public void aChangedCellRecalculatesItsDependentsAndTheWholeReportIsSubmitted() throws Exception {
        String sessionID = open("stock.cpt");
        // Apple 3 and pear 5 give doubles of 6 and 10 and a total of 8, so the content shows 10
        // and 8.
        String content = server.get("op=write_content&reportIndex=0&sessionID=" + sessionID).body;
        // C2 = B2*2 and the total sum(B1) keep their formulas but show their results
        assertTrue(content, content.contains(">10<") && content.contains(">8<") && !content.contains("=sum"));

        // pear 5 -> 9: its double (C2) and the total (B3) are worked out again over the result cells
        String cal = server.get("op=write_cal_cell&sessionID=" + sessionID + "&editReportIndex=0&editcol=1&editrow=1&loadidxs=%5B0%5D"
                + "&reportXML=" + URLEncoder.encode(edit(null, 9, 1), "UTF-8")).body;
        // The answer lists only the changed results: pear's double, 9*2=18, and the total, 3+9=12;
        // apple's double, 6, is unchanged and absent.
        assertTrue(cal, cal.contains("\"success\":true"));
        assertTrue(cal, cal.contains("\"cv\":18") && cal.contains("\"cv\":12"));
        assertTrue(cal, !cal.contains("\"cv\":6"));

        // the submit has no selected cell: every row A1 and B1 expanded into is written
        assertEquals("success", server.get("op=write_writeContent&sessionID=" + sessionID).body);
        assertEquals("apple:3,pear:9", rows("STOCK"));
    }

    @Test
    public void aFormulaCellGivenAPlainValueNoLongerFollowsItsOldPrecedent() throws Exception {
        String sessionID = open("stock.cpt");
        // A book whose sheet "0" holds only C2 = 7, the form in which the browser sends an edited
        // cell.
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(2, 1, new Integer(7)));
        book.addReport("0", sheet);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        book.writeXML(writer);
        writer.flush();
        // pear's double (C2 = B2*2) becomes a plain 7, then pear 5 -> 9: only the total follows
        server.get("op=write_cal_cell&sessionID=" + sessionID + "&editReportIndex=0&editcol=2&editrow=1&loadidxs=%5B0%5D"
                + "&reportXML=" + URLEncoder.encode(new String(out.toByteArray()), "UTF-8"));
        // After the plain 7 only the total, 3+9=12, is worked out again; an 18 would mean that C2
        // still followed B2.
        String cal = server.get("op=write_cal_cell&sessionID=" + sessionID + "&editReportIndex=0&editcol=1&editrow=1&loadidxs=%5B0%5D"
                + "&reportXML=" + URLEncoder.encode(edit(null, 9, 1), "UTF-8")).body;
        assertTrue(cal, cal.contains("\"success\":true") && cal.contains("\"cv\":12") && !cal.contains("\"cv\":18"));
    }

    @Test
    public void anAppendedRowIsCalculatedAndInserted() throws Exception {
        String sessionID = open("crate.cpt");
        // Appends one row after A2, pear's name cell; the answer names the new row's first cell,
        // column 0 row 2.
        String append = server.get("op=write_appenddata&sessionID=" + sessionID
                + "&reportIndex=0&ccolumn=0&crow=1&beforePoint=false&count=1").body;
        assertEquals("{\"fec\":{\"col\":0,\"row\":2}}", append);

        // kiwi 4 in the new row: its double is 8 and the total (moved to row 4) takes it in
        String cal = server.get("op=write_cal_cell&sessionID=" + sessionID + "&editReportIndex=0&editcol=1&editrow=2&loadidxs=%5B0%5D"
                + "&reportXML=" + URLEncoder.encode(edit("kiwi", 4, 2), "UTF-8")).body;
        // Kiwi's double, 4*2=8, lands on row 2, and the total, 3+5+4=12, lands on row 3, one below
        // where it was.
        assertTrue(cal, cal.contains("\"cv\":8,\"row\":2") && cal.contains("\"cv\":12,\"row\":3"));
        // An empty verify answer means no rule failed.
        assertEquals("", server.get("op=write_verify&sessionID=" + sessionID + "&reportIndex=0").body);
        assertEquals("success", server.get("op=write_writeContent&sessionID=" + sessionID).body);
        // The appended row is inserted, and rows lists it between apple and pear by name.
        assertEquals("apple:3,kiwi:4,pear:5", rows("CRATE"));
    }

    @Test
    public void aVerifyRuleIsCheckedOnEachRowItsCellExpandedInto() throws Exception {
        String sessionID = open("checked.cpt");
        // Before any change, apple 3 and pear 5 both pass B1<8.
        assertEquals("", server.get("op=write_verify&sessionID=" + sessionID + "&reportIndex=0").body);
        // pear 5 -> 9: B1 < 8 fails on pear's row, and names its cell
        server.get("op=write_cal_cell&sessionID=" + sessionID + "&editReportIndex=0&editcol=1&editrow=1&loadidxs=%5B0%5D"
                + "&reportXML=" + URLEncoder.encode(edit(null, 9, 1), "UTF-8"));
        String verify = server.get("op=write_verify&sessionID=" + sessionID + "&reportIndex=0").body;
        assertTrue(verify, verify.contains("\"message\":\"Too many\"") && verify.contains("\"columnrows\":[\"B2\"]"));
        // indexOf equals lastIndexOf only if the message occurs once, so apple's row, with 3,
        // raises nothing.
        assertEquals(verify, verify.indexOf("Too many"), verify.lastIndexOf("Too many"));
    }

    @Test
    public void aCellOfTheSecondSheetIsWorkedOutOnItsOwnSheet() throws Exception {
        String sessionID = open("twosheets.cpt");
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        // Sheet "1" of the sent book matches editReportIndex=1; 21 in the second sheet's A1 gives
        // 42 in its B1, reported with idx 1.
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, new Integer(21)));
        book.addReport("1", sheet);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        book.writeXML(writer);
        writer.flush();
        String cal = server.get("op=write_cal_cell&sessionID=" + sessionID + "&editReportIndex=1&editcol=0&editrow=0&loadidxs=%5B1%5D"
                + "&reportXML=" + URLEncoder.encode(new String(out.toByteArray()), "UTF-8")).body;
        assertTrue(cal, cal.contains("\"cv\":42") && cal.contains("\"idx\":1"));
    }

    @Test
    public void aDeletedRowIsDeletedFromTheTable() throws Exception {
        // Seeds pear directly so the submit has a row to delete; apple is not in the table yet.
        db.createStatement().execute("INSERT INTO SHELF VALUES ('pear', 5)");
        String sessionID = open("shelf.cpt");
        // Deletes row 1, pear's row; the answer is an empty JSON object.
        assertEquals("{}", server.get("op=write_deletedata&sessionID=" + sessionID + "&reportIndex=0&ccolumn=0&crow=1").body);
        assertEquals("", server.get("op=write_verify&sessionID=" + sessionID + "&reportIndex=0").body);
        assertEquals("success", server.get("op=write_writeContent&sessionID=" + sessionID).body);
        // The submit deleted pear and wrote apple, the only row left in the report.
        assertEquals("apple:3", rows("SHELF"));
    }

    @Test
    public void twoCellsChangedInTheBrowserAreWorkedOutAndSubmitted() throws Exception {
        // Runs only where Chromium is available; otherwise JUnit marks the test skipped.
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        // The script sets apple to 4 and pear to 9, waits until the total cell reads 4+9=13,
        // submits, and returns the message together with C2, pear's double of 18.
        String shown = server.drive("reportlet=stock.cpt&op=write",
                "until(function () { return $f('.fr-content td[editor] input').length == 2; }, function () {"
                + " $f('.fr-content td[editor] input').eq(0).val('4').change();"
                + " $f('.fr-content td[editor] input').eq(1).val('9').change();"
                + " until(function () { return $f('td[col=1][row=2]').text() == '13'; }, function () {"
                + "  $f('.fr-button:contains(Submit)').click();"
                + "  until(function () { return $f('.fr-message').text(); }, function () { done($f('.fr-message').text() + ' ' + $f('td[col=2][row=1]').text()); });"
                + " });"
                + "});");
        // the total and the double of pear were worked out again, and the report submitted
        assertEquals("[Submitted 18]", shown);
        // Both edited amounts were written.
        assertEquals("apple:4,pear:9", rows("STOCK"));
    }

    @Test
    public void aMultipleChoiceShowsAllItsValuesAListWritesItsCellAndADateTimeIsPicked() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        // The script reads the multiple choice's value, picks z in the list, opens the date picker
        // from D1 and clicks day 15, submits after a 500 ms delay, and returns the choice, the
        // date-time text and the message.
        String shown = server.drive("reportlet=tags.cpt&op=write",
                "until(function () { return $f('.fr-content td[col=2] option').length > 2; }, function () {"
                + " var tags = $f('.fr-content td[col=1]').data('fr-editor').getValue();"
                + " $f('.fr-content td[col=2] select').val('z').change();"
                + " $f('.fr-content td[col=3] input').focus();"
                + " $f('#ui-datepicker-div a:contains(15)').click();"
                + " setTimeout(function () { $f('.fr-button:contains(Submit)').click(); }, 500);"
                + " until(function () { return $f('.fr-message').text(); }, function () {"
                + "  done(tags + ' ' + $f('.fr-content td[col=3] input').val() + ' ' + $f('.fr-message').text());"
                + " });"
                + "});");
        // the date-time editor's day picked in the cell's month, keeping the cell's time
        assertEquals("[red,green 2026-03-15 09:30 Submitted]", shown);
        // The multiple choice is stored as its values joined by commas, and the list as the value
        // picked.
        ResultSet rs = db.createStatement().executeQuery("SELECT TAGS, PICK, PICKED FROM TAGS WHERE NAME = 'apple'");
        assertTrue(rs.next());
        assertEquals("red,green z", rs.getString(1) + " " + rs.getString(2));
        // The TIMESTAMP holds the picked day with the cell's time, to the second.
        assertTrue(rs.getString(3), rs.getString(3).startsWith("2026-03-15 09:30:00"));
    }

    @Test
    public void aFileChosenIsUploadedShownByNameAndSubmittedIntoABlob() throws Exception {
        Assume.assumeTrue("chromium is not installed", Chromium.available());
        // The script builds the File with the frame's own DataTransfer and File types, sets it on
        // the file input and fires change. It waits for the link to appear and for jQuery to have
        // no active request, downloads the link, submits, and returns the link text, the download
        // and the message.
        String shown = server.drive("reportlet=docs.cpt&op=write",
                "until(function () { return $f('.fr-content td[editor] input[type=file]').length == 1; }, function () {"
                + " var w = document.getElementById('f').contentWindow, files = new w.DataTransfer();"
                + " files.items.add(new w.File(['hello blob'], 'note.txt', {type: 'text/plain'}));"
                + " var chooser = $f('.fr-content td[editor] input[type=file]');"
                + " chooser[0].files = files.files; chooser.change();"
                + " until(function () { return $f('.fr-content td[editor] a').text() && !w.jQuery.active; }, function () {"
                + "  var link = $f('.fr-content td[editor] a');"
                + "  w.jQuery.get(link.attr('href'), function (text) {"
                + "   $f('.fr-button:contains(Submit)').click();"
                + "   until(function () { return $f('.fr-message').text(); }, function () {"
                + "    done(link.text() + ' ' + text + ' ' + $f('.fr-message').text());"
                + "   });"
                + "  }, 'text');"
                + " });"
                + "});");
        // shown by its name, downloaded, and its bytes written into the BLOB
        assertEquals("[note.txt hello blob Submitted]", shown);
        // The submitted row is keyed by A1, memo, and its BLOB holds the uploaded bytes.
        ResultSet rs = db.createStatement().executeQuery("SELECT DATA FROM DOCS WHERE NAME = 'memo'");
        assertTrue(rs.next());
        assertEquals("hello blob", new String(rs.getBytes(1), "UTF-8"));
    }

    @Test
    public void submitFailsOnAnUnknownDatabaseAndExpiredSessionsAreRefused() throws Exception {
        String sessionID = open("broken.cpt");
        // With no connection called nosuchdb, the submit answers failure.
        assertEquals("failure", server.get("op=write_writeContent&sessionID=" + sessionID).body);

        // An unknown session ID gets a page mentioning the time-out instead of a result.
        String expired = server.get("op=write_writeContent&sessionID=nosuch").body;
        assertTrue(expired, expired.contains("time out"));
    }

    /**
     * Opens the template in write mode, fails with the page as the message unless the status is
     * 200, and returns the session ID from the page.
     */
    private static String open(String path) throws Exception {
        ServerTestSupport.Response page = server.get("reportlet=" + path + "&op=write");
        assertEquals(page.body, 200, page.status);
        return ServerTestSupport.sessionOf(page.body);
    }

    /**
     * Views the template without op=write and without a status check, for dbcommit, which needs a
     * plain view session.
     */
    private static String open0(String path) throws Exception {
        String body = server.get("reportlet=" + path).body;
        return ServerTestSupport.sessionOf(body);
    }

    /**
     * Builds the DBManipulation XML sent as xmlconf: a write into FRUIT whose NAME, the key, comes
     * from request parameter fruit and whose AMOUNT comes from amount. The DBManipulation element
     * is opened before writeXML and closed after it.
     */
    private static String dbManipulation(String dbName) {
        IntelliDMLConfig dml = new IntelliDMLConfig();
        dml.setTable(new Table("FRUIT"));
        dml.addColumnConfig(new ColumnConfig("NAME", new Parameter("fruit"), true, false));
        dml.addColumnConfig(new ColumnConfig("AMOUNT", new Parameter("amount"), false, false));
        DBManipulation dbm = new DBManipulation();
        dbm.setDBName(dbName);
        dbm.setDmlConfig(dml);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("DBManipulation");
        dbm.writeXML(writer);
        writer.end();
        writer.flush();
        return new String(out.toByteArray());
    }

    /**
     * Returns name:amount pairs joined by commas in name order, or an empty string for an empty
     * table; a NULL amount reads as 0 through getInt.
     */
    private static String rows(String table) throws Exception {
        StringBuffer sb = new StringBuffer();
        ResultSet rs = db.createStatement().executeQuery("SELECT NAME, AMOUNT FROM " + table + " ORDER BY NAME");
        while (rs.next()) {
            sb.append(sb.length() > 0 ? "," : "").append(rs.getString(1)).append(':').append(rs.getInt(2));
        }
        rs.close();
        return sb.toString();
    }

    /**
     * The cells the browser sends back: a book whose sheet is named by the report index.
     */
    private static String edit(String name, int amount, int row) {
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        // Without a name only the row's B cell is sent, as when an amount alone is edited.
        if (name != null) {
            sheet.addCellElement(new DefaultTemplateCellElement(0, row, name));
        }
        sheet.addCellElement(new DefaultTemplateCellElement(1, row, new Integer(amount)));
        // Named "0" to match editReportIndex=0 in the requests.
        book.addReport("0", sheet);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        book.writeXML(writer);
        writer.flush();
        return new String(out.toByteArray());
    }

    /**
     * Fruit names expanding down with their amounts (apple 3, pear 5), each amount doubled in C1
     * and their total under them; submitted into the table.
     */
    private static WorkBook stock(String table) {
        // Starts from FruitReport's book; its B1 gets a number editor so the amounts can be
        // changed in write mode.
        WorkBook book = FruitReport.book();
        WorkSheet sheet = (WorkSheet) book.getReport(0);
        ((DefaultTemplateCellElement) sheet.getCellElement(1, 0)).setWidget(new NumberEditor());
        // The tests see this formula follow each expanded row, with 3 giving 6 and 5 giving 10.
        sheet.addCellElement(new DefaultTemplateCellElement(2, 0, new Formula("=B1*2")));
        submitInto(sheet, "fruitdb", table, "NAME", "AMOUNT");
        return book;
    }

    /**
     * Apple's colours (a multiple choice), a pick of a list and a date-time, submitted into TAGS.
     */
    private static WorkBook tags() {
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "apple"));
        CustomDictionary colours = new CustomDictionary();
        colours.addMV("red", "Red");
        colours.addMV("green", "Green");
        colours.addMV("blue", "Blue");
        ComboCheckBox choice = new ComboCheckBox();
        choice.setDictionary(colours);
        // The cell value lists the multiple choice's chosen values, separated by commas.
        DefaultTemplateCellElement tags = new DefaultTemplateCellElement(1, 0, "red,green");
        tags.setWidget(choice);
        sheet.addCellElement(tags);
        CustomDictionary letters = new CustomDictionary();
        letters.addMV("x", "X");
        letters.addMV("z", "Z");
        ListEditor list = new ListEditor();
        list.setDictionary(letters);
        DefaultTemplateCellElement pick = new DefaultTemplateCellElement(2, 0, "x");
        pick.setWidget(list);
        sheet.addCellElement(pick);
        // The preset date-time; the browser test picks another day and keeps this time.
        DefaultTemplateCellElement picked = new DefaultTemplateCellElement(3, 0, "2026-03-04 09:30");
        picked.setWidget(new DateTimeEditor());
        sheet.addCellElement(picked);
        // A1 to D1 go to NAME, TAGS, PICK and PICKED, in that order.
        submitInto(sheet, "fruitdb", "TAGS", "NAME", "TAGS", "PICK", "PICKED");
        book.addReport(sheet);
        return book;
    }

    /**
     * A file for the memo, submitted into DOCS.
     */
    private static WorkBook docs() {
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "memo"));
        // B1 starts empty and takes the uploaded file.
        DefaultTemplateCellElement data = new DefaultTemplateCellElement(1, 0);
        data.setWidget(new FileEditor());
        sheet.addCellElement(data);
        submitInto(sheet, "fruitdb", "DOCS", "NAME", "DATA");
        book.addReport(sheet);
        return book;
    }

    /**
     * A1 and B1 hold fixed values with editors, not data columns, so nothing expands and no row
     * can be appended after A1.
     */
    private static WorkBook fillIn(String dbName) {
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement name = new DefaultTemplateCellElement(0, 0, "apple");
        name.setWidget(new ComboBox());
        sheet.addCellElement(name);
        DefaultTemplateCellElement amount = new DefaultTemplateCellElement(1, 0, new Integer(3));
        amount.setWidget(new NumberEditor());
        sheet.addCellElement(amount);
        submitInto(sheet, dbName, "FRUIT", "NAME", "AMOUNT");
        book.addReport(sheet);
        return book;
    }

    /**
     * The sheet's first row submitted into the table of the database, a column a cell from A1;
     * the first column is the key.
     */
    private static void submitInto(WorkSheet sheet, String dbName, String table, String... columns) {
        IntelliDMLConfig dml = new IntelliDMLConfig();
        dml.setTable(new Table(table));
        for (int i = 0; i < columns.length; i++) {
            // Column i reads the cell in column i of row 0, so NAME, AMOUNT map to A1 and B1; only
            // i == 0 is marked as the key.
            dml.addColumnConfig(new ColumnConfig(columns[i], ColumnRow.valueOf(i, 0), i == 0, false));
        }
        // The submitter holds the connection only by name, and the sheet's new write attributes
        // keep it as their single submitter.
        BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
        submiter.setDBName(dbName);
        submiter.setDmlConfig(dml);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addSubmiter(submiter);
        sheet.setReportWriteAttr(attr);
    }
}
