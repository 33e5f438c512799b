/*
 * A plain cloneable value holding a user's id, username and description, with hashCode and equals
 * over all three fields.
 */
package com.fr.fs.base.entity;

import com.fr.base.FCloneable;
import com.fr.base.core.ComparatorUtils;

public class UserInfo implements FCloneable {
    private long id;
    private String username;
    private String desc;

	public UserInfo(long id, String userName) {
		this.id = id;
		this.username = userName;
	}

	/**
	 * The int id is widened to long, so this constructor stores the same value as the long one for
	 * any id within int range.
	 */
	public UserInfo(int id, String userName, String desc) {
		this.id = id;
		this.username = userName;
		this.desc = desc;
	}

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}
	
	public void setUsername(String userName) {
		this.username = userName;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result
                + ((username == null) ? 0 : username.hashCode());
        return prime * result
                + ((desc == null) ? 0 : desc.hashCode());
    }

    public boolean equals(Object obj) {
        // This uses instanceof rather than getClass, so a subclass instance with the same three
        // fields counts as equal.
        return obj instanceof UserInfo && this.id == ((UserInfo)obj).id
                && ComparatorUtils.equals(this.username, ((UserInfo)obj).username)
                && ComparatorUtils.equals(this.desc, ((UserInfo)obj).desc);
    }
    
	/**
	 * Object.clone copies the fields shallowly, or throws CloneNotSupportedException if the class
	 * isn't Cloneable. The String fields end up shared.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

    
}
