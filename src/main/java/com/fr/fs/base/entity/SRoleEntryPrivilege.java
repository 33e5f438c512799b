/*
 * A second concrete RoleEntryPrivilege; exact-class equality keeps it from ever equalling a
 * JRoleEntryPrivilege with the same fields.
 */
package com.fr.fs.base.entity;

public class SRoleEntryPrivilege extends RoleEntryPrivilege {

    public SRoleEntryPrivilege() {

    }

    public SRoleEntryPrivilege(long id) {
        this.id = id;
    }

    public SRoleEntryPrivilege(long roleId, int type, long entryid) {
        this.roleId = roleId;
        this.type = type;
        this.entryid = entryid;
    }
}
