/*
 * A persistable link from a user to one widget, naming the widget's kind by type and the widget
 * itself by letId. Equality and hashing use userId, type and letId but not the DAOBean id. Two
 * records for the same user and widget therefore match whatever their ids.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

public class UserWidgetlet extends DAOBean {

    /**
     * These are values for type. setType and the three-arg constructor accept any int without
     * checking it against them.
     */
    public static final int TYPE_NOTICE = 0;
    public static final int TYPE_CALENDAR = 1;
    public static final int TYPE_CHARTLET = 2;

    public UserWidgetlet(){

    }

    public UserWidgetlet(long id){
        this.id = id;
    }

    public UserWidgetlet(long userId, int type, long letId){
        this.userId = userId;
        this.type = type;
        this.letId = letId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLetId() {
        return letId;
    }

    public void setLetId(long letId) {
        this.letId = letId;
    }

    protected int hashCode4Properties() {
        final int prime = 31;
        // Starts from 1, not super.hashCode(), so the hash depends only on the compared
        // properties.
        int result = 1;
        result = prime * result + (int) (letId ^ (letId >>> 32));
        result = prime * result + type;
        return prime * result + (int) (userId ^ (userId >>> 32));
    }

    /**
     * id is left out here, as in hashCode4Properties, so two equal objects have the same hash.
     */
    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This is an exact-class check, so a subclass instance never equals a UserWidgetlet.
        if (getClass() != obj.getClass()) {
            return false;
        }

        UserWidgetlet that = (UserWidgetlet) obj;
        return this.userId == that.userId && this.type == that.type
                && this.letId == that.letId;
    }

    private long userId;
    private int type;
    /**
     * The value is -1 until set through the three-arg constructor or setLetId.
     */
    private long letId = -1;
}
