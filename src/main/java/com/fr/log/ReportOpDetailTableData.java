/*
 * Lists tname, logtime, ip, type, userrole and username from fr_exerecord, fr_exprecord and
 * fr_ptrecord, combined with union all and limited to the START_TIME to END_TIME window. Day
 * trimming is turned off, so both bounds keep their time of day.
 */
package com.fr.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 所有类型日志详细情况封装
 */
public class ReportOpDetailTableData extends LogRecordDBTableData {

    protected Parameter[] getDefineParameters() {
        //根据SQL语句获得生成本实例所需的Parameter.
        return new Parameter[]{
                        new Parameter("START_TIME",new Date()),
                        new Parameter("END_TIME", new Date()),
              };
    }

    /**
     * 定义SQL语句.
     */
    protected String getQuery(){
        StringBuffer sb = new StringBuffer();
        
        // union all keeps duplicate rows across tables, and every part must select the same column
        // list, which getSingleQuery provides, including any override in a subclass.
        sb.append(getSingleQuery("fr_exerecord")).append(" union all ");
        sb.append(getSingleQuery("fr_exprecord")).append(" union all ");
        sb.append(getSingleQuery("fr_ptrecord"));
        
        return sb.toString();
    }

    protected boolean onlyDay() {
        return false;
    }

    /**
     * Subclasses override this to change what each of the three tables contributes to the union.
     */
    protected String getSingleQuery(String tableName) {
        StringBuffer sb = new StringBuffer();
        sb.append("select ").append(NTRecord.TNAME_COLUMNNAME).append(", ");
        sb.append(NTRecord.LOGTIME_COLUMNNAME).append(", ");
        sb.append(NTRecord.IP_COLUMNNAME).append(", ");
        sb.append(NTRecord.TYPE_COLUMNNAME).append(", ");
        sb.append(NTRecord.USERROLE_COLUMNNAME).append(", ");
        sb.append(NTRecord.USERNAME_COLUMNNAME).append(" ");
        sb.append("from ").append(tableName).append(" where ");
        sb.append(NTRecord.LOGTIME_COLUMNNAME).append(" >= \'${START_TIME}\' and ");
        sb.append(NTRecord.LOGTIME_COLUMNNAME).append(" < \'${END_TIME}\' ");
       
        return sb.toString();
    }

}
