/*
 * Keeper that returns FS_AUTH_ERROR for a null authentication and SUCCESS for any non-null one,
 * without inspecting its contents.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVote;

/**
 * 为独立的权限服务提供用户验证,
 * 只有验证通过的用户才能进入权限服务
 */
public class PermissionServiceKeeper implements FSKeeper {


    public PrivilegeVote access(FSAuthentication fsAuthen) {
        if (fsAuthen == null){
            return FSPrivilegeVote.FS_AUTH_ERROR;
        }
        return PrivilegeVote.SUCCESS;
    }
}
