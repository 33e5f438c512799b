package com.fr.base.core.json;

import com.fr.base.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers between JSON text and Java collections.
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * The members of a JSON object text as a map of name to value (a JSON null becomes null). A
     * blank text gives an empty map.
     */
    public static Map jsonString2Map(String jsonString) throws JSONException {
        Map map = new HashMap();
        // Blank text is not parsed at all, so it never raises a JSONException.
        if (StringUtils.isBlank(jsonString)) {
            return map;
        }
        JSONObject jo = new JSONObject(jsonString);
        Iterator keys = jo.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = jo.opt(key);
            // JSON null becomes Java null, so get cannot tell it from a missing key; containsKey
            // can. Nested values stay this package's JSONObject and JSONArray.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}
