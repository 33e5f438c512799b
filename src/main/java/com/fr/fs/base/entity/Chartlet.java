/*
 * Holds one chartlet's name, source path and parameters on top of the id that DAOBean supplies,
 * and moves them to and from JSON. createJSONConfig writes every field, createShowJSONConfig
 * leaves out the parameters, and parseJSON reads back only the keys present, so a partial object
 * updates just those fields. hashCode4Properties and equals4Properties work from the same four
 * values, and clone gives the copy its own parameters.
 */
package com.fr.fs.base.entity;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOBean;
import com.fr.web.platform.TransmitParameters;

/**
 * A chartlet: a named template or chart shown on the platform with its parameters. Saved through the DAO layer; id comes from DAOBean.
 */
public class Chartlet extends DAOBean {

    private String name;
    private String sourcepath;
    private TransmitParameters params;

    public Chartlet() {
    }

    /**
     * Sets only the id; name, source path and parameters stay null until they are set or parsed.
     */
    public Chartlet(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourcepath() {
        return sourcepath;
    }

    public void setSourcepath(String sourcepath) {
        this.sourcepath = sourcepath;
    }

    public TransmitParameters getParams() {
        return params;
    }

    public void setParams(TransmitParameters params) {
        this.params = params;
    }

    /**
     * The fields as JSON under their own names.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("name", name);
        jo.put("sourcepath", sourcepath);
        // Parameters are optional: with none, the key is left out rather than written as null, and
        // parseJSON then keeps whatever parameters the target object already had.
        if (params != null) {
            jo.put("params", params.createJSON());
        }
        return jo;
    }

    /**
     * What a widget showing the chartlet needs: its id, name and source path.
     */
    public JSONObject createShowJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("name", name);
        jo.put("sourcepath", sourcepath);
        return jo;
    }

    /**
     * Only the keys present are applied.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // Each key is checked with has before it is read, so an absent key leaves the field as it
        // was: parsing {"name":"x"} onto an existing chartlet changes only its name.
        if (jo.has("id")) {
            setId(jo.getLong("id"));
        }
        if (jo.has("name")) {
            name = jo.getString("name");
        }
        if (jo.has("sourcepath")) {
            sourcepath = jo.getString("sourcepath");
        }
        if (jo.has("params")) {
            // Parameters are read as a JSON array and replace the current ones whole; nothing is
            // merged.
            params = TransmitParameters.parseJSON(jo.getJSONArray("params"));
        }
    }

    protected int hashCode4Properties() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, then mixes in each
        // field with the multiplier 31, counting null as 0; id 1 gives 1 before the fields are
        // added.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + (sourcepath == null ? 0 : sourcepath.hashCode());
        result = 31 * result + (params == null ? 0 : params.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof Chartlet)) {
            return false;
        }
        Chartlet that = (Chartlet) obj;
        // Compares the same four values that hashCode4Properties hashes, so chartlets that are
        // equal here also get equal hash codes.
        return this.id == that.id
                && ComparatorUtils.equals(this.name, that.name)
                && ComparatorUtils.equals(this.sourcepath, that.sourcepath)
                && ComparatorUtils.equals(this.params, that.params);
    }

    public Object clone() throws CloneNotSupportedException {
        // The parameters are cloned separately so the copy holds its own TransmitParameters rather
        // than the original's object; the two strings need no copy because strings are immutable.
        Chartlet cloned = (Chartlet) super.clone();
        if (params != null) {
            cloned.params = (TransmitParameters) params.clone();
        }
        return cloned;
    }
}
