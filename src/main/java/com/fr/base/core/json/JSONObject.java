/*
 * Wraps org.json's JSON object so that nested values come back as this package's JSONObject and
 * JSONArray. Parsed text is copied by copyFrom, which runs each value through convert. Map and put
 * values go through wrapValue, which turns maps and collections into this package's types and
 * otherwise falls back to convert. The getters rethrow org.json's exceptions as this package's
 * JSONException, and getJSONObject and getJSONArray accept only this package's types.
 */
package com.fr.base.core.json;

import java.util.Map;

/**
 * The project's JSON object, handing parsing and writing on to org.json. Nested objects and
 * arrays come back as this package's types, and errors as this package's JSONException.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String source) throws JSONException {
        super();
        org.json.JSONObject parsed;
        try {
            parsed = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        } catch (NullPointerException e) {
            throw new JSONException("A JSONObject text must not be null");
        }
        // The parsed object is a plain org.json one. Copying it key by key through convert
        // replaces nested org.json objects and arrays with this package's types.
        copyFrom(parsed);
    }

    public JSONObject(Map map) {
        super();
        if (map != null) {
            java.util.Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getValue() != null) {
                    // Entries with a null value are left out. The key goes through String.valueOf,
                    // so a null key is stored as "null" and a key 5 as "5".
                    super.put(String.valueOf(entry.getKey()), wrapValue(entry.getValue()));
                }
            }
        }
    }

    private void copyFrom(org.json.JSONObject parsed) {
        java.util.Iterator keys = parsed.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            super.put(key, convert(parsed.opt(key)));
        }
    }

    /**
     * Converts recursively. An org.json object is copied into a new JSONObject whose copyFrom
     * converts each of its values in turn, and an org.json array goes through
     * JSONArray.convertArray, which converts each element the same way. Values already of this
     * package's types, and all other values, are returned as they are.
     */
    static Object convert(Object value) {
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof org.json.JSONObject) {
            JSONObject jo = new JSONObject();
            jo.copyFrom((org.json.JSONObject) value);
            return jo;
        }
        if (value instanceof org.json.JSONArray) {
            return JSONArray.convertArray((org.json.JSONArray) value);
        }
        return value;
    }

    public Object get(String key) throws JSONException {
        try {
            return super.get(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(String key) throws JSONException {
        Object value = get(key);
        // JSONObject.NULL, a stored JSON null, reads as the text "null"; a missing key throws from
        // get instead.
        return value == NULL ? "null" : value.toString();
    }

    public int getInt(String key) throws JSONException {
        try {
            return super.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public long getLong(String key) throws JSONException {
        try {
            return super.getLong(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public double getDouble(String key) throws JSONException {
        try {
            return super.getDouble(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean getBoolean(String key) throws JSONException {
        try {
            return super.getBoolean(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        // Only this package's JSONObject passes; any other value, including JSONObject.NULL,
        // throws with the key quoted in the message.
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    /**
     * The keys as an array, or null when there are none.
     */
    public JSONArray names() {
        org.json.JSONArray names = super.names();
        return names == null ? null : JSONArray.convertArray(names);
    }

    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * Maps and collections put in are stored as this package's objects and arrays.
     */
    public JSONObject put(String key, Object value) throws JSONException {
        try {
            // wrapValue runs before org.json stores the value, so a map or collection is held as
            // this package's JSONObject or JSONArray.
            super.put(key, wrapValue(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, Boolean.valueOf(value));
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, new Integer(value));
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, new Long(value));
    }

    public JSONObject put(String key, double value) throws JSONException {
        return put(key, new Double(value));
    }

    public JSONObject put(String key, float value) throws JSONException {
        return put(key, new Float(value));
    }

    public JSONObject put(String key, Map value) throws JSONException {
        // The cast selects put(String, Object) so that wrapValue runs; without it this overload
        // would call itself without end.
        return put(key, (Object) value);
    }

    public JSONObject put(String key, java.util.Collection value) throws JSONException {
        return put(key, (Object) value);
    }

    /**
     * The text a date is sent as: "yyyy-MM-dd HH:mm:ss".
     */
    public static String date2String(java.util.Date date) {
        return com.fr.util.Utils.objectToString(date);
    }

    static Object wrapValue(Object value) {
        // An org.json object skips the map branch and goes to convert, which copies it into this
        // package's JSONObject. A collection becomes a JSONArray element by element.
        if (value instanceof Map && !(value instanceof org.json.JSONObject)) {
            return new JSONObject((Map) value);
        }
        if (value instanceof java.util.Collection) {
            return new JSONArray((java.util.Collection) value);
        }
        return convert(value);
    }
}
