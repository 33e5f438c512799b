/*
 * Describes one column for table creation and renders its part of a CREATE TABLE statement. toSQL
 * asks the dialect for the quoted name, the type string with size and any identity text. It then
 * appends a DEFAULT literal, and NOT NULL when nulls are disallowed or the column is a primary
 * key. For an OracleDialect, a self-increasing column is also registered with the dialect under
 * the table's SQL text, so toSQL has an effect beyond building a string. clone copies the
 * ColumnSize so a clone does not share it.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.OracleDialect;

import java.sql.Connection;
import java.util.Date;

/**
 * 建表时一个列的定义.
 */
public class Column implements Cloneable {
    private String name;
    private int valueType;
    /**
     * The seven-argument constructor also replaces a null size, but setColumnSize can still store
     * null, which toSQL and clone both handle.
     */
    private ColumnSize columnSize = new ColumnSize();
    private Object defaultValue;
    private boolean allowNull = true;
    private boolean primaryKey = false;
    private boolean selfIncrease = false;
    private boolean foreignKey = false;

    public Column() {
    }

    public Column(String name, int valueType, ColumnSize columnSize) {
        this(name, valueType, columnSize, null, true, false, false);
    }

    /**
     * @param name 列名
     * @param valueType java.sql.Types中的类型
     * @param columnSize 长度
     * @param defaultValue 默认值
     * @param allowNull 是否可为空
     * @param primaryKey 是否主键
     * @param selfIncrease 是否自增
     */
    public Column(String name, int valueType, ColumnSize columnSize, Object defaultValue,
                  boolean allowNull, boolean primaryKey, boolean selfIncrease) {
        this.name = name;
        this.valueType = valueType;
        this.columnSize = columnSize == null ? new ColumnSize() : columnSize;
        this.defaultValue = defaultValue;
        this.allowNull = allowNull;
        this.primaryKey = primaryKey;
        this.selfIncrease = selfIncrease;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValueType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public void setColumnSize(ColumnSize columnSize) {
        this.columnSize = columnSize;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isAllowNull() {
        return allowNull;
    }

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isSelfIncrease() {
        return selfIncrease;
    }

    public void setSelfIncrease(boolean selfIncrease) {
        this.selfIncrease = selfIncrease;
    }

    public boolean isForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(boolean foreignKey) {
        this.foreignKey = foreignKey;
    }

    /**
     * 建表语句中本列的定义, 如 "name VARCHAR(50) DEFAULT 'a' NOT NULL".
     *
     * @param dialect 方言
     * @param conn 连接
     * @param tableSQL 表在SQL中的写法
     */
    public String toSQL(Dialect dialect, Connection conn, String tableSQL) {
        String columnSQL = dialect.column2SQL(name);
        StringBuffer sb = new StringBuffer(columnSQL).append(' ');
        // With no size, the text "50" is handed to the dialect as the size.
        sb.append(dialect.getColumnTypeString(valueType, columnSize == null ? "50" : columnSize.toString()));
        if (defaultValue != null) {
            sb.append(" DEFAULT ").append(defaultValue2SQL(defaultValue));
        }
        if (selfIncrease) {
            String identity = dialect.getIdentityColumnString(valueType);
            // A null or empty identity string adds nothing, so the column is written without
            // identity text.
            if (identity != null && identity.length() > 0) {
                sb.append(' ').append(identity);
            }
            // Only an OracleDialect receives the table and column names, which is why toSQL takes
            // tableSQL.
            if (dialect instanceof OracleDialect) {
                ((OracleDialect) dialect).addIdentityColumn(tableSQL, columnSQL);
            }
        }
        // A primary key always gets NOT NULL, even when allowNull is true.
        if (!allowNull || primaryKey) {
            sb.append(" NOT NULL");
        }
        return sb.toString();
    }

    /**
     * Numbers are written bare and Booleans as 1 or 0. Dates are written as quoted Timestamp text.
     * Any other value is quoted with single quotes doubled, so it's becomes 'it''s'.
     */
    private static String defaultValue2SQL(Object value) {
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "1" : "0";
        }
        String text = value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()).toString() : value.toString();
        return "'" + text.replaceAll("'", "''") + "'";
    }

    public Object clone() throws CloneNotSupportedException {
        Column cloned = (Column) super.clone();
        if (columnSize != null) {
            // Deep-copies the size so changing the clone's size leaves this column untouched.
            cloned.columnSize = columnSize.cloneNew();
        }
        return cloned;
    }

    public String toString() {
        return name;
    }
}
