package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 实体类的一个属性与表的一列(或与其他表的关联)的映射.
 */
public interface FieldColumnMapper {

    /**
     * 属性名
     */
    public String getFieldName();

    /**
     * 本表中的列名; 关联映射在本表中没有列, 为null.
     */
    public String getColumnName();

    /**
     * 列的java.sql.Types类型
     */
    public int getType();

    /**
     * 列的长度
     */
    public ColumnSize getColumnSize();

    /**
     * 是否主键
     */
    public boolean isPrimaryKey();

    /**
     * 是否外键
     */
    public boolean isForeignKey();

    /**
     * 外键的说明, 不是外键时为null.
     */
    public ForeignKeyInfo getForeignKeyInfo();

    /**
     * 经中间表关联的类(多对多), 没有时为null.
     */
    public Class[] getIndirectRelatedClass();

    /**
     * 建表用的列, 本表中没有列时为null.
     */
    public Column createTableColumn();
}
