/*
 * Holds one lazily created JDBC DAO manager for Excel submit tasks and hands out new sessions from
 * it.
 */
package com.fr.web.core.excel;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;

public class ExcelSubmitDAOManager {
	private static DAOManager manager = null;

	public static DAOSession createSession() {
		return getJDBCDAOManager().startSession();
	}

	public synchronized static DAOManager getJDBCDAOManager() {
		if (manager == null) {
			manager = DAOManagerFactory.createJDBCDAOManager(new ExcelSubmitJDBCProperties());

			// A failed table check is only logged; the manager is still cached, so the check is
			// not retried on later calls.
			try {
				//检查表是否有变化		
				manager.checkTables();
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}

		}
		return manager;
	}
}
