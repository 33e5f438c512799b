/*
 * A platform notice with text content and a time, stored through the DAO layer and exchanged as
 * JSON. createJSONConfig writes the time as epoch milliseconds, and parseJSON reads it back from a
 * number. parseJSON applies only the keys present, so a partial object updates just those fields.
 * hashCode4Properties and equals4Properties both cover id, content and time.
 */
package com.fr.fs.base.entity;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOBean;

import java.util.Date;

/**
 * The platform notice with the time it was set. Saved through the DAO layer; id comes from DAOBean.
 */
public class Notice extends DAOBean {

    private String content;
    private Date time;

    public Notice() {
    }

    public Notice(long id) {
        this.id = id;
    }

    public Notice(String content, Date time) {
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * The fields as JSON under their own names.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("content", content);
        // The time is sent as a Long of milliseconds, or null when unset.
        jo.put("time", time == null ? null : new Long(time.getTime()));
        return jo;
    }

    /**
     * Only the keys present are applied.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        if (jo.has("id")) {
            setId(jo.getLong("id"));
        }
        if (jo.has("content")) {
            content = jo.getString("content");
        }
        // A time value that is not a Number is ignored and the current time is kept; a value of 0
        // gives the epoch start.
        if (jo.has("time") && jo.get("time") instanceof Number) {
            time = new Date(jo.getLong("time"));
        }
    }

    protected int hashCode4Properties() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (content == null ? 0 : content.hashCode());
        result = 31 * result + (time == null ? 0 : time.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        // instanceof also accepts subclasses of Notice, comparing only the three fields shown
        // here.
        if (!(obj instanceof Notice)) {
            return false;
        }
        Notice that = (Notice) obj;
        return this.id == that.id
                && ComparatorUtils.equals(this.content, that.content)
                && ComparatorUtils.equals(this.time, that.time);
    }
}
