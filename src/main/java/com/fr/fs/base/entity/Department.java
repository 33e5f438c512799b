package com.fr.fs.base.entity;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

/**
 * A department of the organisation tree; pid is the id of the parent department. Saved through the DAO layer; id comes from DAOBean.
 */
public class Department extends NamedEntity {

    private long pid;
    /**
     * Kept here rather than in NamedEntity, which reaches it through name() and nameKey().
     */
    private String name;

    public Department() {
    }

    public Department(long id) {
        this.id = id;
    }

    /**
     * The id keeps its default until it is set.
     */
    public Department(String name, String description, long pid) {
        this.name = name;
        setDescription(description);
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

    /**
     * Must stay equal to the name of the field above, since it serves both as the DAO field name
     * and as the JSON key.
     */
    protected String nameKey() {
        return "name";
    }

    protected String name() {
        return name;
    }

    protected void name(String name) {
        this.name = name;
    }

    /**
     * The fields as JSON under their own names.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("pid", pid);
        return jo;
    }

    /**
     * Only the keys present are applied.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // An absent pid keeps the current value.
        if (jo.has("pid")) {
            pid = jo.getLong("pid");
        }
    }

    protected int hashCode4Properties() {
        // The parent id is folded like Long.hashCode and mixed into the parent class's hash.
        return 31 * super.hashCode4Properties() + (int) (pid ^ (pid >>> 32));
    }

    public boolean equals4Properties(Object obj) {
        // The superclass checks the exact class first, so the cast cannot fail.
        return super.equals4Properties(obj) && this.pid == ((Department) obj).pid;
    }
}
