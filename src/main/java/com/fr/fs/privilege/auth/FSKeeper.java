package com.fr.fs.privilege.auth;

import com.fr.privilege.filter.core.PrivilegeVote;

/**
 * 对FSAuthentication进行访问级别的投票.
 */
public interface FSKeeper {
	
    /**
     * 访问权限控制
     * */
    public PrivilegeVote access(FSAuthentication fsAuthen);
}
