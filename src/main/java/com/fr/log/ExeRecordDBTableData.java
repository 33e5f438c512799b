/*
 * Supplies a query summarizing execution records of one type in a time range, one row per module
 * name, with counts and time statistics.
 */
package com.fr.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 组件统计控件
 *
 */
public class ExeRecordDBTableData extends LogRecordDBTableData {
	
	/**
     * 类型id<br>
     * 开始时间<br>
     * 结束时间<br>
	 */
	protected Parameter[] getDefineParameters() {
		return new Parameter[]{
			new Parameter("TYPE", new Integer(0)),
			new Parameter("START_TIME", new Date()),
			new Parameter("END_TIME", new Date())
		};
	}

	/**
	 * count(logtime) counts every row with a time stamp, while count(time) and avg, max and min of
	 * time skip rows where time is null, so allcount can be larger than execount.
	 */
	protected String getQuery() {
		final StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append("tname").append(", ");
        sb.append("count(").append("logtime").append(") as allcount ")
        	.append(", count(").append("time").append(") as execount ")
            .append(", avg(").append("time").append(") as avgtime ")
            .append(", max(").append("time").append(") as maxtime ")
            .append(", min(").append("time").append(") as mintime ");
		sb.append("from ").append("fr_exerecord").append(" where ");
		// TYPE is inserted into the SQL without quotes, so it has to be a number.
		sb.append("type").append(" = ${TYPE} and ");
        sb.append("logtime").append(" >= '${START_TIME}'")
        	.append(" and ")
        	.append("logtime").append(" < '${END_TIME}' ");			
		sb.append(" group by ");
        sb.append("tname");
		return sb.toString();
	}

}
