/*
 * Reuses the parent's three-table union, but each part selects only logtime, with no parameters
 * and no time filter.
 */
package com.fr.log;

import com.fr.base.Parameter;

/**
 * 所有类型日志的记录时间封装
 */
public class ReportOpTimeMapTableData extends ReportOpDetailTableData {

    protected Parameter[] getDefineParameters() {
        //根据SQL语句获得生成本实例所需的Parameter.
        return new Parameter[]{};
    }

    protected String getSingleQuery(String tableName) {
        StringBuffer sb = new StringBuffer();
        sb.append("select ").append(NTRecord.LOGTIME_COLUMNNAME).append(" ");
        sb.append("from ").append(tableName);
       
        return sb.toString();
    }

}
