/*
 * A persistable role bean that pairs a post id with a department id and a free-text description,
 * on top of the id held by DAOBean. createJSONConfig and parseJSON use the same four keys: id,
 * departmentid, postid and description. An object written by one can therefore be read back by the
 * other. hashCode4Properties and equals4Properties cover the same four fields, so objects that
 * compare equal also hash alike.
 */
package com.fr.fs.base.entity;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOBean;

public class JRole extends DAOBean {
    
    public JRole() {
        
    }
    
    /**
     * Sets only the inherited id; postId and departmentId stay 0 and description stays null.
     */
    public JRole(long id){
        this.id = id;
    }
    
    public JRole(long postId, long departmentId, String description) {
        this.postId = postId;
        this.departmentId = departmentId;
        this.description = description;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("departmentid", getDepartmentId());
        jo.put("postid", getPostId());
        jo.put("description", getDescription());
        return jo;
    }

    /**
     * Only keys present in obj are applied, and absent keys leave the current values untouched.
     * For example, parsing {"postid":3} into an existing role changes just postId.
     */
    public void parseJSON(JSONObject obj) throws JSONException {
        if (obj.has("id")) {
            this.setId(obj.getLong("id"));
        }
        if (obj.has("departmentid")) {
            this.setDepartmentId(obj.getLong("departmentid"));
        }
        if (obj.has("postid")) {
            this.setPostId(obj.getLong("postid"));
        }
        if (obj.has("description")) {
            this.setDescription(obj.getString("description"));
        }
    }

    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((description == null) ? 0 : description.hashCode());
        // Each long is folded into an int by XORing its high and low halves. For example, id
        // 4294967297 (2^32 + 1) gives (2^32 + 1) ^ 1, which casts to 0.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (postId ^ (postId >>> 32));
        return prime * result + (int) (departmentId ^ (departmentId >>> 32));
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this){
            return true;
        }
        if (obj == null){
            return false;
        }
        // This uses getClass rather than instanceof, so a subclass instance never equals a JRole
        // even when its fields match.
        if (getClass() != obj.getClass()){
            return false;
        }

        JRole that = (JRole) obj;
        return (this.id == that.id) && (this.postId == that.postId) && (this.departmentId == that.departmentId)
                && ComparatorUtils.equals(this.description, that.description);
    }

    private long postId;
    private long departmentId;
    private String description;

}
