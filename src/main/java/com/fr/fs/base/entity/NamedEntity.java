package com.fr.fs.base.entity;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOBean;

/**
 * Shared base for the entities saved with a name and a description (Post, SRole, Department).
 * Each keeps its name in its own field, whose name is the DAO field and the JSON key (nameKey());
 * the DAO finds the description field here, as it looks in the superclasses too.
 */
abstract public class NamedEntity extends DAOBean {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The name of the subclass's name field.
     */
    protected abstract String nameKey();

    /**
     * The subclass's name value; name(String) sets it.
     */
    protected abstract String name();

    protected abstract void name(String name);

    /**
     * The fields as JSON under their own names.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        // The key comes from the subclass, so each entity's JSON uses its own field name.
        jo.put(nameKey(), name());
        jo.put("description", description);
        return jo;
    }

    /**
     * Only the keys present are applied.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // An absent key keeps the current value.
        if (jo.has("id")) {
            setId(jo.getLong("id"));
        }
        if (jo.has(nameKey())) {
            name(jo.getString(nameKey()));
        }
        if (jo.has("description")) {
            description = jo.getString("description");
        }
    }

    protected int hashCode4Properties() {
        // Folds the 64-bit id like Long.hashCode, then mixes in name and description with factor
        // 31, matching the fields equals4Properties compares.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name() == null ? 0 : name().hashCode());
        result = 31 * result + (description == null ? 0 : description.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        // Requires the exact class, so a Department never equals an SRole with the same id and
        // name, and subclasses can cast safely after this passes.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        NamedEntity that = (NamedEntity) obj;
        return this.id == that.id
                && ComparatorUtils.equals(this.name(), that.name())
                && ComparatorUtils.equals(this.description, that.description);
    }
}
