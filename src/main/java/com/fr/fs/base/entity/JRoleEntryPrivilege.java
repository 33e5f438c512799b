/*
 * A concrete RoleEntryPrivilege whose constructors fill either the inherited id or the role, type
 * and entry id.
 */
package com.fr.fs.base.entity;

public class JRoleEntryPrivilege extends RoleEntryPrivilege {
    public JRoleEntryPrivilege() {
        
    }
    
    public JRoleEntryPrivilege(long id) {
        this.id = id;
    }
    
    public JRoleEntryPrivilege(long roleId, int type, long entryid) {
        this.roleId = roleId;
        this.type = type;
        this.entryid = entryid;
    }
}
