/*
 * A persistable menu or function entry with a name, description, parent id and an action string.
 * The action's prefix, url: or emb:, says how its target is given. createJSONConfig splits that
 * prefix off into a "url" or "emb" key and shows the name under "text". parseJSON reads "id",
 * "text", "description" and a "url" key, rebuilding the action with the url: prefix.
 * hashCode4Properties and equals4Properties cover id, parentId, name, action and description
 * alike.
 */
package com.fr.fs.base.entity;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOBean;

public class Module extends DAOBean {

    public Module() {
        
    }
    
    public Module(long id){
        this.id = id;
    }
    
    public Module(String name, String action, String desc, long parentID) {
        this.name = name;
        this.action = action;
        this.description = desc;
        this.parentId = parentID;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String functionName) {
        this.name = functionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * These are the prefixes recognized at the start of action. createJSONConfig strips either
     * one, while parseJSON only ever adds URL.
     */
    public static class ACTION_TYPE_PREFIX {
        public static final String URL = "url:";
        public static final String EMB = "emb:";
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("text", getName());
        // An action of "url:report.jsp" yields "url":"report.jsp". A null action, or one with
        // neither prefix, adds no url or emb key at all.
        if (action != null) {
            if (action.startsWith(ACTION_TYPE_PREFIX.URL)) {
                jo.put("url", action.substring(ACTION_TYPE_PREFIX.URL.length()));
            } else if (action.startsWith(ACTION_TYPE_PREFIX.EMB)) {
                jo.put("emb", action.substring(ACTION_TYPE_PREFIX.EMB.length()));
            }
        }
        jo.put("description", getDescription());
        return jo;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        if (jo.has("id")) {
            this.setId(jo.getLong("id"));
        }
        if (jo.has("text")) {
            this.setName(jo.getString("text"));
        }
        if (jo.has("url")) {
            // Only the url form is read: "url":"a.jsp" sets action to "url:a.jsp". Without a url
            // key, the action is left as it was.
            this.setAction(new StringBuffer().append(ACTION_TYPE_PREFIX.URL).append(jo.getString("url")).toString());
        }
        if (jo.has("description")) {
            this.setDescription(jo.getString("description"));
        }
    }

    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((description == null) ? 0 : description.hashCode());
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + (int) (parentId ^ (parentId >>> 32));
        return prime * result + ((action == null) ? 0 : action.hashCode());
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this){
            return true;
        }
        if (obj == null){
            return false;
        }
        // This uses getClass, so an instance of a Module subclass never equals a Module.
        if (getClass() != obj.getClass()){
            return false;
        }

        Module that = (Module) obj;
        return (this.id == that.id) && (this.parentId == that.parentId)
                && ComparatorUtils.equals(this.name, that.name)
                && ComparatorUtils.equals(this.action, that.action)
                && ComparatorUtils.equals(this.description, that.description);
    }

    private String name;
    private String action;
    private String description;
    /**
     * The value is -1 until set, so a module built with the no-arg or id-only constructor has
     * parentId -1.
     */
    private long parentId = -1;
}
