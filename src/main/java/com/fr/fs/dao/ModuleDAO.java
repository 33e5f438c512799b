/*
 * Stores and queries Module rows through DAOSession, exposed as one eager singleton. Deleting a
 * module also deletes the modules whose parentId is its id. Both deletes run on one session inside
 * one transaction, so they are committed or rolled back together. Lookups by parent id and by name
 * use the column names held in the two field constants.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Module;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块对象dao
 */
public class ModuleDAO extends FSDAO {

	private static final String FIELD_PARENTID = "parentId";

	private static final String FIELD_MNAME = "name";

	private static final ModuleDAO INSTANCE = new ModuleDAO();

	public static ModuleDAO getInstance() {
		return INSTANCE;
	}

	private ModuleDAO() {

	}

	/**
	 * 保存这个对象
	 * @param module 目标对象
	 */
	public void save(Module module) throws Exception {
		DAOSession session = createSession();
		session.save(module);
	}

	/**
	 * 删除该对象
	 * @param module
	 */
	public boolean delete(Module module) throws Exception {
		if (module == null) {
			return false;
		}
		final long id = module.getId();
		return this.deleteByID(id);
	}

	/**
	 * 根据id删除对象，同时删除其子模块
	 * @param id
	 */
	public boolean deleteByID(long id) throws Exception {
		// Negative ids return false with no session opened.
		if (id < 0) {
			return false;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			boolean isDeleted = session.deleteByPrimaryKey(moduleClass == null ? (moduleClass = classForName("com.fr.fs.base.entity.Module"))
					: moduleClass, id);
			// Children are removed only when the parent row was actually deleted; for id 12 the
			// filter is {parentId=12}. This method makes no further pass for the children's own
			// children.
			if (isDeleted) {
				Map filterMap = new HashMap(2);
				filterMap.put(FIELD_PARENTID, new Long(id));
				session.deleteByFields(moduleClass == null ? (moduleClass = classForName("com.fr.fs.base.entity.Module"))
						: moduleClass, filterMap);
			}

			session.commit();
			return isDeleted;
		} catch (Exception e) {
			// Rolls back both deletes before rethrowing, and the finally block closes the session
			// either way.
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 根据主键查询对象
	 * @param id 
	 * @return 符合指定id的对象
	 * @throws Exception
	 */
	public Module findByID(long id) throws Exception {
		DAOSession session = createSession();
		return (Module) session.load(moduleClass == null ? (moduleClass = classForName("com.fr.fs.base.entity.Module")) : moduleClass,
				id);
	}

	/**
	 * 查找所有对象
	 * @return 包含所有对象的List
	 * @throws Exception
	 */
	public List findAll() throws Exception {
		DAOSession session = createSession();
		return session.list(moduleClass == null ? (moduleClass = classForName("com.fr.fs.base.entity.Module")) : moduleClass);
	}

	/**
	 * 通过parent Id来查找,返回一个List
	 * @param parentId
	 * @return List
	 * @throws Exception
	 */
	public List findByParentId(long parentId) throws Exception {
		// Unlike deleteByID, there is no range check here: any parentId, negative included, is
		// queried as is.
		DAOSession session = createSession();
		return session.listByFieldValue(moduleClass == null ? (moduleClass = classForName("com.fr.fs.base.entity.Module"))
				: moduleClass, FIELD_PARENTID, new Long(parentId));
	}

	/**
	 * 获取指定模块名的对象
	 * @return 
	 */
	public Module findByPostName(String postName) throws Exception {
		DAOSession session = createSession();
		// Matches on the name column. When several modules share a name only the first row in list
		// order is returned, and no match gives null.
		List findResult = session.listByFieldValue(moduleClass == null ? (moduleClass = classForName("com.fr.fs.base.entity.Module"))
				: moduleClass, FIELD_MNAME, postName);
		if (findResult.size() > 0) {
			return (Module) findResult.get(0);
		}
		return null;
	}

	static Class moduleClass;

	/**
	 * A missing class surfaces as NoClassDefFoundError instead of a checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
