/*
 * Lazily builds one shared embedded HSQLDB connection named "finedb" with cached tables and scaled
 * cache settings. The synchronized getter creates it on first call and returns the same instance
 * afterwards.
 */
package com.fr.web.core.db;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.DBCPConnectionPoolAttr;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供默认FR资源内置的HsqlDB嵌入式数据库.
 */
public class FineDB {
	private static JDBCDatabaseConnection db = null;
	
	public synchronized static JDBCDatabaseConnection getDB(){
		if (db == null) {
			Map<String,Object> properties = new HashMap<String,Object>();
			properties.put("hsqldb.cache_size_scale", new Integer(8));
			properties.put("hsqldb.cache_scale", new Integer(8));
			properties.put("hsqldb.cache_file_scale", new Integer(8));
			properties.put("hsqldb.default_table_type", "cached");
			//关闭hsqldb的日志功能
			properties.put("hsqldb.applog", new Integer(0));
			
			// The pool opens 10 connections initially, keeps 10 to 30 idle, and allows up to 100
			// active, with a wait limit of 5000.
			DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
	    	attr.setInitialSize(10);
	    	attr.setMaxActive(100);
	    	attr.setMaxIdle(30);
	    	attr.setMinIdle(10);
	    	attr.setMaxWait(5000);
			
			db = DBUtils.getEmbeddedDB("finedb", properties, 2, attr);
		}
		return db;
	}
}
