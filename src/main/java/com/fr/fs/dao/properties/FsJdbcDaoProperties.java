/*
 * Supplies the JDBC DAO layer with its database connection, taken from PlatformDB, and with the
 * fixed list of object-to-table mappers it manages. The list covers users, roles, posts, modules,
 * departments, platform entries, privileges, widgets, favorites, notices and schedule tasks.
 */
package com.fr.fs.dao.properties;

import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.FolderEntry;
import com.fr.web.platform.entry.ReportletEntry;
import com.fr.web.platform.entry.URLEntry;

public class FsJdbcDaoProperties implements JdbcDaoProperties {
	
	/**
	 * Built once when the class loads. The schedule task mapper is the one returned by
	 * applyNoCheckTableObjectCase(), not ScheduleTask.OBJECT_MAPPER itself.
	 */
	private static final ObjectTableMapper[] FS_TM  = new ObjectTableMapper[] {
		EntityDAOConstants.USER.TABLE_MAPPER,
		EntityDAOConstants.SROLE.TABLE_MAPPER,
		EntityDAOConstants.POST.TABLE_MAPPER,
		EntityDAOConstants.MODULE.TABLE_MAPPER,
		EntityDAOConstants.DEPARTMENT.TABLE_MAPPER,
		EntityDAOConstants.JROLE.TABLE_MAPPER,
		FolderEntry.TABLE_MAPPER,
		ReportletEntry.TABLE_MAPPER,
		FileEntry.TABLE_MAPPER,
		URLEntry.TABLE_MAPPER,
		AnalysisEntry.TABLE_MAPPER,
		EntityDAOConstants.JROLEENTRYPRIVILEGE.TABLE_MAPPER,
		EntityDAOConstants.SROLEENTRYPRIVILEGE.TABLE_MAPPER,
		EntityDAOConstants.CHARTLET.TABLE_MAPPER,
		EntityDAOConstants.USERWIDGETLET.TABLE_MAPPER,
		EntityDAOConstants.FAVORITENODE.TABLE_MAPPER,
		EntityDAOConstants.NOTICE.TABLE_MAPPER,
		ScheduleTask.OBJECT_MAPPER.applyNoCheckTableObjectCase()
	};
	

	@Override
	public JDBCDatabaseConnection createDataBaseConnection() {
		return PlatformDB.getDB();
	}

	@Override
	public ObjectTableMapper[] getAllObjTableMappers() {
		// Hands out the same static array on every call, so an element a caller replaces is
		// changed for every later caller.
		return FS_TM;
	}

}
