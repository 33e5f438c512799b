/*
 * Describes a three-way relation field that is always a set. getIndirectRelatedClass returns a new
 * two-element array, with the first related class before the second, in constructor order.
 */
package com.fr.data.dao;

/**
 * 三方关联: 经中间表把本对象与另两个类的一对对象关联, 中间表的一行是一个RelationObject.
 */
public class MToMToMRelationFCMapper extends RelationFCMapper {
    private Class firstRelatedClass;
    private Class secondRelatedClass;

    public MToMToMRelationFCMapper(String fieldName, Class firstRelatedClass, Class secondRelatedClass) {
        super(fieldName);
        this.firstRelatedClass = firstRelatedClass;
        this.secondRelatedClass = secondRelatedClass;
    }

    public Class[] getIndirectRelatedClass() {
        return new Class[]{firstRelatedClass, secondRelatedClass};
    }

    public boolean isRelationSet() {
        return true;
    }
}
