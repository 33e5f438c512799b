/*
 * Holds the role privilege logic shared by concrete role DAOs, which supply the entry, module and
 * chartlet relation mappers plus the role and privilege classes. Reads wrap a relation in a
 * DAOHashSet keyed by role id and return it as a Set. Updates open a transaction and fail with
 * DAOException if the role row is missing. They apply additions before removals, then commit, or
 * roll back and rethrow on any exception. Duplicate additions are caught per item, so one repeat
 * does not abort the batch.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.base.entity.Chartlet;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.cache.EntryTypeAndID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 角色DAO基类
 */
public abstract class RoleDAO extends FSDAO {

	abstract protected RelationFCMapper getEntryRelation();

	abstract protected RelationFCMapper getModuleRelation();

	abstract protected RelationFCMapper getChartletRelation();

	abstract protected Class getRoleClass();

	abstract protected Class getRoleEntryPrivilegeClass();

	public Set getEntryPrivileges(long roleID) throws Exception {
		return getPrivileges(roleID, getEntryRelation());
	}

	public Set getModulePrivileges(long roleID) throws Exception {
		return getPrivileges(roleID, getModuleRelation());
	}

	public Set getChartletPrivileges(long roleID) throws Exception {
		return getPrivileges(roleID, getChartletRelation());
	}

	/**
	 * A negative role id gives null rather than an empty set; otherwise a fresh session reads the
	 * relation for that id.
	 */
	private Set getPrivileges(long roleID, RelationFCMapper mapper) throws Exception {
		if (roleID < 0) {
			return null;
		}
		DAOSession session = createSession();
		return new DAOHashSet(session, mapper, getRoleClass(), new Long(roleID)).toSet();
	}

	public void updateEntryPrivileges(long roleID, List addedEntries, List removedEntries) throws Exception {
		if (roleID < 0) {
			return;
		}

		DAOSession session = null;

		try {
			session = createSession();
			session.beginTransaction();

			//首先检查角色是否存在
			Object jroleObj = session.load(getRoleClass(), roleID);
			// An unknown role id throws here, and the catch below rolls back before rethrowing.
			if (jroleObj == null)
				throw new DAOException("The Role is not existed!");

			DAOHashSet roleEntityPrivileges = new DAOHashSet(session, getEntryRelation(), getRoleClass(), new Long(roleID));

			//添加
			if (addedEntries != null) {
				int addedNum = addedEntries.size();

				for (int i = 0; i < addedNum; i++) {
					EntryTypeAndID entry = (EntryTypeAndID) addedEntries.get(i);

					// The privilege class comes from the subclass and is built through
					// newInstance, so it needs a no-argument constructor. Each item's type and id
					// are copied onto the new instance for this role.
					RoleEntryPrivilege rep = (RoleEntryPrivilege)getRoleEntryPrivilegeClass().newInstance();
					rep.setRoleId(roleID);
					rep.setType(entry.getType());
					rep.setEntryid(entry.getId());

					try {
						// A privilege already present raises UniqueViolationException, which is
						// swallowed so the rest of the list is still added.
						roleEntityPrivileges.add(rep);
					} catch (UniqueViolationException ue) {
						//重复添加，忽略
					}
				}
			}

			//删除
			if (removedEntries != null) {
				int addedNum = removedEntries.size();

				for (int i = 0; i < addedNum; i++) {
					EntryTypeAndID entry = (EntryTypeAndID) removedEntries.get(i);
					// Removal matches on roleId, type and entryid together. Because it runs after
					// the additions, an entry named in both lists has its delete issued last.
					Map roleEntryPrivilegeMap = new HashMap(4);
					roleEntryPrivilegeMap.put("roleId", new Long(roleID));
					roleEntryPrivilegeMap.put("type", new Integer(entry.getType()));
					roleEntryPrivilegeMap.put("entryid", new Long(entry.getId()));
					session.deleteByFields(getRoleEntryPrivilegeClass(), roleEntryPrivilegeMap);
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

	public void updateModulePrivileges(long roleID, List addedIDs, List removeIDs) throws Exception {
		updatePrivileges(roleID, getModuleRelation(), addedIDs, removeIDs, false);
	}
	
	public void updateChartletPrivileges(long roleID, List addedIDs, List removeIDs) throws Exception {
		updatePrivileges(roleID, getChartletRelation(), addedIDs, removeIDs, true);
	}

	/**
	 * isChartlet picks the wrapper: each Long id becomes a Chartlet when true and a Module when
	 * false, and that object is added to or removed from the relation set. A list element that is
	 * not a Long raises ClassCastException, which the catch below rolls back.
	 */
	private void updatePrivileges(long roleID, RelationFCMapper mapper, List addedIDs, List removeIDs ,boolean isChartlet) throws Exception {
		if (roleID < 0) {
			return;
		}

		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();

			//首先检查角色是否存在
			Object jroleObj = session.load(getRoleClass(), roleID);
			if (jroleObj == null)
				throw new DAOException("The Role is not existed!");

			DAOHashSet roleModulePrivileges = new DAOHashSet(session, mapper, getRoleClass(), new Long(roleID));

			//先添加
			if (addedIDs != null) {
				int addedNum = addedIDs.size();
				for (int i = 0; i < addedNum; i++) {
					try {
						if (isChartlet) {
							roleModulePrivileges.add(new Chartlet(((Long) addedIDs.get(i)).longValue()));
						} else {
							roleModulePrivileges.add(new Module(((Long) addedIDs.get(i)).longValue()));
						}
					} catch (UniqueViolationException ue) {
						// Unlike updateEntryPrivileges, duplicates here print a stack trace before
						// the loop continues.
						ue.printStackTrace();
						//重复添加，仅打印异常
					}
				}
			}

			//再删除
			if (removeIDs != null) {
				int addedNum = removeIDs.size();
				for (int i = 0; i < addedNum; i++) {
					if (isChartlet) {
						// Removal goes through the relation set rather than a field delete, so the
						// mapper passed in decides what is removed.
						roleModulePrivileges.remove(new Chartlet(((Long) removeIDs.get(i)).longValue()));
					} else {
						roleModulePrivileges.remove(new Module(((Long) removeIDs.get(i)).longValue()));
					}				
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
}
