/*
 * Maps one object property to one column of the entity's own table, holding the names, the
 * java.sql.Types code, the size, nullability and an optional FCValueMapper. createTableColumn
 * turns the mapping into a Column definition for table creation. field2Value and value2Field
 * convert values on write and read, and pass them through unchanged when no mapper is set. The
 * primary-key, auto-increase and foreign-key methods answer false or null here, and the first two
 * feed into the Column that is created.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 一个属性对应本表的一列; 可以用FCValueMapper在属性值与列值之间转换.
 */
public class CommonFieldColumnMapper implements FieldColumnMapper {
    private String fieldName;
    private int type;
    private String columnName;
    private ColumnSize columnSize;
    private boolean nullable = true;
    private FCValueMapper valueMapper;

    /**
     * 列名与属性名相同, 可为空.
     */
    public CommonFieldColumnMapper(String fieldName, int type, ColumnSize columnSize) {
        this(fieldName, type, fieldName, columnSize, true);
    }

    /**
     * 列名与属性名相同.
     */
    public CommonFieldColumnMapper(String fieldName, int type, ColumnSize columnSize, boolean nullable) {
        this(fieldName, type, fieldName, columnSize, nullable);
    }

    public CommonFieldColumnMapper(String fieldName, int type, String columnName, ColumnSize columnSize, boolean nullable) {
        this(fieldName, type, columnName, columnSize, nullable, null);
    }

    /**
     * 构造函数
     *
     * @param fieldName 属性名
     * @param type 列的java.sql.Types类型
     * @param columnName 列名
     * @param columnSize 列的长度
     * @param nullable 是否可为空
     * @param valueMapper 属性值与列值的转换, 为null时不转换
     */
    public CommonFieldColumnMapper(String fieldName, int type, String columnName, ColumnSize columnSize,
                                   boolean nullable, FCValueMapper valueMapper) {
        this.fieldName = fieldName;
        this.type = type;
        // A null column name falls back to the property name, so a property named age maps to
        // column age.
        this.columnName = columnName == null ? fieldName : columnName;
        this.columnSize = columnSize;
        this.nullable = nullable;
        this.valueMapper = valueMapper;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getType() {
        return type;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public boolean isNullable() {
        return nullable;
    }

    public FCValueMapper getFCValueMapper() {
        return valueMapper;
    }

    public boolean isPrimaryKey() {
        return false;
    }

    /**
     * 是否由数据库生成值
     */
    public boolean isAutoIncrease() {
        return false;
    }

    public boolean isForeignKey() {
        return false;
    }

    public ForeignKeyInfo getForeignKeyInfo() {
        return null;
    }

    public Class[] getIndirectRelatedClass() {
        return null;
    }

    public Column createTableColumn() {
        // The size is cloned so the created Column can be changed without altering this mapper,
        // and a null size lets Column supply its default. The key and auto-increase flags are
        // taken from the overridable methods, which return false here.
        return new Column(columnName, type, columnSize == null ? null : columnSize.cloneNew(), null,
                nullable, isPrimaryKey(), isAutoIncrease());
    }

    /**
     * 属性值转为写入的列值
     */
    public Object field2Value(Object fieldValue) {
        return valueMapper == null ? fieldValue : valueMapper.field2Value(fieldValue);
    }

    /**
     * 读出的列值转为属性值
     */
    public Object value2Field(Object value) {
        return valueMapper == null ? value : valueMapper.value2Field(value);
    }
}
