/*
 * Base for authentications that keeps a root flag, false until setRoot is called. Equality is
 * defined on the user info together with that flag.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.core.ComparatorUtils;

public abstract class AbstractFSAuthentication implements FSAuthentication {

	private static final long serialVersionUID = 5846413362332382520L;
	private boolean isRoot = false;

	public boolean isRoot() {
		return isRoot;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AbstractFSAuthentication 
		&&ComparatorUtils.equals(((AbstractFSAuthentication) obj).getUserInfo(), this.getUserInfo())
		&& ((AbstractFSAuthentication) obj).isRoot==isRoot;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
	    // Starts from Object's class-and-hash form, then adds the username, or "null" when
	    // getUserInfo() returns null.
	    sb.append(super.toString()).append(": ");
	    sb.append("User: ").append(this.getUserInfo() != null ? this.getUserInfo().getUsername() : "null").append("; ");

	    return sb.toString();
	}

}
