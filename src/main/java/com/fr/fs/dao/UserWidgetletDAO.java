/*
 * Data access for UserWidgetlet records through one shared instance: save, delete by id, list by
 * owning user and update the type and letId properties, with the entity class loaded once into
 * userWidgetletClass.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.UserWidgetlet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWidgetletDAO extends FSDAO {
	private static final UserWidgetletDAO SC = new UserWidgetletDAO();
    static Class userWidgetletClass;
	
	public static UserWidgetletDAO getInstance() {
		return SC;
	}
	
	private UserWidgetletDAO() {		
	}

	public void save(UserWidgetlet uw) throws Exception {
		createSession().save(uw);
	}

	public boolean delete(UserWidgetlet uw) throws Exception {
		if (uw == null) {
			return false;
		}
		return deleteByID(uw.getId());
	}

	/**
	 * Negative ids return false; the delete runs in its own transaction, rolled back and rethrown
	 * on failure.
	 */
	public boolean deleteByID(long id) throws Exception {
		if (id < 0) {
			return false;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			boolean result = session.deleteByPrimaryKey((userWidgetletClass == null ? userWidgetletClass = loadClass("com.fr.fs.base.entity.UserWidgetlet") : userWidgetletClass), id);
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
	 * Returns null for a negative userID; otherwise every record whose userId property equals the
	 * boxed id, in the order the session lists them.
	 */
	public List findByUserID(long userID) throws Exception {
		if (userID < 0) {
			return null;
		}
		return createSession().listByFieldValue((userWidgetletClass == null ? userWidgetletClass = loadClass("com.fr.fs.base.entity.UserWidgetlet") : userWidgetletClass), "userId", new Long(userID));
	}
	
	/**
	 * Negative id or type returns false without touching storage; letID is not range-checked, so
	 * any value, negative included, is written with type in one update.
	 */
	public boolean updateInfo(long id, int type, long letID) throws Exception {
		if (id < 0 || type < 0) {
			return false;
		}
		Map infoMap = new HashMap();
		infoMap.put("type", new Integer(type));
		infoMap.put("letId", new Long(letID));
		return createSession().update((userWidgetletClass == null ? userWidgetletClass = loadClass("com.fr.fs.base.entity.UserWidgetlet") : userWidgetletClass), id, infoMap);
	}
    
    static Class loadClass(String c) {
		try {
			return Class.forName(c);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
