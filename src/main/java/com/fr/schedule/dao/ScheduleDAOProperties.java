/*
 * Supplies the JDBC connection and the object-to-table mappings used to persist schedule data. The
 * connection comes from the platform database. The mapper array covers tasks, scheduled outputs,
 * file action lists, the individual output actions, the three trigger kinds and the platform
 * report and file entries. A persisted type missing from this array has no mapping here.
 */
package com.fr.schedule.dao;

import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.trigger.CalendarITrigger;
import com.fr.schedule.trigger.OnceITrigger;
import com.fr.schedule.trigger.SimpleITrigger;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ReportletEntry;

/**
 * The ScheduleDAOProperties is a class intrducing the database properties.
 * <p/>
 */
public class ScheduleDAOProperties implements JdbcDaoProperties {
    /**
     * Schedule tables live in the same database that PlatformDB hands out to the rest of the
     * platform.
     */
    public JDBCDatabaseConnection createDataBaseConnection() {
        return PlatformDB.getDB();
    }

    /**
     * The schedule mappers are returned as they stand. The two platform entry mappers are first
     * passed through applyNoCheckTableObjectCase.
     */
    public ObjectTableMapper[] getAllObjTableMappers() {
        return new ObjectTableMapper[]{
            ScheduleTask.OBJECT_MAPPER,
            ScheduledOutput.OBJECT_MAPPER,
            FileActionList.OBJECT_MAPPER,
            EmailNotification.OBJECT_MAPPER,
            FTPTransmission.OBJECT_MAPPER,
            PrintRWorkbookAction.OBJECT_MAPPER,
            ClassOutputFileAction.OBJECT_MAPPER,
            OnceITrigger.OBJECT_MAPPER,
            SimpleITrigger.OBJECT_MAPPER,
            CalendarITrigger.OBJECT_MAPPER,

            ReportletEntry.TABLE_MAPPER.applyNoCheckTableObjectCase(),
            FileEntry.TABLE_MAPPER.applyNoCheckTableObjectCase()
        };
    }
}
