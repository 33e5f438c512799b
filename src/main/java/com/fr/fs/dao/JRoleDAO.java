/*
 * Persists JRole rows through DAOSession and plugs the JRole relations into the privilege logic
 * inherited from RoleDAO. Callers reach it through the singleton from getInstance. Entity classes
 * are looked up by name once and cached in static fields. Queries name the columns postId and
 * departmentId directly. Only deleteByID wraps its work in beginTransaction, commit, rollback and
 * close; the other methods make one session call and return its result.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.JRole;
import com.fr.fs.base.entity.Post;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 角色DAO
 */
public class JRoleDAO extends RoleDAO {

	/**
	 * Created eagerly when the class loads, and the private constructor keeps it the only
	 * instance.
	 */
	private static final JRoleDAO INSTANCE = new JRoleDAO();

	public static JRoleDAO getInstance() {
		return INSTANCE;
	}

	private JRoleDAO() {

	}

	/**
	 * 保存这个对象
	 * @param jRole 目标对象
	 */
	public void save(JRole jRole) throws Exception {
		DAOSession session = createSession();
		session.save(jRole);
	}

	/**
	 * 删除该对象
	 * @param jRole
	 */
	public boolean delete(JRole jRole) throws Exception {
		// A null role yields false rather than an exception, in line with deleteByID rejecting
		// negative ids.
		if (jRole == null) {
			return false;
		}
		final long id = jRole.getId();
		return this.deleteByID(id);
	}

	/**
	 * 根据id删除对象
	 * @param id
	 * @throws Exception
	 */
	public boolean deleteByID(long id) throws Exception {
		// Negative ids return false before any session is opened, while zero is passed on as a
		// real key.
		if (id < 0) {
			return false;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();

			// Resolves and caches the JRole class on first use; the result is whatever the session
			// reports for the primary-key delete.
			boolean isDeleted = session.deleteByPrimaryKey(jRoleClass == null ? (jRoleClass = classForName("com.fr.fs.base.entity.JRole"))
					: jRoleClass, id);

			session.commit();
			return isDeleted;
		} catch (Exception e) {
			// On any failure the transaction is rolled back and the same exception is rethrown,
			// and the finally block closes the session on both paths.
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 根据roleID更新对象
	 * @param roleID
	 * @param department 新部门
	 * @param post 新岗位
	 * @throws Exception
	 */
	public boolean update(long roleID, Department department, Post post) throws Exception {
		// A negative id or a missing department or post gives false and nothing is written.
		if (roleID < 0 || department == null || post == null) {
			return false;
		}
		// Only these two columns change: for department id 3 and post id 7 the map is
		// {departmentId=3, postId=7}, applied to row roleID.
		HashMap map = new HashMap();
		map.put("departmentId", new Long(department.getId()));
		map.put("postId", new Long(post.getId()));

		DAOSession session = createSession();
		boolean isUpdated = session.update(jRoleClass == null ? (jRoleClass = classForName("com.fr.fs.base.entity.JRole")) : jRoleClass,
				roleID, map);

		return isUpdated;
	}

	/**
	 * 根据id查找指定对象
	 * @param id 
	 * @return 符合指定条件的对象
	 * @throws Exception
	 */
	public JRole findByID(long id) throws Exception {
		DAOSession session = createSession();
		return (JRole) session.load(jRoleClass == null ? (jRoleClass = classForName("com.fr.fs.base.entity.JRole")) : jRoleClass, id);
	}

	/**
	 * 查找所有对象
	 * @return 包含所有对象的List
	 * @throws Exception
	 */
	public List findAll() throws Exception {
		DAOSession session = createSession();
		return session.list(jRoleClass == null ? (jRoleClass = classForName("com.fr.fs.base.entity.JRole")) : jRoleClass);
	}

	/**
	* 根据岗位找出所有的JRole
	* @param post 岗位
	* @return 岗位下属的JRole
	*/
	public List findByPost(Post post) throws Exception {
		// A null post gives null, not an empty list, so callers must check for both.
		if (post == null)
			return null;

		DAOSession session = createSession();
		return session.listByFieldValue(jRoleClass == null ? (jRoleClass = classForName("com.fr.fs.base.entity.JRole"))
				: jRoleClass, "postId", new Long(post.getId()));
	}

	/**
	* 根据部门找出所有的JRole
	* @param department 部门
	* @return 部门下属的JRole
	*/
	public List findByDepartMent(Department department) throws Exception {
		if (department == null)
			return null;

		DAOSession session = createSession();
		return session.listByFieldValue(jRoleClass == null ? (jRoleClass = classForName("com.fr.fs.base.entity.JRole"))
				: jRoleClass, "departmentId", new Long(department.getId()));
	}

	/**
	 * 找出岗位和部门下所有的JRole
	 * @param postID 岗位id
	 * @param departmentIds 部门id数组
	 * @return List 指定岗位部门下的JRole
	 * @throws Exception
	 */
	public List findByPostAndDepartment(Long postID, Long[] departmentIds) throws Exception {
		if (postID == null || departmentIds == null) {
			return null;
		}
		// postId maps to a single Long while departmentId maps to the whole Long[] array, and the
		// map goes to the session as is.
		Map filtMap = new HashMap();
		filtMap.put("postId", postID);
		filtMap.put("departmentId", departmentIds);

		DAOSession session = createSession();
		return session.listByFieldValues4MVFilter(jRoleClass == null ? (jRoleClass = classForName("com.fr.fs.base.entity.JRole"))
				: jRoleClass, filtMap);
	}

	/**
	 * These three mappers point the inherited getPrivileges and updatePrivileges calls at the
	 * JRole chartlet, entry and module relations.
	 */
	protected RelationFCMapper getChartletRelation() {
		return EntityDAOConstants.JROLE.RELATION_CHARTLET;
	}

	protected RelationFCMapper getEntryRelation() {
		return EntityDAOConstants.JROLE.RELATION_ENTRY;
	}

	protected RelationFCMapper getModuleRelation() {
		return EntityDAOConstants.JROLE.RELATION_MODULE;
	}

	/**
	 * Static caches filled on first lookup and shared by every method here and by the RoleDAO
	 * hooks below.
	 */
	static Class jRoleClass;
	static Class jRoleEntryPrivilegeClass;

	protected Class getRoleClass() {
		return jRoleClass == null ? (jRoleClass = classForName("com.fr.fs.base.entity.JRole")) : jRoleClass;
	}

	protected Class getRoleEntryPrivilegeClass() {
		return jRoleEntryPrivilegeClass == null ? (jRoleEntryPrivilegeClass = classForName("com.fr.fs.base.entity.JRoleEntryPrivilege"))
				: jRoleEntryPrivilegeClass;
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so getRoleClass
	 * and getRoleEntryPrivilegeClass need no throws clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
