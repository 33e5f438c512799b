/*
 * Holds the user name and authorities array given at construction and returns them as stored;
 * subclasses supply only logout to complete PrivilegeLoaderAdapter.
 */
package com.fr.privilege.session;

import com.fr.report.script.core.FArray;

public abstract  class AbstractPrivilegeLoaderAdapter implements PrivilegeLoaderAdapter {
	
	private String username;
	
	private FArray authorites;

	
	public AbstractPrivilegeLoaderAdapter(String username, FArray authorites) {
		this.username = username;
		this.authorites = authorites;
	}

	@Override
	public FArray getAuthorities() {
		return authorites;
	}

	@Override
	public String getUserName() {
		return username;
	}
	
	

}
