package com.fr.base.core.json;

import com.fr.base.CodeUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The JSON the services send and read.
 */
public class JSONTest {

    @Test
    public void objectsReadAndWriteNestedValues() throws Exception {
        Map map = new HashMap();
        map.put("k", "v");
        JSONObject jo = new JSONObject().put("name", "报表").put("list", Arrays.asList(new Object[]{"a", new Integer(1)})).put("map", map);
        jo.put("arr", new JSONArray().put(new JSONObject().put("x", 2)));
        JSONObject read = new JSONObject(jo.toString());
        assertEquals("报表", read.getString("name"));
        assertEquals(1, read.getJSONArray("list").getInt(1));
        assertEquals("v", read.getJSONObject("map").getString("k"));
        assertEquals(2, read.getJSONArray("arr").getJSONObject(0).getInt("x"));
        assertTrue(CodeUtils.jsonEncode(read).contains("\\u62a5\\u8868"));
        assertEquals(read.toString(), ((JSONObject) CodeUtils.jsonDecode(CodeUtils.jsonEncode(read))).toString());
    }

    @Test
    public void errorsAreTheProjectsJSONException() {
        try {
            new JSONObject("{not json");
            fail();
        } catch (JSONException e) {
            // expected
        }
        try {
            new JSONObject("{\"a\":1}").getJSONObject("a");
            fail();
        } catch (JSONException e) {
            // expected
        }
        try {
            new JSONObject().getString("missing");
            fail();
        } catch (JSONException e) {
            // expected
        }
    }
}
