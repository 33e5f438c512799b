/*
 * Serves the schedule module's web actions and brings up the Quartz scheduler for the platform.
 * process() first requires the report-manager module privilege, then routes an "fr_schedule..."
 * action, checking entry privilege on the task's group before EntryManager reads or changes tasks.
 * initScheduleServer opens a platform database connection, creates the Quartz and schedule tables,
 * then builds a StdSchedulerFactory from a config file or from properties pointing at that same
 * database. It stores the scheduler in ScheduleContext, starts it now, later or not at all, and
 * publishes the factory in the servlet context.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.EntryOperator;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.exception.CreateConnectionException;
import com.fr.schedule.task.ScheduleTask;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.WebUtils;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.platform.entry.EntryManager;
import com.fr.web.platform.tables.QuartzTables;
import com.fr.web.platform.tables.ScheduleTables;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This service processes schedule tasks.
 *
 */
public class ScheduleService extends NoSessionIDService {

    /**
     * Created eagerly; with the private constructor, getInstance() is the only way to reach an
     * instance.
     */
    private static ScheduleService SCHEDULE_SERVICE = new ScheduleService();

    /**
     * The key that a factory instance will be stored at in the servlet context attributes.
     */
    public static final String FACTORY_KEY = "com.fr.schedule.StdSchedulerFactory.KEY";

    /**
     * Taken from the "shutdown-on-unload" init parameter; true by default.
     */
    private boolean performShutdown = true;

    private ScheduleService() {
    }

    public static ScheduleService getInstance() {
        return SCHEDULE_SERVICE;
    }

    /**
     * Accepts the bare "fr_schedule" and anything prefixed "fr_schedule_", so
     * "fr_schedule_gettask" matches but "fr_schedulex" does not; data must not be null because
     * equals is called on it.
     */
    public boolean accept(String data) {
        return data.equals("fr_schedule") || data.startsWith("fr_schedule_");
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String action) throws Exception {
        // An empty action returns before the privilege check and before any writer is created, so
        // nothing is written.
        if (com.fr.base.StringUtils.isEmpty(action)) {
            return;
        }
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.hasReportManagerModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }
        // Created for every non-empty action and closed at the end, so actions that print nothing,
        // or unknown "fr_schedule_" actions, still get an empty response.
        PrintWriter out = WebUtils.createPrintWriter(res);

        // Not part of the else-if chain below; "fr_schedule" matches none of those branches, so it
        // only renders the page.
        if ("fr_schedule".equals(action)) {
            WebUtils.dealWithTemplate("com/fr/web/platform/html/frplatform_schedule.html", res);
        }

        if ("fr_schedule_gettask".equals(action)) {
            // A missing or non-numeric reportId throws NumberFormatException out of process.
            long groupID = Long.parseLong(req.getParameter("reportId"));
            if (!UserControl.hasEntryPrivilege(userID, 2, groupID)) {
                throw new NoPrivilegeException();
            }
            out.print(EntryManager.getTasks(groupID).toString());
        } else if ("fr_schedule_aoutask".equals(action)) {
            String jsonStr = WebUtils.getHTTPRequestParameter(req, "taskJason");
            JSONObject taskJson = new JSONObject(jsonStr);
            // The group comes from the submitted JSON, so the check covers the group the task will
            // be saved under.
            long groupID = Long.parseLong(taskJson.getString("groupId"));
            if (!UserControl.hasEntryPrivilege(userID, 2, groupID)) {
                throw new NoPrivilegeException();
            }
            EntryManager.addOrUpdateTask(taskJson, groupID);
        } else if ("fr_schedule_deltasks".equals(action)) {
            // Every id is checked before anything is deleted, so one forbidden id aborts the whole
            // request; for "3,7" tasks 3 and 7 are both checked, then the raw string goes to
            // delTasks.
            String[] ids = req.getParameter("taskIds").split(",");
            for (int i = 0; i < ids.length; i++) {
                checkTaskPrivilege(userID, Long.parseLong(ids[i]));
            }
            EntryManager.delTasks(req.getParameter("taskIds"));
        } else if ("fr_schedule_statejob".equals(action)) {
            // The task's group privilege is checked before its job state is read.
            checkTaskPrivilege(userID, Long.parseLong(req.getParameter("taskId")));
            out.print(EntryManager.stateJob(Long.parseLong(req.getParameter("taskId"))));
        } else if ("fr_schedule_setschedulefile".equals(action)) {
            out.print(EntryOperator.setScheduledFileEntry(WebUtils.getHTTPRequestParameter(req, "setScheduleFileName")).toString());
        }


        out.flush();
        out.close();
    }


    // A task is the user's to change only with the privilege on its report entry (its group).
    private static void checkTaskPrivilege(long userID, long taskID) throws Exception {
        // The task is loaded only to learn its group id, which carries the privilege.
        ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskID);
        if (!UserControl.hasEntryPrivilege(userID, 2, task.getGroupId())) {
            throw new NoPrivilegeException();
        }
    }

    public static void dealDatasource(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // Writes the same fixed text for every request.
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.write("nullSchDS");

        out.flush();
        out.close();
    }


    /**
     * Creates the schedule tables and builds and starts the scheduler.
     *
     */
    public synchronized void initScheduleServer(ServletContext sc) throws Exception {
        // Without schedule support in the license the method returns before touching the database;
        // together with synchronized, the null check makes calls after a scheduler is set do
        // nothing.
        if (!LicenseManager.SCHEDULE.isSupported()) {
            return;
        }
        if (ScheduleContext.getScheduler() != null) {
            return;
        }

        JDBCDatabaseConnection db = PlatformDB.getDB();
        Connection c = null;
        try {
            // Any failure opening the connection is rethrown as CreateConnectionException, which
            // leaves the method.
            c = db.createConnection();
        } catch (Exception ex) {
            throw new CreateConnectionException("Connection create Error!");
        }
        // Taken from the live connection before it is closed, because the Quartz delegate class
        // below depends on it.
        Dialect dialect = DialectFactory.generateDialect(c);
        // Tables are created on this connection before the scheduler is built.
        createScheduleTables(c);

        try {
            // A failed close is only logged; setup continues.
            c.close();
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // Any failure from here on is logged and swallowed, so the method returns normally; if
        // getScheduler fails, ScheduleContext keeps no scheduler.
        try {
            // Build the scheduler factory from the config file or from the platform database
            String configFile = sc.getInitParameter("config-file");
            // Should the Scheduler being shutdown when the Servlet is undeployed?
            String shutdownPref = sc.getInitParameter("shutdown-on-unload");
            if (shutdownPref != null) {
                // Boolean.valueOf is true only for "true" in any case; any other value turns
                // shutdown off.
                performShutdown = Boolean.valueOf(shutdownPref);
            }
            StdSchedulerFactory factory;
            if (configFile != null) {
                factory = new StdSchedulerFactory(configFile);
            } else {
                Properties p = new Properties();
                initProperties(p);
                // The job store's data source reuses the platform database's URL, driver and
                // credentials, so Quartz keeps its data in the same database whose tables were
                // just created.
                p.put("org.quartz.dataSource.myDS.URL", db.getURL());
                p.put("org.quartz.dataSource.myDS.driver", db.getDriver());
                p.put("org.quartz.dataSource.myDS.user", db.getUser());
                p.put("org.quartz.dataSource.myDS.password", db.getPassword());
                p.put("org.quartz.jobStore.driverDelegateClass", dialect.quartzDelegateClass());
                factory = new StdSchedulerFactory(p);
            }

            ScheduleContext.setScheduler(factory.getScheduler());

            // Should the Scheduler being started when the Servlet is started?
            String startOnLoad = sc.getInitParameter("start-scheduler-on-load");

            // Should the Scheduler being started after an optional wait period?
            int startDelay = 0;
            String startDelaySeconds = sc.getInitParameter("start-delay-seconds");
            try {
                // A blank or missing value keeps 0; "30" gives a 30-second delay; "abc" fails to
                // parse and falls back to 5; "-3" parses and, being at most 0, starts immediately.
                if ((startDelaySeconds != null) && (startDelaySeconds.trim().length() > 0)) {
                    startDelay = Integer.parseInt(startDelaySeconds);
                }
            } catch (Exception e) {
                FRContext.getLogger().error("Cannot parse value of 'start-delay-seconds' to an integer: " + startDelaySeconds + ", defaulting to 5 seconds.");
                startDelay = 5;
            }

            // Start the scheduler (if not in stand-by mode).
            if ((startOnLoad == null) || (Boolean.valueOf(startOnLoad).booleanValue())) {
                // Reached when the parameter is absent or "true" in any case; any other value
                // leaves the scheduler in stand-by.
                if (startDelay <= 0) {
                    // Start now
                    ScheduleContext.getScheduler().start();
                    FRContext.getLogger().infoWithServerLevel("Scheduler has been started...");
                } else {
                    // Start delayed
                    ScheduleContext.getScheduler().startDelayed(startDelay);
                    FRContext.getLogger().infoWithServerLevel("Scheduler will start in " + startDelay + " seconds.");
                }
            } else {
                FRContext.getLogger().infoWithServerLevel("Scheduler has not been started. Use scheduler.start()");
            }

            // Lets the deployment choose the attribute name; otherwise FACTORY_KEY is used.
            String factoryKey = sc.getInitParameter("servlet-context-factory-key");
            if (factoryKey == null) {
                factoryKey = FACTORY_KEY;
            }
            FRContext.getLogger().infoWithServerLevel("Storing the FineReport Scheduler Factory in the servlet context at key: " + factoryKey);
            sc.setAttribute(factoryKey, factory);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    private static void releaseSchedule() {
        // If shutdown throws, the method returns early and the scheduler stays set in
        // ScheduleContext.
        if (ScheduleContext.getScheduler() != null) {
            try {
                ScheduleContext.getScheduler().shutdown();
            } catch (SchedulerException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return;
            }
            ScheduleContext.setScheduler(null);
            FRContext.getLogger().error("FineReport Scheduler has been shutdown successfully!");
        }
    }

    /**
     * Quartz tables first, then schedule tables, both on the caller's connection, which is left
     * open.
     */
    public static void createScheduleTables(Connection c) {
        QuartzTables quartzTable = new QuartzTables();
        ScheduleTables scheduleTable = new ScheduleTables();
        quartzTable.generatorModuleTables(c);
        scheduleTable.generatorModuleTables(c);
    }

    /**
     * Removes the same two table sets, in the same order as createScheduleTables.
     */
    private void removeScheduleTables(Connection c) {
        QuartzTables quartzTable = new QuartzTables();
        ScheduleTables scheduleTable = new ScheduleTables();
        quartzTable.removeModuleTables(c);
        scheduleTable.removeModuleTables(c);
    }

    /**
     * Fixed settings for the non-clustered JDBC job store; the data source name "myDS" must match
     * the "org.quartz.dataSource.myDS.*" keys that initScheduleServer adds after this call.
     */
    private void initProperties(Properties p) {
        p.put("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
        p.put("org.quartz.jobStore.dataSource", "myDS");
        p.put("org.quartz.dataSource.myDS.maxConnections", "5");
        p.put("org.quartz.jobStore.isClustered", new Boolean(false));
        p.put("org.quartz.jobStore.tablePrefix", "QRTZ_");
        p.put("org.quartz.jobStore.useProperties", new Boolean(false));
        p.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        p.put("org.quartz.threadPool.threadCount", "10");
        // no check for a newer Quartz over the network
        p.put("org.quartz.scheduler.skipUpdateCheck", "true");
    }
}
