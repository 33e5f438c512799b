/*
 * String keys for RoleEntryPrivilege's role, entry id and type, in two groups that differ only in
 * the role key: roleId versus roleid.
 */
package com.fr.fs.base.entity;

public class RoleEntryPrivilegeConstants {

    public static class FIELD_NAME {
        public static final String ROLE = "roleId";

        public static final String ENTRYID = "entryid";

        public static final String TYPE = "type";
    }

    public static class COLUMN_NAME {
        public static final String ROLE = "roleid";

        public static final String ENTRYID = "entryid";

        public static final String TYPE = "type";
    }
}
