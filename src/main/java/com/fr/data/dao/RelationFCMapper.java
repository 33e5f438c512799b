/*
 * Base for relation fields that take no column in the owning table. Every column query answers
 * null, Types.NULL or false, so table-building code sees no column and no key. Subclasses say
 * whether the relation is a set and may override getIndirectRelatedClass, which here returns null.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Types;

/**
 * 与其他类的对象的关联; 本表中没有列, 关联由DAOHashSet读写.
 */
public abstract class RelationFCMapper implements FieldColumnMapper {
    private String fieldName;

    protected RelationFCMapper(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getColumnName() {
        return null;
    }

    public int getType() {
        return Types.NULL;
    }

    public ColumnSize getColumnSize() {
        return null;
    }

    public boolean isPrimaryKey() {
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
        return null;
    }

    /**
     * 关联的是一组对象(true)还是一个对象(false)
     */
    public abstract boolean isRelationSet();
}
