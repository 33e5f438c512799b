package com.fr.data.dao;

/**
 * 属性值与列值之间的转换.
 */
public interface FCValueMapper {

    /**
     * 从数据库读出的列值转为属性值
     */
    public Object value2Field(Object value);

    /**
     * 属性值转为写入数据库的列值
     */
    public Object field2Value(Object fieldValue);
}
