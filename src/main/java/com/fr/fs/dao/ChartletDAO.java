/*
 * Persists and queries Chartlet rows through one shared instance, and each method opens a session
 * from FSDAO. Deleting a chartlet also removes the UserWidgetlet rows that point at it, inside one
 * transaction that is rolled back on any exception. A lookup by name returns only the first match.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Chartlet;
import com.fr.fs.base.entity.UserWidgetlet;

import java.util.HashMap;
import java.util.List;

/**
 * 系统中的挂件数据层实体类对象.
 *
 */
public class ChartletDAO extends FSDAO {
    private static final String FIELD_NAME = "name";
    private static final ChartletDAO SC = new ChartletDAO();

    public static ChartletDAO getInstance() {
        return SC;
    }

    private ChartletDAO() {
    }

    public void save(Chartlet chartlet) throws Exception {
        createSession().save(chartlet);
    }

    public boolean update(Chartlet chartlet) throws Exception {
        return createSession().update(chartlet);
    }

    /**
     * A null chartlet returns false without opening a session.
     */
    public boolean delete(Chartlet chartlet) throws Exception {
        if (chartlet == null) {
            return false;
        }
        return deleteByID(chartlet.getId());
    }

    /**
     * 删除图标，级联删除与图表相关的用户桌面挂件。
     *
     * @param id edit
     * @return boolean
     * @throws Exception edit
     */
    public boolean deleteByID(long id) throws Exception {
        if (id < 0) {
            return false;
        }

        DAOSession sc = null;
        try {
            sc = createSession();
            sc.beginTransaction();

            // 删除挂件信息.
            boolean isSuccess = sc.deleteByPrimaryKey(Chartlet.class, id);
            // Widgetlet rows are cleaned up only when the chartlet row was actually deleted, so an
            // id with no matching row leaves them untouched.
            if (isSuccess) {
                // 删除用户的桌面挂件信息.
                HashMap parameters = new HashMap(2);
                // A row must have both letId equal to this id and type equal to 2, so widgetlet
                // rows of another type that share the id are kept.
                parameters.put("letId", new Long(id));
                parameters.put("type", new Integer(2));
                sc.deleteByFields(UserWidgetlet.class, parameters);
            }

            sc.commit();
            return isSuccess;
        } catch (Exception e) {
            rollbackSession(sc);
            throw e;
        } finally {
            closeSession(sc);
        }
    }

    public Chartlet findByID(long id) throws Exception {
        return (Chartlet) createSession().load(Chartlet.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(Chartlet.class);
    }

    /**
     * 根据图表名称查找图表对象.
     *
     * @param name edit
     * @return edit
     * @throws Exception edit
     */
    public Chartlet findByName(String name) throws Exception {
        List chartletList = createSession().listByFieldValue(Chartlet.class,
                FIELD_NAME, name);
        // When several chartlets share a name, the one the session lists first is returned; an
        // empty result gives null.
        if (chartletList.size() > 0)
            return (Chartlet) chartletList.get(0);
        return null;
    }
}
