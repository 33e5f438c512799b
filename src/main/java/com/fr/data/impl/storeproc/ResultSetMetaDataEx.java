/*
 * Copies a JDBC ResultSetMetaData's column count and names into plain fields, so they can still be
 * read after the statement and connection are released.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.FRContext;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 对 ResultSetMetaData进行自己的封装。
 */
public class ResultSetMetaDataEx {
	
	private int    columnCount;//打包的ResultSetMetaData类的列数
	private String[]  columnName;
	public ResultSetMetaDataEx(ResultSetMetaData rsmd) {
		try{
		setColumnCount(rsmd.getColumnCount());
		setColumnName(new String[getColumnCount()]);
			for(int i = 0;i < getColumnCount();i++) {
				// JDBC column positions start at 1, so array slot i holds column i+1.
				getColumnName()[i] = rsmd.getColumnName(i+1);
			}
		}catch(SQLException e) {
			// The error is only logged: count stays 0 and names stay null if getColumnCount
			// failed, or the array keeps null slots if a name lookup failed.
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	
	private void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}
	public int getColumnCount() {
		return columnCount;
	}
	private void setColumnName(String[] s) {
		this.columnName = s;
	}
	public String[] getColumnName() {
		return columnName;
	}
}
