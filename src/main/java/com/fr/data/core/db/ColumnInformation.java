/*
 * Immutable record of one result column's name, JDBC type code, type name and size. The shorter
 * constructors chain to the full one, filling size with 0 and, in the two-argument form, the type
 * name with null.
 */
package com.fr.data.core.db;

import java.io.Serializable;

/**
 * 查询结果中一列的名字, SQL类型与类型名.
 */
public class ColumnInformation implements Serializable {
    private String columnName;
    private int columnType;
    private String columnTypeName;
    private int columnSize;

    public ColumnInformation(String columnName, int columnType, String columnTypeName, int columnSize) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.columnSize = columnSize;
    }

    public ColumnInformation(String columnName, int columnType, String columnTypeName) {
        this(columnName, columnType, columnTypeName, 0);
    }

    public ColumnInformation(String columnName, int columnType) {
        this(columnName, columnType, null, 0);
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public int getColumnSize() {
        return columnSize;
    }

    /**
     * Gives for example ID[INTEGER]; with no type name given it shows ID[null].
     */
    public String toString() {
        return columnName + "[" + columnTypeName + "]";
    }
}
