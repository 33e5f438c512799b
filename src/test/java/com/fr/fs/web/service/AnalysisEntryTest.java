/*
 * Works through the session server support. It registers an empty embedded table and an ad hoc
 * view over it, signs in as the super manager, adds an analysis entry for the view and opens it.
 * The page must list the view's two field names, the view's name and the adhoc_createad op.
 * Calling that op with an analysis definition must answer 500 with the edition's refusal message.
 */
package com.fr.fs.web.service;

import com.fr.base.core.json.JSONObject;
import com.fr.base.file.DatasourceManager;
import com.fr.data.impl.ADHOCNamedTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.web.ServerTestSupport;
import com.fr.web.SessionServerTestSupport;

import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An analysis entry of the platform (op=fs_entry&cmd=addanaly) opened with op=fs_main&cmd=entry_report:
 * the analysis page lists the view's fields, and its analysis op answers the licence's refusal.
 */
public class AnalysisEntryTest extends SessionServerTestSupport {

    @Test
    public void analysisEntryOpensThePageOfItsViewsFields() throws Exception {
        EmbeddedTableData sales = new EmbeddedTableData();
        sales.addColumn("region", String.class);
        sales.addColumn("amount", Integer.class);
        // The view refers to the table by the name it is registered under; only the columns are
        // needed, so no rows are added.
        DatasourceManager.getInstance().putTableData("salesdata", sales);
        DatasourceManager.getInstance().putADHOC("salesview", new ADHOCNamedTableData("salesdata"));
        // A successful login answers with text holding a link into the platform.
        assertTrue(server.get("op=fs_load&cmd=login&fsusername=system&fspassword=123456").body.contains("?op=fs&_="));
        // The entry definition is URL-encoded JSON whose tdname names the view; the id in the
        // answer addresses the entry in the next request.
        String id = new JSONObject(server.get("op=fs_entry&cmd=addanaly&adJason=" + URLEncoder.encode(
                "{\"text\":\"Sales analysis\",\"description\":\"\",\"parentId\":-1,\"tdname\":\"salesview\"}", "UTF-8"))
                .body).getString("id");

        ServerTestSupport.Response page = server.get("op=fs_main&cmd=entry_report&id=" + id);
        // The body is the assertion message, so a failure shows what the server returned.
        assertEquals(page.body, 200, page.status);
        assertTrue(page.body, page.body.contains("\"value\":\"region\"") && page.body.contains("\"value\":\"amount\"")
                && page.body.contains("value=\"salesview\"") && page.body.contains("op=adhoc_createad"));
        // The definition asks for one row field, region, sorted; the answer is checked for status
        // and message only.
        ServerTestSupport.Response analysis = server.get("op=adhoc_createad&analydef=" + URLEncoder.encode(
                "{\"viewname\":\"salesview\",\"rows\":[{\"columnname\":\"region\",\"sort\":1}]}", "UTF-8"));
        assertEquals(500, analysis.status);
        assertTrue(analysis.body, analysis.body.contains("Current Edition Not Support"));
    }
}
