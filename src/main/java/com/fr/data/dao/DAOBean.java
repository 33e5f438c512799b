/*
 * Base for entities identified by a long id, where a negative id (the default -1) marks an object
 * not yet saved. equals compares ids once both sides are saved and otherwise falls back to the
 * subclass's property comparison. hashCode depends only on the class, so it agrees with equals in
 * both cases.
 */
package com.fr.data.dao;

import java.io.Serializable;

/**
 * 以id为主键保存的实体对象的基类. id小于0表示还没有保存过.
 */
public abstract class DAOBean implements Cloneable, Serializable {
    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 各属性(包括id)算出的hash值
     */
    protected abstract int hashCode4Properties();

    /**
     * 各属性(包括id)都相同
     */
    public abstract boolean equals4Properties(Object obj);

    /**
     * 有一方还没有保存过时的比较, 默认比较各属性.
     */
    protected boolean equals4NoPersistence(Object obj) {
        return equals4Properties(obj);
    }

    /**
     * 同一个类中, 都保存过的对象按id比较, 否则按equals4NoPersistence比较.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        DAOBean that = (DAOBean) obj;
        // When both sides are saved, the ids alone decide: ids 5 and 5 give true even if other
        // properties differ, and 5 and 6 give false.
        if (this.id >= 0 && that.id >= 0) {
            return this.id == that.id;
        }
        return equals4NoPersistence(obj);
    }

    /**
     * 保存过与没保存过的对象可以相等, 所以hash值只由类决定.
     */
    public int hashCode() {
        return getClass().getName().hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
