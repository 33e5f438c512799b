/*
 * Marks a one-to-many relation as a set; its class and column handling all come from
 * DirectRelationFCMapper.
 */
package com.fr.data.dao;

/**
 * 一对多: 相关类的多个对象的某列存放本对象的主键.
 */
public class OToMRelationFCMapper extends DirectRelationFCMapper {

    public OToMRelationFCMapper(String fieldName, Class relatedClass, String relatedColumnName) {
        super(fieldName, relatedClass, relatedColumnName);
    }

    public boolean isRelationSet() {
        return true;
    }
}
