package com.fr.fs.base.entity;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOBean;

/**
 * A system role granting modules, entries and chartlets to its users. Saved through the DAO layer; id comes from DAOBean.
 */
public class SRole extends DAOBean {

    private String rolename;
    private String description;

    public SRole() {
    }

    public SRole(long id) {
        this.id = id;
    }

    public SRole(String rolename, String description) {
        this.rolename = rolename;
        this.description = description;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The fields as JSON under their own names.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("rolename", rolename);
        jo.put("description", description);
        return jo;
    }

    /**
     * Only the keys present are applied.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        if (jo.has("id")) {
            setId(jo.getLong("id"));
        }
        if (jo.has("rolename")) {
            rolename = jo.getString("rolename");
        }
        if (jo.has("description")) {
            description = jo.getString("description");
        }
    }

    protected int hashCode4Properties() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (rolename == null ? 0 : rolename.hashCode());
        result = 31 * result + (description == null ? 0 : description.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof SRole)) {
            return false;
        }
        SRole that = (SRole) obj;
        return this.id == that.id
                && ComparatorUtils.equals(this.rolename, that.rolename)
                && ComparatorUtils.equals(this.description, that.description);
    }
}
