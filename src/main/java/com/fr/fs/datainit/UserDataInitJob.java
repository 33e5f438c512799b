/*
 * Seeds a super role and a first user in one DAO transaction, then links them through the role's
 * user relation. Seeding is skipped when a role exists under either of two accepted role names.
 * The job is a singleton from getInstance, and the SRole class used for lookups is loaded by name
 * and cached.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.SRole;
import com.fr.fs.base.entity.User;

public class UserDataInitJob implements DataInitJob {
	private static UserDataInitJob SC = new UserDataInitJob();
	
	
	private UserDataInitJob() {}
	
	
	public static UserDataInitJob getInstance() {
		return SC;
	}


	public String errorInfo() {
		return "Add Super Manager Failed!";
	}


	public void initData(DAOSession session, boolean resetUserInfo)
			throws Exception {
		try {
			session.beginTransaction();
			if (session.listByFieldValue(UserDataInitJob.getSRoleClass(), "rolename", "SUPERROLE").size() > 0) {
				session.commit();
				return;
			}
			// The second name is checked the same way, and a match on either name commits with no
			// changes.
			if (session.listByFieldValue(UserDataInitJob.getSRoleClass(), "rolename", "超级管理员").size() > 0) {
				session.commit();
				return;
			}
			SRole role = new SRole("SUPERROLE", "I'm a super man!");
			session.save(role);
			User user = new User("system", "123456", "SUPER MAN");
			session.save(user);

			// Adds the saved user to the user relation set of the role identified by role.getId(),
			// within the same session and transaction.
			new DAOHashSet(session, EntityDAOConstants.SROLE.RELATION_USER,
					UserDataInitJob.getSRoleClass(), new Long(role.getId())).add(user);
			
			session.commit();
		} catch (Exception e) {
			try {
				session.rollback();
			} catch (Exception e1) {
				FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
			}
			throw e;
		} finally {
			session.closeTransaction();
		}
	}


	static Class sRoleClass;

	static Class loadClass(String className) {  try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class getSRoleClass() {
  		return sRoleClass == null ? (sRoleClass=loadClass("com.fr.fs.base.entity.SRole")): sRoleClass;

	}
}
