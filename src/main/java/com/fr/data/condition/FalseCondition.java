/*
 * Records a parent-child link between two named data sets, in which a field of this set matches a
 * field of the parent set. The four names are set in the constructor and read through getters;
 * equality compares all four.
 */
package com.fr.data.condition;

import com.fr.base.core.ComparatorUtils;

/**
 * 服务器数据集之间的父子关系: 本数据集的某字段对应父数据集的某字段.
 * 作为条件本身什么都不满足.
 */
public class FalseCondition extends AbstractCondition {
    private String selfData;
    private String selfField;
    private String fatherData;
    private String fatherField;

    /**
     * Leaves all four names null.
     */
    public FalseCondition() {
    }

    public FalseCondition(String selfData, String selfField, String fatherData, String fatherField) {
        this.selfData = selfData;
        this.selfField = selfField;
        this.fatherData = fatherData;
        this.fatherField = fatherField;
    }

    public String getSelfData() {
        return selfData;
    }

    public String getSelfField() {
        return selfField;
    }

    public String getFatherData() {
        return fatherData;
    }

    public String getFatherField() {
        return fatherField;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FalseCondition)) {
            return false;
        }
        FalseCondition other = (FalseCondition) obj;
        // Each name is compared with ComparatorUtils.equals, so the order of arguments does not
        // matter and a null name matches only a null name.
        return ComparatorUtils.equals(selfData, other.selfData) && ComparatorUtils.equals(selfField, other.selfField)
                && ComparatorUtils.equals(fatherData, other.fatherData)
                && ComparatorUtils.equals(fatherField, other.fatherField);
    }

    public String toString() {
        // Shows the link as self.field -> father.field, for example ds2.id -> ds1.id; a name that
        // is not set prints as null.
        return selfData + "." + selfField + " -> " + fatherData + "." + fatherField;
    }
}
