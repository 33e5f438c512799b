/*
 * Carries a platform user's account, name and contact fields and converts them to and from JSON.
 * createUnEditInfoJSONConfig builds the base object without the password, createJSONConfig adds
 * the password to it, and createEditInfoJSONConfig returns that full object unchanged. parseJSON
 * writes back just the keys it finds, so a partial object updates part of the user.
 * hashCode4Properties and equals4Properties both cover the id and all eight fields, so users that
 * are equal by one also match by the other.
 */
package com.fr.fs.base.entity;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.DAOBean;

import java.util.Date;

/**
 * A user of the platform: account, name and contact details. Saved through the DAO layer; id comes from DAOBean.
 */
public class User extends DAOBean {

    private String username;
    private String password;
    private String realname;
    /**
     * Sent in JSON as milliseconds since the epoch, or null when unset.
     */
    private Date birthday;
    /**
     * A primitive, so a new user is false until set; the JSON output always carries it.
     */
    private boolean male;
    private String mobile;
    private String workphone;
    private String email;

    public User() {
    }

    /**
     * Sets just the inherited id; every other field stays null or false.
     */
    public User(long id) {
        this.id = id;
    }

    public User(String username, String password, String realname) {
        this.username = username;
        this.password = password;
        this.realname = realname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWorkphone() {
        return workphone;
    }

    public void setWorkphone(String workphone) {
        this.workphone = workphone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The fields as JSON under their own names, the password too.
     */
    public JSONObject createJSONConfig() throws JSONException {
        // Starts from the public object, so a field added there shows up here too, with the
        // password put on top.
        JSONObject jo = createUnEditInfoJSONConfig();
        jo.put("password", password);
        return jo;
    }

    /**
     * What the user may edit of his own: everything, the password too.
     */
    public JSONObject createEditInfoJSONConfig() throws JSONException {
        // Each call builds a new object through createJSONConfig.
        return createJSONConfig();
    }

    /**
     * What others see of the user: everything but the password.
     */
    public JSONObject createUnEditInfoJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("username", username);
        jo.put("realname", realname);
        jo.put("birthday", birthday == null ? null : new Long(birthday.getTime()));
        jo.put("male", male);
        jo.put("mobile", mobile);
        jo.put("workphone", workphone);
        jo.put("email", email);
        return jo;
    }

    /**
     * Only the keys present are applied.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // A missing key leaves its field as it was; no check here clears a field the JSON omits.
        if (jo.has("id")) {
            setId(jo.getLong("id"));
        }
        if (jo.has("username")) {
            username = jo.getString("username");
        }
        if (jo.has("password")) {
            password = jo.getString("password");
        }
        if (jo.has("realname")) {
            realname = jo.getString("realname");
        }
        // A birthday that is null or not a number is skipped, so JSON cannot clear a birthday
        // already set; a number such as 0 becomes the epoch instant.
        if (jo.has("birthday") && jo.get("birthday") instanceof Number) {
            birthday = new Date(jo.getLong("birthday"));
        }
        if (jo.has("male")) {
            male = jo.getBoolean("male");
        }
        if (jo.has("mobile")) {
            mobile = jo.getString("mobile");
        }
        if (jo.has("workphone")) {
            workphone = jo.getString("workphone");
        }
        if (jo.has("email")) {
            email = jo.getString("email");
        }
    }

    protected int hashCode4Properties() {
        // Folds the long id into an int by XOR of its two halves: id 4294967301 (high half 1, low
        // half 5) gives 5 ^ 1 = 4.
        int result = (int) (id ^ (id >>> 32));
        // Each field then joins as 31 * result + its hash, with a null field counting 0.
        result = 31 * result + (username == null ? 0 : username.hashCode());
        result = 31 * result + (password == null ? 0 : password.hashCode());
        result = 31 * result + (realname == null ? 0 : realname.hashCode());
        result = 31 * result + (birthday == null ? 0 : birthday.hashCode());
        result = 31 * result + (male ? 1 : 0);
        result = 31 * result + (mobile == null ? 0 : mobile.hashCode());
        result = 31 * result + (workphone == null ? 0 : workphone.hashCode());
        result = 31 * result + (email == null ? 0 : email.hashCode());
        return result;
    }

    /**
     * Any non-User, null included, is unequal; keep the fields compared here matching those hashed
     * above so that equal users hash alike.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof User)) {
            return false;
        }
        User that = (User) obj;
        return this.id == that.id
                && ComparatorUtils.equals(this.username, that.username)
                && ComparatorUtils.equals(this.password, that.password)
                && ComparatorUtils.equals(this.realname, that.realname)
                && ComparatorUtils.equals(this.birthday, that.birthday)
                && this.male == that.male
                && ComparatorUtils.equals(this.mobile, that.mobile)
                && ComparatorUtils.equals(this.workphone, that.workphone)
                && ComparatorUtils.equals(this.email, that.email);
    }
}
