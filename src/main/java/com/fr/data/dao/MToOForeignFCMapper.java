package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 多对一: 本表的一列存放另一个类的对象的主键, 建成外键.
 */
public class MToOForeignFCMapper extends CommonFieldColumnMapper {
    /**
     * When true, deleting the referenced object also deletes the rows that point at it.
     */
    private Class relatedClass;
    private boolean delCascade;

    /**
     * 构造函数
     *
     * @param fieldName 属性名
     * @param type 列的类型
     * @param columnName 列名
     * @param columnSize 列的长度
     * @param nullable 是否可为空
     * @param relatedClass 参考的类
     * @param delCascade 参考的对象删除时是否一起删除
     */
    public MToOForeignFCMapper(String fieldName, int type, String columnName, ColumnSize columnSize,
                               boolean nullable, Class relatedClass, boolean delCascade) {
        // The column is an ordinary column of this table, so the common mapper handles it as such.
        super(fieldName, type, columnName, columnSize, nullable);
        this.relatedClass = relatedClass;
        this.delCascade = delCascade;
    }

    public Class getRelatedClass() {
        return relatedClass;
    }

    /**
     * Always true, so this column is built as a foreign key.
     */
    public boolean isForeignKey() {
        return true;
    }

    /**
     * A new info object is built on every call from the column name, the referenced class and the
     * cascade flag.
     */
    public ForeignKeyInfo getForeignKeyInfo() {
        return new ForeignKeyInfo(getColumnName(), relatedClass, delCascade);
    }
}
