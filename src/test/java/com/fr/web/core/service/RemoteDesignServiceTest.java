/*
 * Exercises the remote design service over HTTP, with a server created for each test. start()
 * writes fruit.cpt through ViewServiceTest.writeTemplate before the server runs, and dispose()
 * stops it afterwards. The test checks the credentials, signs in to get an id that every later
 * call carries, reads the template as a zip, saves a changed copy and signs out. request() handles
 * the calls whose bodies are zipped bytes.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONObject;
import com.fr.report.CellElement;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.io.ZipTemplateExporter;
import com.fr.report.io.ZipTemplateImporter;
import com.fr.web.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Remote design (op=design_...) through the servlet: the root manager signs in, lists the
 * templates of the env, reads one (zipped) and saves a changed one back.
 */
public class RemoteDesignServiceTest {
    /**
     * Created anew by start() before each test and disposed after it.
     */
    private ServerTestSupport server;

    @Before
    public void start() throws Exception {
        server = new ServerTestSupport();
        server.prepare();
        ViewServiceTest.writeTemplate(server);
        server.start();
    }

    @After
    public void dispose() throws Exception {
        server.dispose();
    }

    @Test
    public void templatesAreListedReadAndSavedBySignedInRoot() throws Exception {
        String user = "&user=admin&password=123456";
        // Checking a connection answers true for the right account and a plain message for a wrong
        // one; trim drops whitespace around the body.
        assertEquals("true", server.get("op=design_test_server_connection" + user).body.trim());
        assertEquals("invalid username or password.", server.get("op=design_test_server_connection&user=tom&password=x").body.trim());
        // A refused sign-in returns JSON with the reason under exp instead of an id.
        JSONObject refused = new JSONObject(server.get("op=design_sign_in&user=admin&password=1&suuid=s1").body);
        assertEquals("invalid user or password.", refused.getString("exp"));
        // The returned id stands for the signed-in session and is passed both as current_uid and
        // as id below.
        String id = new JSONObject(server.get("op=design_sign_in" + user + "&suuid=s1").body).getString("id");
        // without a signed-in id nothing is done
        assertEquals(RemoteDesignService.RUNTIME_ERROR_PREFIX + RemoteDesignService.INVALID_USER,
                server.get("op=design_list_file&file_path=reportlets&current_uid=x&id=nobody").body);

        String list = server.get("op=design_list_file&file_path=reportlets&current_uid=" + id + "&id=" + id).body;
        assertTrue(list, list.contains("fruit.cpt"));
        // design_report_exist answers a plain true or false for a path among the templates.
        assertEquals("true", server.get("op=design_report_exist&report_path=fruit.cpt&id=" + id).body);
        assertEquals("false", server.get("op=design_report_exist&report_path=none.cpt&id=" + id).body);

        // the template comes zipped, as the designer reads it
        byte[] zipped = request("op=design_open_report&report_path=fruit.cpt&id=" + id, null);
        // The bytes are a zipped template, read with the importer that matches the exporter used
        // below; cell (1, 1) holds the total formula over B1.
        WorkBook read = new ZipTemplateImporter().generateWorkBookByStream(new ByteArrayInputStream(zipped));
        assertEquals("=sum(B1)", String.valueOf(((WorkSheet) read.getTemplateReport(0)).getCellElement(1, 1).getValue()));
        assertTrue(read.getTableData("ds1") != null);

        // a changed template is sent zipped and saved in the env
        ((WorkSheet) read.getTemplateReport(0)).addCellElement(new DefaultTemplateCellElement(0, 1, "total"));
        // The changed book is zipped the way the designer sends it and posted as the request body.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ZipTemplateExporter().export(out, read);
        request("op=design_save_report&report_path=sub/fruit2.cpt&id=" + id, out.toByteArray());
        // Read straight from the env in this JVM, so the check does not rely on the service's own
        // reading of the saved file.
        TemplateWorkBook saved = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "sub/fruit2.cpt");
        CellElement total = ((WorkSheet) saved.getTemplateReport(0)).getCellElement(0, 1);
        assertEquals("total", total.getValue());
        assertEquals("true", server.get("op=design_report_exist&report_path=sub/fruit2.cpt&id=" + id).body);

        // no way out of the env
        String outside = server.get("op=design_report_exist&report_path=../web.xml&id=" + id).body;
        // A path climbing out of the templates is answered with the runtime error prefix instead
        // of true or false.
        assertTrue(outside, outside.startsWith(RemoteDesignService.RUNTIME_ERROR_PREFIX));

        JSONObject signedOut = new JSONObject(server.get("op=design_sign_out&id=" + id).body);
        // After sign-out the same id no longer yields a listing of the templates.
        assertTrue(signedOut.getBoolean("res"));
        assertFalse(server.get("op=design_list_file&file_path=reportlets&current_uid=" + id + "&id=" + id).body.contains("fruit.cpt"));
    }

    /**
     * Sends a GET when body is null, and otherwise a POST of the raw bytes as
     * application/octet-stream. It asserts status 200 before reading, because getInputStream
     * throws on error statuses, then copies the response in 4096-byte chunks until read returns
     * -1.
     */
    private byte[] request(String query, byte[] body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(server.url(query)).openConnection();
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = con.getOutputStream();
            os.write(body);
            os.close();
        }
        assertEquals(200, con.getResponseCode());
        InputStream in = con.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
