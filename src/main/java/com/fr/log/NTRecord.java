/*
 * Builds INSERT statements for a log record table named by the implementing class, and provides
 * the column name and SQL type constants that the log table data queries reuse. createInsert fills
 * in the template name and type, the optional parameter text, and the current FRLogManager
 * session's ip, username and user role when present, plus the log time.
 */
package com.fr.log;

import com.fr.base.StringUtils;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * NT记录类，封装日志表记录的插入
 */
public abstract class NTRecord implements Record{

    /**tname**/
    public static final String TNAME_COLUMNNAME = "tname";
    public static final int TNAME_COLUMNTYPE = java.sql.Types.VARCHAR;

    /**type**/
    public static final String TYPE_COLUMNNAME = "type";
    public static final int TYPE_COLUMNTYPE = java.sql.Types.TINYINT;

    /**param**/
    public static final String PARAM_COLUMNNAME = "param";
    public static final int PARAM_COLUMNTYPE = java.sql.Types.VARCHAR;

    /**logtime**/
    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = java.sql.Types.TIMESTAMP;

    /**ip**/
    public static final String IP_COLUMNNAME = "ip";
    public static final int IP_COLUMNTYPE = java.sql.Types.VARCHAR;

    /**username**/
    public static final String USERNAME_COLUMNNAME = "username";
    public static final int USERNAME_COLUMNTYPE = java.sql.Types.VARCHAR;

    /**userrole**/
    public static final String USERROLE_COLUMNNAME = "userrole";
    public static final int USERROLE_COLUMNTYPE = java.sql.Types.VARCHAR;

    /**
     * 生成插入的回话日志
     * @param tname 记录的名字
     * @param type 记录的类型
     * @param param 记录参数
     * @param logtime 记录时间
     * @return
     */
    public Insert createInsert(String tname, short type, String param, Date logtime) {
        // Returns null instead of an insert when the template name is blank or no time is given,
        // so callers must check the result.
        if(StringUtils.isBlank(tname) || (logtime == null)){
            return null;
        }

        LogDuaration session = FRLogManager.getSession();
        // Starts empty so that, with no session, none of the ip, username or userrole columns are
        // added.
        Map sessionParam = new HashMap();
        if(session != null) {
            sessionParam = session.duarationParameters();
        }
        Insert in = new Insert(new Table(getTableName()));

        in.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, tname);
        in.addColumn(TYPE_COLUMNNAME, TYPE_COLUMNTYPE, new Short(type));
        // The param column is omitted entirely when param is null.
        if(param != null) {
            in.addColumn(PARAM_COLUMNNAME, PARAM_COLUMNTYPE, param);
        }

        // A key present with a null value still adds its column, with null as the value.
        if(sessionParam.containsKey("ip")) {
            in.addColumn(IP_COLUMNNAME, IP_COLUMNTYPE, sessionParam.get("ip"));
        }
        if(sessionParam.containsKey("username")) {
            in.addColumn(USERNAME_COLUMNNAME, USERNAME_COLUMNTYPE, sessionParam.get("username"));
        }
        if(sessionParam.containsKey("userrole")) {
            in.addColumn(USERROLE_COLUMNNAME, USERROLE_COLUMNTYPE, sessionParam.get("userrole"));
        }

        // Resulting column order is tname, type, param, ip, username, userrole, logtime, with
        // absent optional columns skipped.
        in.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, logtime);

        return in;
    }

}
