package com.fr.log;

import com.fr.base.Parameter;

import java.util.Date;

public class Exp2RecordDBTableData extends LogRecordDBTableData 
{
    /**
     * 模块名<br>
     * 类型id<br>
     * 开始时间<br>
     * 结束时间<br>
     */
    protected Parameter[] getDefineParameters() 
    {
        return new Parameter[]{
            new Parameter("TNAME", ""),
            new Parameter("TYPE", new Integer(0)),
            new Parameter("START_TIME", new Date()),
            new Parameter("END_TIME", new Date())
        };
    }

    /**
     * 获得查询
     */
    protected String getQuery() {
        /*
         * select param, count(time) as tcount, 
         *   avg(time) as avgtime, max(time) as maxtime, min(time) as mintime
         * from fr_exprecord 
         * where tname = '${TNAME}' and type = ${TYPE} 
         *      and logtime >= '${START_TIME}' 
         *      and logtime < '${END_TIME}' 
         * group by param
         */
        final StringBuffer sb = new StringBuffer();
        sb.append("select ");
        sb.append("param").append(", ");
        // tcount counts only rows with a non-null time. Rows without a time are left out of the
        // count as well as of avg, max and min.
        sb.append("count(").append("time").append(") as tcount ")
            .append(", avg(").append("time").append(") as avgtime ")
            .append(", max(").append("time").append(") as maxtime ")
            .append(", min(").append("time").append(") as mintime ");
        sb.append("from ").append("fr_exprecord").append(" where ");
        // TNAME goes in as a quoted literal and TYPE as an unquoted number.
        sb.append("tname").append(" = '${TNAME}' and ");	
        sb.append("type").append(" = ${TYPE} and ");	
        sb.append("logtime").append(" >= '${START_TIME}'")
            .append(" and ")
            .append("logtime").append(" < '${END_TIME}' ");           
        sb.append(" group by ");
        // Gives one row per distinct param for the given module and type.
        sb.append("param");
        return sb.toString();
    }
}
