package com.fr.data.dao;

import com.fr.base.ReflectionUtils;

/**
 * 利用ReflectionUtils来直接获得对象的属性值
 */
public class ObjectFVG implements FieldValueGetter {
    /**
     * The fields are read by reflection, so private fields need no getters.
     */
    private Object obj;

    public ObjectFVG(Object obj) {
        this.obj = obj;
    }

    /**
     * 获得fieldName属性值
     *
     * @param fieldName 属性名
     * @return 属性值
     * @throws Exception 取不到属性值
     */
    public Object getFieldValue(String fieldName) throws Exception {
        // Reads the field by name even when it is private; throws when it cannot be read.
        return ReflectionUtils.getPrivateFieldValue(obj, fieldName);
    }
}
