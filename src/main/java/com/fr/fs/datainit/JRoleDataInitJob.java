/*
 * Seeds the default department and post used by JRoleControl in one DAO transaction. It skips the
 * work when a department with the all-departments name already exists. The job is a singleton
 * reached through getInstance, and the Department class for the lookup is loaded by name and
 * cached.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.JRoleControl;

public class JRoleDataInitJob implements DataInitJob {
	private static JRoleDataInitJob SC = new JRoleDataInitJob();
	
	
	private JRoleDataInitJob() {}
	
	
	public static JRoleDataInitJob getInstance() {
		return SC;
	}


	public String errorInfo() {
		return "Default JRole data inited failed!";
	}


	public void initData(DAOSession session, boolean resetCurrentData)
			throws Exception {
		try {
			session.beginTransaction();
			// A match means seeding already ran, so the transaction is committed empty and nothing
			// is added twice.
			if (session.listByFieldValue(JRoleDataInitJob.getDepartmentClass(), "name", JRoleControl.DEPARTMENT_ALL_NAME).size() > 0) {
				session.commit();
				return;
			}
			session.save(new Department(JRoleControl.DEPARTMENT_ALL_NAME, "", -2L));
			session.save(new Post(JRoleControl.POST_ALL_NAME, ""));
			session.commit();
		} catch (Exception e) {
			try {
				session.rollback();
			} catch (Exception e1) {
				FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
			}
			// A failed rollback is logged with the original exception, which is always rethrown.
			// The finally block then closes the transaction on every path.
			throw e;
		} finally {
			session.closeTransaction();
		}
	}


	static Class departmentClass;

	static Class loadClass(String className) { try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class getDepartmentClass() {
		return departmentClass == null ? (departmentClass=loadClass("com.fr.fs.base.entity.Department")): departmentClass;

	}
}
