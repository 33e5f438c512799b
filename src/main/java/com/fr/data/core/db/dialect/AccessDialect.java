package com.fr.data.core.db.dialect;

import java.sql.Types;

/**
 * Microsoft Access
 */
public class AccessDialect extends AbstractDialect {

    protected char openQuote() {
        return '[';
    }

    protected char closeQuote() {
        return ']';
    }

    public String getColumnTypeString(int sqlType, String size) {
        switch (sqlType) {
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "MEMO";
            case Types.BIT:
            case Types.BOOLEAN:
                return "YESNO";
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return "LONG";
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return "DATETIME";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "OLEOBJECT";
            default:
                return super.getColumnTypeString(sqlType, size);
        }
    }

    public String getIdentitySelectString(String table, String column, int type) {
        return "SELECT @@IDENTITY";
    }

    public boolean supportsUniqueConstraintInCreateAlterTable() {
        return false;
    }
}
