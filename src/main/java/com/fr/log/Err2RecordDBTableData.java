/*
 * Supplies a query listing error records (message, trace, extra info and time) in a time range,
 * newest first, at most LIMIT rows, optionally filtered by one type.
 */
package com.fr.log;

import com.fr.base.Parameter;

import java.util.Date;

public class Err2RecordDBTableData extends LogRecordDBTableData 
{

	/**
	 * 类型id<br>
	 * 开始时间<br>
	 * 结束时间<br>
	 * 查询大小<br>
	 *
	 */
	protected Parameter[] getDefineParameters() 
	{
		// The defaults are type 0, both times set to now and a limit of 1000 rows.
		return new Parameter[]{
			new Parameter("TYPE", new Integer(0)),
			new Parameter("START_TIME", new Date()),
			new Parameter("END_TIME", new Date()),
			new Parameter("LIMIT", new Integer(1000))
		};
	}

	protected String getQuery() {
		StringBuffer sb = new StringBuffer();
		// Uses HSQLDB's "limit 0 n" form; when TYPE is 10 the template expression yields nothing,
		// so all types are listed, otherwise TYPE 3 gives "type = 3 and" before the time range.
		sb.append("select limit 0 ${LIMIT} ")
			.append("msg").append(", ")
			.append("trace").append(", ")
            .append("sinfo").append(", ")
			.append("logtime").append(" ")
			.append("from ").append("fr_errrecord").append(" where ")
			.append(" ${if(TYPE == 10, \"\", \"")
            .append("type").append(" = \" + TYPE + \" and \")}")
            .append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ")			
			.append(" order by ").append("logtime")
			.append(" desc ;");
		return sb.toString();
	}

	protected boolean onlyDay() {
		return false;
	}

}
