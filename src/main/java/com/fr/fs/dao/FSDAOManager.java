/*
 * Lazily builds one JDBC DAOManager that all DAOs share, and hands out sessions from it. On first
 * use it checks the tables and creates the schedule tables over a platform database connection,
 * which the finally block closes.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.properties.FsJdbcDaoProperties;
import com.fr.fs.web.service.ScheduleService;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;

/**
 * 实现DAOManager.
 */

public class FSDAOManager {
    private static DAOManager manager = null;

    public static DAOSession createSession() {
        return getJDBCDAOManager().startSession();
    }

    public static synchronized DAOManager getJDBCDAOManager() {
        // Because the method is synchronized, only one thread builds the manager. If table setup
        // throws, the error is logged and the manager is still kept and returned.
        if (manager == null) {
            manager = DAOManagerFactory.createJDBCDAOManager(new FsJdbcDaoProperties());
            try {
                manager.checkTables();
                Connection connection = PlatformDB.getDB().createConnection();
                try {
                    ScheduleService.createScheduleTables(connection);
                } finally {
                    DBUtils.closeConnection(connection);
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        return manager;
    }

}
