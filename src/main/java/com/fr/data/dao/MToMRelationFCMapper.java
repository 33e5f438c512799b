/*
 * Describes a many-to-many relation field. It has no column of its own, always reports itself as a
 * set, and names its one related class both directly and as the single entry of the
 * indirect-related array.
 */
package com.fr.data.dao;

/**
 * 多对多: 经中间表与另一个类关联. 两边声明的同一关联共用一张中间表.
 */
public class MToMRelationFCMapper extends RelationFCMapper {
    private Class relatedClass;

    public MToMRelationFCMapper(String fieldName, Class relatedClass) {
        super(fieldName);
        this.relatedClass = relatedClass;
    }

    public Class getRelatedClass() {
        return relatedClass;
    }

    public Class[] getIndirectRelatedClass() {
        return new Class[]{relatedClass};
    }

    public boolean isRelationSet() {
        return true;
    }
}
