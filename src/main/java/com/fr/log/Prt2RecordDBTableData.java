/*
 * Table data that counts, for one template name and log type, how many fr_ptrecord rows share each
 * param value between START_TIME inclusive and END_TIME exclusive.
 */
package com.fr.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 日志封装表，按参数统计指定报表和类型的执行次数。
 */
public class Prt2RecordDBTableData extends LogRecordDBTableData {

    /**
     * Defaults are an empty TNAME, TYPE 0 and the current time for both bounds; the base class
     * trims only string time values.
     */
    protected Parameter[] getDefineParameters() {
        //根据SQL语句获得生成本实例所需的Parameter.
        return new Parameter[]{
                        new Parameter("TNAME", ""),
                        new Parameter("TYPE", new Integer(0)),
                        new Parameter("START_TIME",new Date()),
                        new Parameter("END_TIME", new Date()),
              };
    }

    /**
     * 定义SQL语句.
     */
    protected String getQuery(){
        StringBuffer sb = new StringBuffer();
        sb.append("select ").append(NTRecord.PARAM_COLUMNNAME);
        sb.append(", count(").append(NTRecord.PARAM_COLUMNNAME).append(") as tcount ");
        sb.append("from ").append("fr_ptrecord").append(" where ");
        // TNAME and both times are quoted in the SQL, while TYPE is inserted as a bare number.
        sb.append(NTRecord.TNAME_COLUMNNAME).append(" = \'${TNAME}\' and ");
        sb.append(NTRecord.TYPE_COLUMNNAME).append(" = ${TYPE} and ");
        sb.append(NTRecord.LOGTIME_COLUMNNAME).append(" >= \'${START_TIME}\' and ");
        sb.append(NTRecord.LOGTIME_COLUMNNAME).append(" < \'${END_TIME}\' ");
        sb.append(" group by ").append(NTRecord.PARAM_COLUMNNAME);
        return sb.toString();
    }

}
