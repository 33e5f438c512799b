/*
 * Wraps org.json's JSON array so that objects and arrays inside it are this package's JSONObject
 * and JSONArray, and failures are this package's JSONException. The constructors and put methods
 * here pass each value through JSONObject.wrapValue or JSONObject.convert, which turn maps,
 * collections and org.json containers into this package's types. The typed getters rely on that,
 * since they accept only these types.
 */
package com.fr.base.core.json;

import java.util.Collection;
import java.util.Iterator;

/**
 * The project's JSON array, handing parsing and writing on to org.json.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(String source) throws JSONException {
        super();
        org.json.JSONArray parsed;
        try {
            parsed = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        } catch (NullPointerException e) {
            throw new JSONException("A JSONArray text must not be null");
        }
        // Parsing fills a plain org.json array first. Each element is then converted and appended,
        // so a nested org.json object or array is returned by getJSONObject or getJSONArray
        // instead of failing their instanceof check.
        for (int i = 0; i < parsed.length(); i++) {
            super.put(JSONObject.convert(parsed.opt(i)));
        }
    }

    public JSONArray(Collection collection) {
        super();
        if (collection != null) {
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                super.put(JSONObject.wrapValue(it.next()));
            }
        }
    }

    /**
     * The array's elements in order.
     */
    public JSONArray(Object[] array) {
        super();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                super.put(JSONObject.wrapValue(array[i]));
            }
        }
    }

    /**
     * Builds this package's array from a plain org.json one, converting each element. JSONObject
     * uses it for nested arrays and for names().
     */
    static JSONArray convertArray(org.json.JSONArray array) {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            ja.put(JSONObject.convert(array.opt(i)));
        }
        return ja;
    }

    public Object get(int index) throws JSONException {
        try {
            return super.get(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(int index) throws JSONException {
        return get(index).toString();
    }

    public int getInt(int index) throws JSONException {
        try {
            return super.getInt(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
    }

    public JSONObject optJSONObject(int index) {
        Object value = opt(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray put(boolean value) {
        // The boxed value takes the put(Object) overload, so every primitive put ends in the same
        // wrapping path and returns this array for chaining.
        return put(Boolean.valueOf(value));
    }

    public JSONArray put(int value) {
        return put(new Integer(value));
    }

    public JSONArray put(long value) {
        return put(new Long(value));
    }

    public JSONArray put(double value) {
        return put(new Double(value));
    }

    public JSONArray put(float value) {
        return put(new Float(value));
    }

    public JSONArray put(java.util.Map value) {
        // The cast picks put(Object), which wraps the map as this package's JSONObject. Without it
        // the call would pick this overload again and recurse without end.
        return put((Object) value);
    }

    public JSONArray put(Collection value) {
        return put((Object) value);
    }

    public JSONArray put(int index, Object value) throws JSONException {
        try {
            super.put(index, JSONObject.wrapValue(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JSONArray put(Object value) {
        super.put(JSONObject.wrapValue(value));
        return this;
    }
}
