/*
 * Supplies the DAO layer with the platform database connection and with the single table mapping
 * for Excel submit tasks.
 */
package com.fr.web.core.excel;

import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

public class ExcelSubmitJDBCProperties implements JdbcDaoProperties {

	/**
	 * 使用平台数据库连接.
	 */
	public JDBCDatabaseConnection createDataBaseConnection() {
		return PlatformDB.getDB();
	}

	/**
	 * @return Excel提交任务的表映射
	 */
	public ObjectTableMapper[] getAllObjTableMappers() {
		return new ObjectTableMapper[] { ExcelSubmitTask.TABLE_MAPPER };
	}
}
