package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.schedule.dao.ScheduleDAOProperties;
import org.quartz.Scheduler;

/**
 * What the scheduled tasks share: the Quartz scheduler that runs them (none until the schedule
 * server is started) and the DAO over the platform database that keeps the tasks, their outputs
 * and triggers.
 */
public class ScheduleContext {

    /**
     * Null until setScheduler is called; getScheduler hands out whatever is set, null included.
     */
    private static Scheduler scheduler = null;

    /**
     * Built on first use, its tables checked once.
     */
    private static DAOManager manager = null;

    private ScheduleContext() {
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static void setScheduler(Scheduler scheduler) {
        ScheduleContext.scheduler = scheduler;
    }

    /**
     * A new session of the schedule DAO.
     */
    public static DAOSession createDAOSession() {
        // Each call starts a new session.
        return getDAOManager().startSession();
    }

    /**
     * The manager of the schedule tables; a failed table check is logged and the manager kept.
     */
    private static synchronized DAOManager getDAOManager() {
        // Synchronized, so concurrent first calls build a single manager and check the tables
        // once.
        if (manager == null) {
            manager = DAOManagerFactory.createJDBCDAOManager(new ScheduleDAOProperties());
            try {
                // Since the manager is already set, a failed check is never retried, and sessions
                // run against the tables as they are.
                manager.checkTables();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return manager;
    }
}
