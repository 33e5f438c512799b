package com.fr.data.dao;

/**
 * 对象之间的O：O的关联映射
 */
public class OToORelationFCMapper extends DirectRelationFCMapper {

    /**
     * 构造函数
     *
     * @param fieldName    属性值
     * @param relatedClass Value的类型
     * @param columnName   对应列名
     */
    public OToORelationFCMapper(String fieldName,
                                Class relatedClass, String columnName) {
        super(fieldName, relatedClass, columnName);
    }

    /**
     * A one-to-one relation points to a single object, not a collection.
     */
    public boolean isRelationSet() {
        return false;
    }

}
