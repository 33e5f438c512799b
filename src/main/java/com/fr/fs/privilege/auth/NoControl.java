/*
 * Keeper that grants SUCCESS to every caller, null included, and reports -1 from getID.
 */
package com.fr.fs.privilege.auth;

import com.fr.privilege.filter.core.PrivilegeVote;

/**
 * 表示对用户的身份不进行权限控制
 */
public class NoControl implements FSKeeper {

	public int getID() {
		return -1;
	}

	public PrivilegeVote access(FSAuthentication fsAuthen) {
		return PrivilegeVote.SUCCESS;
	}

}
