/*
 * Saves, deletes and queries Post rows through DAOSession, exposed as one eager singleton. Only
 * deleteByID runs inside an explicit transaction, with rollback on failure and the session closed
 * afterwards.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Post;

import java.util.List;

/**
 * postDao
 */
public class PostDAO extends FSDAO {

	private static final String FIELD_POSTNAME = "postname";

	private static final PostDAO INSTANCE = new PostDAO();

	public static PostDAO getInstance() {
		return INSTANCE;
	}

	private PostDAO() {

	}

	/**
	 * 保存这个对象
	 * @param post 目标对象
	 */
	public void save(Post post) throws Exception {
		DAOSession session = createSession();
		session.save(post);
	}

	/**
	 * 删除该对象
	 * @param post
	 */
	public boolean delete(Post post) throws Exception {
		// A null post gives false; otherwise the work passes to deleteByID with the post's id.
		if (post == null) {
			return false;
		}
		final long id = post.getId();
		return this.deleteByID(id);
	}

	/**
	 * 根据id删除对象
	 * @param id
	 */
	public boolean deleteByID(long id) throws Exception {
		// Negative ids return false before a session is opened.
		if (id < 0) {
			return false;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();

			boolean isDeleted = session.deleteByPrimaryKey(postClass == null ? (postClass = classForName("com.fr.fs.base.entity.Post"))
					: postClass, id);

			session.commit();
			return isDeleted;
		} catch (Exception e) {
			// Rolls back, then rethrows the original exception, and the finally block always
			// closes the session.
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 根据id查找指定对象
	 * @param id 
	 * @return 符合指定条件的对象
	 * @throws Exception
	 */
	public Post findByID(long id) throws Exception {
		DAOSession session = createSession();
		return (Post) session.load(postClass == null ? (postClass = classForName("com.fr.fs.base.entity.Post")) : postClass,
				id);
	}

	/**
	 * 查找所有对象
	 * @return 包含所有对象的List
	 * @throws Exception
	 */
	public List findAll() throws Exception {
		DAOSession session = createSession();
		return session.list(postClass == null ? (postClass = classForName("com.fr.fs.base.entity.Post")) : postClass);
	}

	/**
	 * 获取指定岗位名的对象
	 * @return 
	 */
	public Post findByPostName(String postName) throws Exception {
		DAOSession session = createSession();
		// Filters on the postname column. If several posts share a name the first one listed is
		// returned, and no match gives null.
		List findResult = session.listByFieldValue(postClass == null ? (postClass = classForName("com.fr.fs.base.entity.Post"))
				: postClass, FIELD_POSTNAME, postName);
		if (findResult.size() > 0) {
			return (Post) findResult.get(0);
		}
		return null;
	}

	static Class postClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError so the lookups need no checked
	 * handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
