/*
 * Wraps one scalar procedure output, which StoreProcedureDataModel turns into a one-row,
 * one-column table.
 */
package com.fr.data.impl.storeproc;

/**
 * 类似存储过程返回值的ProcedureData类型，类似 {?=aaa}这种形式
 *
 */
public class BasicProcedureData extends ProcedureData {
	public BasicProcedureData(StoreProcedure sp) {
		setStoreProcedure(sp);
	}
}
