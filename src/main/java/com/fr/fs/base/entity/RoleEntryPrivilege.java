/*
 * Shared base for role-to-entry privilege beans, holding the role id, an int type and the entry id
 * on top of DAOBean's id. equals4Properties checks all four fields and the exact class.
 * equals4NoPersistence ignores the id, so two records with different ids but the same role, type
 * and entry compare equal.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

abstract public class RoleEntryPrivilege extends DAOBean {
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (entryid ^ (entryid >>> 32));
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (roleId ^ (roleId >>> 32));
        return prime * result + type;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this){
            return true;
        }
        if (obj == null){
            return false;
        }
        if (getClass() != obj.getClass()){
            return false;
        }

        RoleEntryPrivilege that = (RoleEntryPrivilege) obj;
        return (this.id == that.id) && (this.type == that.type) && (this.entryid == that.entryid) && (this.roleId == that.roleId);
    }

    /**
     * There is no null or class check here: obj must be a non-null RoleEntryPrivilege, or the cast
     * throws.
     */
    protected boolean equals4NoPersistence(Object obj) {
        RoleEntryPrivilege that = (RoleEntryPrivilege) obj;
        return (this.type == that.type) && (this.entryid == that.entryid) && (this.roleId == that.roleId);
    }
    
    protected int type;
    /**
     * The value is -1 until set through a constructor or setEntryid.
     */
    protected long entryid = -1;
    protected long roleId;

}
