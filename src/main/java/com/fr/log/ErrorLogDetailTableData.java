/*
 * Supplies a query listing error records (module name, time, message and trace) in a time range,
 * newest first, for filling the log table.
 */
package com.fr.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 日志控件中, 待填充日志表格TableData
 *
 */
public class ErrorLogDetailTableData extends LogRecordDBTableData {
	
	/**
     * 开始时间<br>
     * 结束时间<br>
	 */
	protected Parameter[] getDefineParameters() {
		return new Parameter[]{
			new Parameter("START_TIME", new Date()),
			new Parameter("END_TIME", new Date())
		};
	}

	/**
	 * The time range includes START_TIME and excludes END_TIME, and the query has no row limit, so
	 * every matching record is returned.
	 */
	protected String getQuery() {
		final StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append("tname").append(", ")
			.append("logtime").append(", ")
			.append("msg").append(", ")
			.append("trace").append(" ");
		sb.append("from ").append("fr_errrecord").append(" where ");
		sb.append("logtime").append(" >= '${START_TIME}'")
        	.append(" and ")
        	.append("logtime").append(" < '${END_TIME}' ");			
		sb.append(" order by ");
        sb.append("logtime")
        	.append(" desc ;");
		return sb.toString();
	}

	
	/**
	 * 不只按天查询
	 * @return
	 *
	 */
	protected boolean onlyDay() {
		return false;
	}	
}
