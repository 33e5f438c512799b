/*
 * Holds one row of a relation's intermediate table: a row id plus one value per related class.
 * getInstance fills it from beans, keyed by each bean's runtime class. classes() walks the classes
 * in insertion order because the map is linked. Equality compares the id and every value, while
 * hashing uses the id alone, so equal objects still hash alike.
 */
package com.fr.data.dao;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 多对多(或多对多对多)中间表的一行: 行的id与各个类对应的值.
 * 值一般是相关对象的id(Long), 读取了相关对象时是对象本身.
 */
public class RelationObject {
    /**
     * Stays -1 until setId is called, so every object made by getInstance starts with this id.
     */
    private long id = -1;
    // o Class -> 值
    private Map valueMap = new LinkedHashMap();

    public RelationObject() {
    }

    /**
     * 由若干实体对象得到关联, 值为各对象的id.
     *
     * @param beans 相关的对象
     * @return 关联
     */
    public static RelationObject getInstance(DAOBean[] beans) {
        RelationObject ro = new RelationObject();
        if (beans != null) {
            for (int i = 0; i < beans.length; i++) {
                if (beans[i] != null) {
                    // Null beans are skipped. Two beans of the same runtime class share one key,
                    // so the later bean's id replaces the earlier one.
                    ro.putValue(beans[i].getClass(), new Long(beans[i].getId()));
                }
            }
        }
        return ro;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 类对应的值
     */
    public Object getValue(Class cls) {
        return valueMap.get(cls);
    }

    public void putValue(Class cls, Object value) {
        valueMap.put(cls, value);
    }

    /**
     * 所有的类
     */
    public Iterator classes() {
        return valueMap.keySet().iterator();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RelationObject)) {
            return false;
        }
        RelationObject that = (RelationObject) obj;
        return this.id == that.id && this.valueMap.equals(that.valueMap);
    }

    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves; for example, id 5 gives 5.
        return (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return new StringBuffer().append(id).append(valueMap).toString();
    }
}
