package com.fr.fs.base.entity;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOBean;

/**
 * A post (job title) held in departments. Saved through the DAO layer; id comes from DAOBean.
 */
public class Post extends DAOBean {

    private String postname;
    private String description;

    public Post() {
    }

    public Post(long id) {
        this.id = id;
    }

    public Post(String postname, String description) {
        this.postname = postname;
        this.description = description;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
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
        jo.put("postname", postname);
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
        if (jo.has("postname")) {
            postname = jo.getString("postname");
        }
        if (jo.has("description")) {
            description = jo.getString("description");
        }
    }

    protected int hashCode4Properties() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (postname == null ? 0 : postname.hashCode());
        result = 31 * result + (description == null ? 0 : description.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof Post)) {
            return false;
        }
        Post that = (Post) obj;
        return this.id == that.id
                && ComparatorUtils.equals(this.postname, that.postname)
                && ComparatorUtils.equals(this.description, that.description);
    }
}
