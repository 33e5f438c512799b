/*
 * Supplies a query counting error records per type within a time range, for the error statistics
 * control.
 */
package com.fr.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 错误记录统计控件
 *
 */
public class ErrRecordDBTableData extends LogRecordDBTableData {
	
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
	 * The range is half-open, logtime from START_TIME up to but not including END_TIME; a type
	 * with no rows in the range produces no output row.
	 */
	protected String getQuery() {
		final StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append("type").append(", ");
		sb.append("count(")
			.append("logtime")
			.append(") as tcount ");
		sb.append("from ").append("fr_errrecord").append(" where ");
		sb.append("logtime").append(" >= '${START_TIME}'")
        	.append(" and ")
        	.append("logtime").append(" < '${END_TIME}' ");			
		sb.append(" group by ");
		sb.append("type");
		return sb.toString();
	}

}
