/*
 * Reads an object's property by field name; implementations may throw.
 */
package com.fr.data.dao;

/**
 * 按属性名取得对象的属性值.
 */
public interface FieldValueGetter {

    public Object getFieldValue(String fieldName) throws Exception;
}
