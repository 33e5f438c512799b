/*
 * Manages Department rows through one shared instance, and each method opens a session from FSDAO.
 * Deletion removes the department and then every department whose pid equals its id, in one
 * transaction that rolls back on any exception. Renaming updates only the name column by primary
 * key, and lookups by id, by name or for all rows go straight to the session. It also returns an
 * iterator over the user and post relations of a department.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 部门数据层对象.
 */

public class DepartmentDAO extends FSDAO {

    private static final DepartmentDAO SC = new DepartmentDAO();

    public static DepartmentDAO getInstance() {
        return SC;
    }

    private DepartmentDAO() {
    }

    /**
     * 新增部门
     *
     * @param department edit
     * @throws Exception edit
     */
    public void save(Department department) throws Exception {
        createSession().save(department);
    }

    /**
     * 删除部门
     *
     * @param department edit
     * @return edit
     * @throws Exception edit
     */
    public boolean delete(Department department) throws Exception {
        if (department == null) {
            return false;
        }

        return deleteByID(department.getId());
    }

    /**
     * 删除部门，同时删除以该部门为上级的子部门
     *
     * @param id edit
     * @return edit
     * @throws Exception edit
     */
    public boolean deleteByID(long id) throws Exception {
        // A negative id returns false before any session or transaction is opened.
        if (id < 0) {
            return false;
        }

        DAOSession sc = null;
        try {
            sc = createSession();
            sc.beginTransaction();

            boolean isSuccess = sc.deleteByPrimaryKey(Department.class, id);
            // Child rows are deleted only after the parent row was removed, and only direct
            // children (rows whose pid is this id) go. Deeper levels are not visited by this call.
            if (isSuccess) {
                HashMap parameters = new HashMap(2);
                parameters.put("pid", new Long(id));
                sc.deleteByFields(Department.class, parameters);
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

    /**
     * 根据部门ID获取部门.
     *
     * @param id edit
     * @return edit
     * @throws Exception edit
     */
    public Department findByID(long id) throws Exception {
        return (Department) createSession().load(Department.class, id);
    }

    /**
     * 获得所有的部门.
     *
     * @return edit
     * @throws Exception edit
     */
    public List findAll() throws Exception {
        return createSession().list(Department.class);
    }

    /**
     * 根据ID修改部门名称.
     *
     * @param id      edit
     * @param newName edit
     * @return edit
     * @throws Exception edit
     */
    public boolean updateDepartmentName(long id, String newName)
            throws Exception {
        // A negative id returns false without touching the session.
        if (id < 0) {
            return false;
        }

        // Only the name key is set, so the department's other columns keep their values.
        Map settingMap = new HashMap();
        settingMap.put("name", newName);
        // 根据部门的主键id更新部门名字
        return createSession().update(Department.class, id, settingMap);
    }

    /**
     * 根据部门名字查找部门
     *
     * @param name edit
     * @return edit
     * @throws Exception edit
     */
    public Department findByDepartmentName(String name) throws Exception {
        // 根据部门名取部门信息，返回第一个匹配项
        List deparmentList = createSession().listByFieldValue(Department.class,
                "name", name);

        if (deparmentList.size() > 0) {
            return (Department) deparmentList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns null for a negative id. Otherwise it builds a DAOHashSet over the user-post relation
     * mapper, keyed by this department id, and passes isIncludeSon to its iterator.
     */
    public Iterator getUserAndPostIterator(long clazz, boolean isIncludeSon)
            throws Exception {
        if (clazz < 0) {
            return null;
        }
        DAOHashSet userSet = new DAOHashSet(createSession(), EntityDAOConstants.DEPARTMENT.USER_POST_RELATION_MAPPER,
                Department.class, new Long(clazz));
        return userSet.iterator(isIncludeSon);
    }
}
