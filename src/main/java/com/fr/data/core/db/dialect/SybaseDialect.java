/*
 * Adjusts the standard dialect for Sybase: bracket quoting through the openQuote and closeQuote
 * hooks, Sybase type names, IDENTITY columns and @@IDENTITY lookup.
 */
package com.fr.data.core.db.dialect;

import java.sql.Types;

/**
 * Sybase: names quoted in brackets, identity columns; 建表时不写主键子句.
 */
public class SybaseDialect extends AbstractDialect {

    /**
     * column2SQL then renders order id as [order id].
     */
    protected char openQuote() {
        return '[';
    }

    protected char closeQuote() {
        return ']';
    }

    /**
     * Types not listed, such as VARCHAR and INTEGER, keep the base mapping.
     */
    public String getColumnTypeString(int sqlType, String size) {
        switch (sqlType) {
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "TEXT";
            case Types.BIT:
            case Types.BOOLEAN:
                return "BIT";
            case Types.DOUBLE:
                return "FLOAT";
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return "DATETIME";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "IMAGE";
            default:
                return super.getColumnTypeString(sqlType, size);
        }
    }

    public String getIdentityColumnString(int sqlType) {
        return "IDENTITY";
    }

    public String getIdentitySelectString(String table, String column, int type) {
        // The arguments are not used; the value returned is the last identity value generated on
        // this connection.
        return "SELECT @@IDENTITY";
    }

    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.SybaseDelegate";
    }
}
