package com.fr.data.dao;

import java.util.List;
import java.util.Map;

/**
 * 数据库对象与实体对象的映射的会话. 开始事务后各操作都在同一个连接上, 直到提交或回滚;
 * 没有事务时每个操作用自己的连接并在结束时提交. 错误以DAOException抛出.
 */
public interface DAOSession {

    /**
     * 开始事务
     */
    public void beginTransaction();

    /**
     * 提交事务
     */
    public void commit();

    /**
     * 回滚事务
     */
    public void rollback();

    /**
     * 结束事务, 关闭连接(没有提交的改动不保存)
     */
    public void closeTransaction();

    /**
     * 保存新对象, 生成的主键设回对象.
     *
     * @return 主键
     * @throws UniqueViolationException 违反唯一约束
     */
    public long save(Object obj);

    /**
     * 按对象的主键更新所有列.
     *
     * @return 是否有行被更新
     */
    public boolean update(Object obj);

    /**
     * 按主键更新给出的属性.
     *
     * @param cls 实体类
     * @param id 主键
     * @param fieldValues 属性名 -> 属性值
     * @return 是否有行被更新
     */
    public boolean update(Class cls, long id, Map fieldValues);

    /**
     * 已经保存过的对象更新, 否则保存.
     */
    public boolean saveOrUpdate(Object obj);

    /**
     * 按主键删除对象.
     */
    public boolean delete(Object obj);

    /**
     * 按主键删除, 同时删除本类的关联(中间表的行与一对多的相关对象).
     */
    public boolean deleteByPrimaryKey(Class cls, long id);

    /**
     * 删除属性值都相同的行.
     *
     * @param fieldValues 属性名 -> 属性值
     * @return 是否有行被删除
     */
    public boolean deleteByFields(Class cls, Map fieldValues);

    /**
     * 按主键读出对象, 没有时为null.
     */
    public Object load(Class cls, long id);

    /**
     * 所有对象
     */
    public List list(Class cls);

    /**
     * 按排序读出所有对象
     */
    public List list(Class cls, SortInfo sortInfo);

    /**
     * 属性等于给定值的对象
     */
    public List listByFieldValue(Class cls, String fieldName, Object value);

    /**
     * 各属性等于给定值的对象
     */
    public List listByFieldValues(Class cls, Map fieldValues);

    /**
     * 各属性等于给定值的对象; 值是数组或Collection时, 属性等于其中任意一个即可.
     */
    public List listByFieldValues4MVFilter(Class cls, Map fieldValues);

    /**
     * 中间表中id为relationId的一行, 值为各对象的id.
     */
    public RelationObject getRelation(Class cls, RelationFCMapper mapper, long relationId);

    /**
     * 删除中间表中id为relationId的一行.
     */
    public boolean removeRelation(Class cls, RelationFCMapper mapper, long relationId);

    /**
     * 修改中间表中id为relationId的一行.
     *
     * @param classValues 类 -> 该类的对象或其id
     */
    public boolean updateRelation(Class cls, RelationFCMapper mapper, long relationId, Map classValues);

    /**
     * 对象ownerId的关联: 经中间表时为RelationObject, 直接关联时为相关的对象.
     *
     * @param isRead 经中间表时是否读出相关的对象(否则只有id)
     */
    public List listRelation(Class ownerClass, RelationFCMapper mapper, Object ownerId, boolean isRead);

    /**
     * 加一个关联.
     *
     * @param value 经中间表时为相关对象(或其id)或RelationObject, 直接关联时为相关对象
     */
    public boolean addRelation(Class ownerClass, RelationFCMapper mapper, Object ownerId, Object value);

    /**
     * 去掉一个关联.
     */
    public boolean removeRelation(Class ownerClass, RelationFCMapper mapper, Object ownerId, Object value);

    /**
     * 去掉对象ownerId的所有关联.
     *
     * @return 删除的行数
     */
    public int clearRelation(Class ownerClass, RelationFCMapper mapper, Object ownerId);
}
