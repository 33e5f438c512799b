/*
 * A live Set view of one owner's relation that keeps nothing between calls. Every read asks the
 * session for the current list through listRelation, and add, remove and clear go straight to the
 * session's relation methods. Iteration walks a snapshot HashSet, and removing through the
 * iterator drops the element from that snapshot and then deletes it in the database.
 */
package com.fr.data.dao;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 一个对象的一种关联的集合, 读写都直接在数据库上进行.
 * 经中间表的关联的元素是RelationObject, 直接关联的元素是相关的对象.
 */
public class DAOHashSet extends AbstractSet {
    private DAOSession session;
    private RelationFCMapper mapper;
    private Class ownerClass;
    private Object ownerId;

    /**
     * 构造函数
     *
     * @param session 会话
     * @param mapper 关联的映射
     * @param ownerClass 所属对象的类
     * @param ownerId 所属对象的主键
     */
    public DAOHashSet(DAOSession session, RelationFCMapper mapper, Class ownerClass, Object ownerId) {
        this.session = session;
        this.mapper = mapper;
        this.ownerClass = ownerClass;
        this.ownerId = ownerId;
    }

    /**
     * 当前的元素, 关联的对象只有id.
     */
    public Set toSet() {
        return toSet(false);
    }

    /**
     * 当前的元素
     *
     * @param isRead 是否读出经中间表关联的对象
     */
    public Set toSet(boolean isRead) {
        // A fresh HashSet is built on each call, so equal entries returned by the session collapse
        // into one.
        return new HashSet(session.listRelation(ownerClass, mapper, ownerId, isRead));
    }

    public Iterator iterator(boolean isRead) {
        final Iterator it = toSet(isRead).iterator();
        return new Iterator() {
            private Object last;

            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() {
                last = it.next();
                return last;
            }

            // The snapshot entry is removed first; the database removal then uses the element most
            // recently returned by next.
            public void remove() {
                it.remove();
                DAOHashSet.this.remove(last);
            }
        };
    }

    public Iterator iterator() {
        return iterator(false);
    }

    public int size() {
        // Runs the whole relation query again on each call, so every size() is a database round
        // trip.
        return session.listRelation(ownerClass, mapper, ownerId, false).size();
    }

    /**
     * 加一个关联
     *
     * @throws UniqueViolationException 关联已经存在
     */
    public boolean add(Object obj) {
        return session.addRelation(ownerClass, mapper, ownerId, obj);
    }

    public boolean remove(Object obj) {
        return session.removeRelation(ownerClass, mapper, ownerId, obj);
    }

    public void clear() {
        session.clearRelation(ownerClass, mapper, ownerId);
    }
}
