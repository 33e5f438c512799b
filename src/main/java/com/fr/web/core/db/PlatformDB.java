/*
 * Returns the configured platform connection, falling back to the embedded FineDB when none is
 * configured; the result is cached after the first call.
 */
package com.fr.web.core.db;

import com.fr.base.file.ConfigManager;
import com.fr.data.impl.JDBCDatabaseConnection;

/**
 * 提供平台数据库连接，未配置时使用内置的FineDB.
 */
public class PlatformDB {
	private static JDBCDatabaseConnection db = null;
	
	public synchronized static JDBCDatabaseConnection getDB(){
		if (db == null) {
			db = ConfigManager.getInstance().getPlatformConnection();
			if(db==null){
				db = FineDB.getDB();
			}
		}
		return db;
	}
}
