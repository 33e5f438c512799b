/*
 * Data access for User records through one shared instance: create, load, list, partial field
 * updates and delete, plus the user's role and job relations. Partial updates build a map from
 * property name to new value and hand it to the session's update, so only the named properties are
 * passed. Relation changes run in one transaction, committing on success and on any exception
 * rolling back and rethrowing, with the session closed in every case. Entity classes are loaded by
 * name once and cached in static fields.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.RelationObject;
import com.fr.data.dao.SortInfo;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.SRole;
import com.fr.fs.base.entity.User;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDAO extends FSDAO {
	/**
	 * Each constant is passed verbatim as a User property name to update, sort and lookup calls.
	 */
	private static final String FIELD_USERNAME = "username";
	private static final String FIELD_PASSWORD = "password";
	private static final String FIELD_REALNAME = "realname";
	private static final String FIELD_MALE = "male";
	private static final String FIELD_BIRTHDAY = "birthday";
	private static final String FIELD_MOBILE = "mobile";
	private static final String FIELD_EMAIL = "email";
	
	private static final UserDAO SC = new UserDAO();
	/**
	 * Lazily cached entity classes; postClass is only needed as a key in updateJob.
	 */
	static Class userClass, postClass;
	
	public static UserDAO getInstance() {
		return SC;
	}
	
	private UserDAO() {
		
	}

	public void save(User user) throws Exception {
		createSession().save(user);
	}

	public boolean delete(User user) throws Exception {
		if (user == null) {
			return false;
		}
		return deleteByID(user.getId());
	}

	/**
	 * Negative ids return false without a session; the delete gets its own transaction so a
	 * failure is rolled back and rethrown.
	 */
	public boolean deleteByID(long id) throws Exception {
		if (id < 0) {
			return false;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			boolean result = session.deleteByPrimaryKey((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), id);
			session.commit();
			return result;
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	public User findByID(long id) throws Exception {
		return (User) createSession().load((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), id);
	}
	
	public List findAll() throws Exception {
		return createSession().list((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass));
	}
	
	/**
	 * Same as findAll but with a SortInfo on the username property; the true flag is passed as
	 * given to addSortInfo.
	 */
	public List findAllSortByUserName() throws Exception {
		SortInfo sortInfo = new SortInfo();
		sortInfo.addSortInfo(FIELD_USERNAME, true);
		return createSession().list((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), sortInfo);
	}
	
	/**
	 * Writes username, password and realname together; every argument goes into the map, so none
	 * of the three is left out of the update.
	 */
	public boolean update(long id, String username, String password, String realname) throws Exception {
		if (id < 0) {
			return false;
		}
		Map infoMap = new HashMap();
		infoMap.put(FIELD_USERNAME, username);
		infoMap.put(FIELD_PASSWORD, password);
		infoMap.put(FIELD_REALNAME, realname);
		return createSession().update((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), id, infoMap);
	}
	
	/**
	 * The male flag is boxed as a Boolean because the map holds objects; all four values are
	 * written in one update.
	 */
	public boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception {
		if (id < 0) {
			return false;
		}
		Map infoMap = new HashMap();
		infoMap.put(FIELD_MALE, new Boolean(male));
		infoMap.put(FIELD_BIRTHDAY, birthday);
		infoMap.put(FIELD_MOBILE, mobile);
		infoMap.put(FIELD_EMAIL, email);
		return createSession().update((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), id, infoMap);
	}
	
	public boolean updatePassword(long id, String password) throws Exception {
		if (id < 0) {
			return false;
		}
		Map infoMap = new HashMap();
		infoMap.put(FIELD_PASSWORD, password);
		return createSession().update((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), id, infoMap);
	}

	public User findByUserName(String username) throws Exception {
		List list = createSession().listByFieldValue((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), FIELD_USERNAME, username);
		if (list.size() > 0) {
			return (User) list.get(0);
		}
		return null;
	}

	/**
	 * Both values go into one condition map, so only a user matching the name and the password is
	 * returned; the first match wins and null means none.
	 */
	public User findByUserNameAndPassWord(String userName, String passWord) throws Exception {
		Map conditions = new HashMap();
		conditions.put(FIELD_USERNAME, userName);
		conditions.put(FIELD_PASSWORD, passWord);
		List list = createSession().listByFieldValues((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), conditions);
		if (list.size() > 0) {
			return (User) list.get(0);
		}
		return null;
	}

	public Set getRoleSet(long id) throws Exception {
		return getSet(id, EntityDAOConstants.USER.RELATION_ROLE);
	}
	
	public Set getJobSet(long id) throws Exception {
		return getSet(id, EntityDAOConstants.USER.RELATION_JOB);
	}
	
	/**
	 * Shared by getRoleSet and getJobSet; returns null for a negative id, otherwise the chosen
	 * relation of that user as a Set.
	 */
	private Set getSet(long id, RelationFCMapper mapper) throws Exception {
		if (id < 0) {
			return null;
		}
		return new DAOHashSet(createSession(), mapper, (userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), new Long(id)).toSet();
	}

	public boolean addJob(long id, RelationObject job) throws Exception {
		return addOrRemove(id, EntityDAOConstants.USER.RELATION_JOB, job, true);
	}

	public boolean removeJob(long id, RelationObject job) throws Exception {
		return addOrRemove(id, EntityDAOConstants.USER.RELATION_JOB, job, false);
	}
	
	/**
	 * Removes the job relation found by id and returns the User-side value of the removed relation
	 * as a long, or -1 when id is negative, no relation exists, or removal reports false.
	 */
	public long removeJob(long id) throws Exception {
		if (id < 0) {
			return -1;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			RelationObject job = session.getRelation((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), EntityDAOConstants.USER.RELATION_JOB, id);
			boolean result = false;
			if (job != null) {
				result = session.removeRelation((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), EntityDAOConstants.USER.RELATION_JOB, id);
			}
			// The commit runs before result is checked, so a -1 outcome still ends with a
			// committed transaction.
			session.commit();
			if (!result) {
				return -1;
			}
			// job is non-null here because result can only be true when the relation was found;
			// the User-side value is cast to Long.
			return ((Long) job.getValue((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass))).longValue();
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * Rewrites the job relation found by id so its User side becomes userID and its Post side
	 * becomes postID, returning the relation object read before the update, or null when id is
	 * negative, no relation exists, or the update reports false.
	 */
	public RelationObject updateJob(long id, long userID, long postID) throws Exception {
		if (id < 0) {
			return null;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			RelationObject job = session.getRelation((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), EntityDAOConstants.USER.RELATION_JOB, id);
			boolean result = false;
			if (job != null) {
				// The update map is keyed by entity Class rather than by property name, one entry
				// per side of the relation.
				Map infoMap = new HashMap();
				infoMap.put((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), new Long(userID));
				infoMap.put((postClass == null ? postClass = loadClass("com.fr.fs.base.entity.Post") : postClass), new Long(postID));
				result = session.updateRelation((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), EntityDAOConstants.USER.RELATION_JOB, id, infoMap);
			}
			session.commit();
			if (!result) {
				return null;
			}
			return job;
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}
	
	public boolean addSRole(long id, SRole role) throws Exception {
		return addOrRemove(id, EntityDAOConstants.USER.RELATION_ROLE, role, true);
	}
	
	public boolean removeSRole(long id, SRole role) throws Exception {
		return addOrRemove(id, EntityDAOConstants.USER.RELATION_ROLE, role, false);
	}
	
	/**
	 * Shared by the job and role add/remove methods: the user must exist or a RuntimeException is
	 * thrown and rolled back, and the result is the boolean from the relation set's add or remove.
	 */
	private boolean addOrRemove(long id, RelationFCMapper mapper, Object obj, boolean isAdd) throws Exception {
		if (id < 0) {
			return false;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			User user = (User) session.load((userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), id);
			if (user == null) {
				throw new RuntimeException("The user don't exist!");
			}
			// Built on the transaction's own session so the change comes before the commit below.
			DAOHashSet set = new DAOHashSet(session, mapper, (userClass == null ? userClass = loadClass("com.fr.fs.base.entity.User") : userClass), new Long(id));
			boolean result = false;
			if (isAdd) {
				result = set.add(obj);
			} else {
				result = set.remove(obj);
			}
			session.commit();
			return result;
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}
    
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so the inline lazy-load
     * expressions need no throws clause.
     */
    static Class loadClass(String c) {
		try {
			return Class.forName(c);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
