/*
 * Holds one result-set or cursor output as a table, with column count and names copied from its
 * ResultSetMetaDataEx by StoreProcedureDataModel.
 */
package com.fr.data.impl.storeproc;

/**
 * 类似存储函数返回值类型的Data,类似{?=plsql_sys_ref_cursor(....)}这种形式。
 *
 */
public class CursorProcedureData extends ProcedureData {
	public CursorProcedureData(StoreProcedure sp) {
		setStoreProcedure(sp);
	}
}
