/*
 * Foreign-key settings for one column on the entity side: the referencing column, the target
 * class, an optional target column and constraint name, and the cascade flag.
 */
package com.fr.data.dao;

/**
 * 一列上的外键说明: 参考哪个类(的主键或某列), 约束名与是否级联删除.
 */
public class ForeignKeyInfo {
    private String columnName;
    private Class relatedClass;
    // o 为null时参考主键
    private String relatedColumnName;
    // o 为null时按表名与列名生成
    private String foreignKeyName;
    private boolean delCascade;

    /**
     * 参考相关类的主键的外键
     */
    public ForeignKeyInfo(String columnName, Class relatedClass, boolean delCascade) {
        // Leaves both optional names null, so the key references the related class's primary key
        // and has no explicit constraint name.
        this(columnName, relatedClass, null, null, delCascade);
    }

    public ForeignKeyInfo(String columnName, Class relatedClass, String relatedColumnName,
                          String foreignKeyName, boolean delCascade) {
        this.columnName = columnName;
        this.relatedClass = relatedClass;
        this.relatedColumnName = relatedColumnName;
        this.foreignKeyName = foreignKeyName;
        this.delCascade = delCascade;
    }

    public String getColumnName() {
        return columnName;
    }

    public Class getRelatedClass() {
        return relatedClass;
    }

    public String getRelatedColumnName() {
        return relatedColumnName;
    }

    public String getForeignKeyName() {
        return foreignKeyName;
    }

    /**
     * 没有指定参考列时参考主键
     */
    public boolean isReferencesPrimaryKey() {
        // Not stored separately: any non-null relatedColumnName switches the reference away from
        // the primary key.
        return relatedColumnName == null;
    }

    public boolean isDelCascade() {
        return delCascade;
    }
}
