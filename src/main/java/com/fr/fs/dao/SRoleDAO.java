/*
 * Data access for SRole records through one shared instance: save, load, rename, list and delete
 * roles, and read or change the users linked to a role through the SROLE user relation. The SRole
 * class is loaded by name once and cached in sRoleClass for all later calls. Multi-step writes run
 * in one transaction, committing on success and on any exception rolling back and rethrowing, with
 * the session closed in every case.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.SRole;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SRoleDAO extends RoleDAO {
	/**
	 * Passed as the SRole property name both when renaming in updateRoleName and when matching in
	 * findByRoleName.
	 */
	public static final String FIELD_ROLENAME = "rolename";
	
	private static final SRoleDAO SC = new SRoleDAO();
    /**
     * Filled by the first call that needs each class, then reused; null means not loaded yet.
     */
    static Class sRoleClass, sRoleEntryPrivilegeClass;
	
	public static SRoleDAO getInstance() {
		return SC;
	}
	
	private SRoleDAO() {
		
	}

	public void save(SRole role) throws Exception {
		createSession().save(role);
	}

	public boolean delete(SRole role) throws Exception {
		if (role == null) {
			return false;
		}
		return deleteByID(role.getId());
	}

	/**
	 * Negative ids return false before any session opens; id 0 still reaches the delete.
	 */
	public boolean deleteByID(long id) throws Exception {
		if (id < 0) {
			return false;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			boolean result = session.deleteByPrimaryKey((sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass), id);
			session.commit();
			return result;
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	public SRole findByID(long id) throws Exception {
		return (SRole) createSession().load((sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass), id);
	}

	public boolean updateRoleName(long id, String roleName) throws Exception {
		if (id < 0) {
			return false;
		}
		Map infoMap = new HashMap();
		infoMap.put(FIELD_ROLENAME, roleName);
		return createSession().update((sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass), id, infoMap);
	}
	
	public List findAll() throws Exception {
		return createSession().list((sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass));
	}

	/**
	 * Returns the first match in list order, or null when no role has that name.
	 */
	public SRole findByRoleName(String roleName) throws Exception {
		List list = createSession().listByFieldValue((sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass), FIELD_ROLENAME, roleName);
		if (list.size() > 0) {
			return (SRole) list.get(0);
		}
		return null;
	}
	
	/**
	 * Returns null for a negative id; otherwise the role's user relation as a Set, with isRead
	 * passed through to toSet.
	 */
	public Set getUserSet(long id, boolean isRead) throws Exception {
		if (id < 0) {
			return null;
		}
		return new DAOHashSet(createSession(), EntityDAOConstants.SROLE.RELATION_USER, (sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass), new Long(id)).toSet(isRead);
	}
	
	public void addUsers(long id, Set userSet) throws Exception {
		addOrRemoveUsers(id, userSet, true);
	}
	
	public void removeUsers(long id, Set userSet) throws Exception {
		addOrRemoveUsers(id, userSet, false);
	}
	
	/**
	 * Replaces the role's whole membership: the relation set is cleared and then refilled from
	 * userSet, so a null or empty userSet leaves the role with no users; both steps share one
	 * transaction.
	 */
	public void updateUsers(long id, Set userSet) throws Exception {
		if (id < 0) {
			return;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			SRole role = (SRole) session.load((sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass), id);
			// A missing role throws RuntimeException, which the catch rolls back and rethrows.
			if (role == null) {
				throw new RuntimeException("The role don't exist!");
			}
			DAOHashSet set = new DAOHashSet(session, EntityDAOConstants.SROLE.RELATION_USER, (sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass), new Long(id));
			set.clear();
			if (userSet != null) {
				Iterator iter = userSet.iterator();
				while (iter.hasNext()) {
					set.add(iter.next());
				}
			}
			session.commit();
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * Shared by addUsers and removeUsers; unlike updateUsers, a null userSet returns without
	 * opening a session, and the per-element add and remove results are ignored.
	 */
	private void addOrRemoveUsers(long id, Set userSet, boolean isAdd) throws Exception {
		if (id < 0 || userSet == null) {
			return;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			SRole role = (SRole) session.load((sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass), id);
			if (role == null) {
				throw new RuntimeException("The role don't exist!");
			}
			DAOHashSet set = new DAOHashSet(session, EntityDAOConstants.SROLE.RELATION_USER, (sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass), new Long(id));
			if (isAdd) {
				Iterator iter = userSet.iterator();
				while (iter.hasNext()) {
					set.add(iter.next());
				}
			} else {
				Iterator iter = userSet.iterator();
				while (iter.hasNext()) {
					set.remove(iter.next());
				}
			}
			session.commit();
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}
    
    /**
     * Protected accessors tying this DAO to SRole's chartlet, entry and module relations and to
     * the cached SRole class.
     */
    protected RelationFCMapper getChartletRelation() {
        return EntityDAOConstants.SROLE.RELATION_CHARTLET;
    }
    
    protected RelationFCMapper getEntryRelation() {
        return EntityDAOConstants.SROLE.RELATION_ENTRY;
    }
    
    protected RelationFCMapper getModuleRelation() {
        return EntityDAOConstants.SROLE.RELATION_MODULE;
    }
    
    protected Class getRoleClass() {
        return (sRoleClass == null ? sRoleClass = loadClass("com.fr.fs.base.entity.SRole") : sRoleClass);
    }
    
    protected Class getRoleEntryPrivilegeClass() {
        return (sRoleEntryPrivilegeClass == null ? sRoleEntryPrivilegeClass = loadClass("com.fr.fs.base.entity.SRoleEntryPrivilege") : sRoleEntryPrivilegeClass);
    }
        
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the inline
     * lazy-load expressions need no throws clause; the message is kept.
     */
    static Class loadClass(String c) {
		try {
			return Class.forName(c);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
