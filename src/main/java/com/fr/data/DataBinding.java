/*
 * Holds a single binding path and converts it to and from text: toString writes a JSON object with
 * the path under "key", and String2DataBinding reads that form, or a bare path, back. Equality and
 * hash depend only on the path, so two bindings with the same path behave as one in sets and maps.
 */
package com.fr.data;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.io.Serializable;

/**
 * 控件与表单数据源的绑定: 以"."分隔的路径, 第一段是数据源名, 其后是数据中的层次.
 * 写出时是一个JSON对象 {"key": 路径}.
 */
public class DataBinding implements Serializable, Cloneable {
    private static final String KEY = "key";

    private String dataBindingKey;

    public DataBinding() {
        this(null);
    }

    public DataBinding(String dataBindingKey) {
        this.dataBindingKey = dataBindingKey;
    }

    public String getDataBindingKey() {
        return dataBindingKey;
    }

    public void setDataBindingKey(String dataBindingKey) {
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * 由toString写出的文本(JSON对象, 或直接是路径)还原绑定.
     */
    public static DataBinding String2DataBinding(String text) {
        // Blank text gives a binding with a null path rather than null, so callers need no null
        // check.
        if (StringUtils.isBlank(text)) {
            return new DataBinding();
        }
        String trimmed = text.trim();
        // Text starting with a brace is read as JSON: {"key":"ds1.name"} gives the path ds1.name,
        // and {} gives a null path. Malformed JSON is logged and also gives a null path.
        if (trimmed.startsWith("{")) {
            try {
                JSONObject jo = new JSONObject(trimmed);
                return new DataBinding(jo.has(KEY) ? jo.getString(KEY) : null);
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return new DataBinding();
            }
        }
        // Any other text is the path itself after trimming, so " ds1.name " becomes ds1.name.
        return new DataBinding(trimmed);
    }

    public boolean equals(Object obj) {
        return obj instanceof DataBinding && ComparatorUtils.equals(dataBindingKey, ((DataBinding) obj).dataBindingKey);
    }

    public int hashCode() {
        return dataBindingKey == null ? 0 : dataBindingKey.hashCode();
    }

    /**
     * Shallow copy; the only field is a String, which cannot be changed, so sharing it between
     * copies is harmless.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * JSON对象的文本, 如 {"key":"ds1.name"}.
     */
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            // A null path writes {}, which String2DataBinding reads back as a null path, so the
            // round trip holds.
            if (dataBindingKey != null) {
                jo.put(KEY, dataBindingKey);
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return jo.toString();
    }
}
