/*
 * Table data that counts fr_ptrecord rows per template name for one log type between START_TIME
 * inclusive and END_TIME exclusive.
 */
package com.fr.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 日志封装表，按报表名统计指定类型的执行次数。
 */
public class PrtRecordDBTableData extends LogRecordDBTableData {


    /**
     * 定义SQL语句.
     */
    protected String getQuery(){
        StringBuffer sb = new StringBuffer();
        // Grouping by tname gives one row per template name, with its row count in tcount.
        sb.append("select ").append(NTRecord.TNAME_COLUMNNAME);
        sb.append(", count(").append(NTRecord.TNAME_COLUMNNAME).append(") as tcount ");
        sb.append("from ").append("fr_ptrecord").append(" where ");
        sb.append(NTRecord.TYPE_COLUMNNAME).append(" = ${TYPE} and ");
        sb.append(NTRecord.LOGTIME_COLUMNNAME).append(" >= \'${START_TIME}\' and ");
        sb.append(NTRecord.LOGTIME_COLUMNNAME).append(" < \'${END_TIME}\' ");
        sb.append(" group by ").append(NTRecord.TNAME_COLUMNNAME);
        return sb.toString();
    }

    /**
     * There is no TNAME parameter, matching a query that covers every template.
     */
    protected Parameter[] getDefineParameters() {
        //根据SQL语句获得生成本实例所需的Parameter.
        return new Parameter[]{
                        new Parameter("TYPE", new Integer(0)),
                        new Parameter("START_TIME",new Date()),
                        new Parameter("END_TIME", new Date()),
              };
    }

}
