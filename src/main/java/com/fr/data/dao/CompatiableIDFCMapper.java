package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 属性是另一个映射了的类的对象, 列中只存放它的主键: 保存时先保存(或更新)该对象,
 * 读取时按主键读出该对象. 不建外键.
 */
public class CompatiableIDFCMapper extends CommonFieldColumnMapper {
    private Class relatedClass;

    /**
     * 构造函数
     *
     * @param relatedClass 属性的类
     * @param fieldName 属性名
     * @param type 列的类型
     * @param columnName 列名
     * @param columnSize 列的长度
     * @param nullable 是否可为空
     */
    public CompatiableIDFCMapper(Class relatedClass, String fieldName, int type, String columnName,
                                 ColumnSize columnSize, boolean nullable) {
        // isForeignKey stays false from the parent, so no foreign key is built for this column.
        super(fieldName, type, columnName, columnSize, nullable);
        // relatedClass is kept as given; null is not checked.
        this.relatedClass = relatedClass;
    }

    public Class getRelatedClass() {
        return relatedClass;
    }
}
