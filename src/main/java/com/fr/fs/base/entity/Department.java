package com.fr.fs.base.entity;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOBean;

/**
 * A department of the organisation tree; pid is the id of the parent department. Saved through the DAO layer; id comes from DAOBean.
 */
public class Department extends DAOBean {

    private long pid;
    private String name;
    private String description;

    public Department() {
    }

    public Department(long id) {
        this.id = id;
    }

    public Department(String name, String description, long pid) {
        this.name = name;
        this.description = description;
        this.pid = pid;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
        jo.put("pid", pid);
        jo.put("name", name);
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
        if (jo.has("pid")) {
            pid = jo.getLong("pid");
        }
        if (jo.has("name")) {
            name = jo.getString("name");
        }
        if (jo.has("description")) {
            description = jo.getString("description");
        }
    }

    protected int hashCode4Properties() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (pid ^ (pid >>> 32));
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + (description == null ? 0 : description.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof Department)) {
            return false;
        }
        Department that = (Department) obj;
        return this.id == that.id
                && this.pid == that.pid
                && ComparatorUtils.equals(this.name, that.name)
                && ComparatorUtils.equals(this.description, that.description);
    }
}
