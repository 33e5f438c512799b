package com.fr.data.core.db.dialect;

import java.sql.Types;

/**
 * MySQL
 */
public class MySQLDialect extends AbstractDialect {

    protected char openQuote() {
        return '`';
    }

    protected char closeQuote() {
        return '`';
    }

    public String getColumnTypeString(int sqlType, String size) {
        switch (sqlType) {
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "LONGTEXT";
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.TIMESTAMP:
                return "DATETIME";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "LONGBLOB";
            default:
                return super.getColumnTypeString(sqlType, size);
        }
    }

    public String getIdentityColumnString(int sqlType) {
        return "AUTO_INCREMENT";
    }

    public String getIdentitySelectString(String table, String column, int type) {
        return "SELECT LAST_INSERT_ID()";
    }

    public boolean supportsLimitOffset() {
        return true;
    }

    public String getLimitString(String sql, int offset, int limit) {
        return new StringBuffer(sql.length() + 20).append(sql).append(" LIMIT ").append(offset)
                .append(", ").append(limit).toString();
    }
}
