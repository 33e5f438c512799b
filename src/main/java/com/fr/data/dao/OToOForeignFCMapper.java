/*
 * Adds nothing to the many-to-one mapper: every argument passes straight through, so column,
 * foreign key and cascade behave the same, and only the type marks it as one-to-one.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 一对一: 本表的一列存放另一个类的一个对象的主键, 建成外键. 存取与多对一相同.
 */
public class OToOForeignFCMapper extends MToOForeignFCMapper {

    public OToOForeignFCMapper(String fieldName, int type, String columnName, ColumnSize columnSize,
                               boolean nullable, Class relatedClass, boolean delCascade) {
        super(fieldName, type, columnName, columnSize, nullable, relatedClass, delCascade);
    }
}
