/*
 * Builds insert statements for error rows through one shared instance. createInsert sets template
 * name, type and log time, adds msg, trace and sinfo just when they are given, and copies ip,
 * username and userrole from the current FRLogManager session when its parameters hold them.
 * Column names and types shared with the other record tables come from NTRecord.
 */
package com.fr.log;

import com.fr.base.StringUtils;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 错误记录, 存于fr_errrecord表.
 */
public class ErrorRecord implements Record {
    public static final String TABLE_NAME = "fr_errrecord";

    public static final String MSG_COLUMNNAME = "msg";
    public static final String TRACE_COLUMNNAME = "trace";
    public static final String SINFO_COLUMNNAME = "sinfo";

    private static final ErrorRecord INSTANCE = new ErrorRecord();

    public static ErrorRecord getInstance() {
        return INSTANCE;
    }

    private ErrorRecord() {
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * 生成一条错误记录的插入语句, 带上当前会话的ip与用户.
     */
    public Insert createInsert(String tname, short type, String msg, String trace, String sinfo, Date logtime) {
        // Without a template name or a log time no row is built and null is returned, so callers
        // must check for null.
        if (StringUtils.isBlank(tname) || logtime == null) {
            return null;
        }
        // An empty map stands for no session, or a session without parameters, so the session
        // columns below are simply left out.
        Map sessionParam = new HashMap();
        LogDuaration session = FRLogManager.getSession();
        if (session != null && session.duarationParameters() != null) {
            sessionParam = session.duarationParameters();
        }
        Insert in = new Insert(new Table(TABLE_NAME));
        in.addColumn(NTRecord.TNAME_COLUMNNAME, NTRecord.TNAME_COLUMNTYPE, tname);
        in.addColumn(NTRecord.TYPE_COLUMNNAME, NTRecord.TYPE_COLUMNTYPE, new Short(type));
        // A null text leaves its column out of the insert rather than writing it.
        if (msg != null) {
            in.addColumn(MSG_COLUMNNAME, Types.LONGVARCHAR, msg);
        }
        if (trace != null) {
            in.addColumn(TRACE_COLUMNNAME, Types.LONGVARCHAR, trace);
        }
        if (sinfo != null) {
            in.addColumn(SINFO_COLUMNNAME, Types.LONGVARCHAR, sinfo);
        }
        if (sessionParam.containsKey("ip")) {
            in.addColumn(NTRecord.IP_COLUMNNAME, NTRecord.IP_COLUMNTYPE, sessionParam.get("ip"));
        }
        if (sessionParam.containsKey("username")) {
            in.addColumn(NTRecord.USERNAME_COLUMNNAME, NTRecord.USERNAME_COLUMNTYPE, sessionParam.get("username"));
        }
        if (sessionParam.containsKey("userrole")) {
            in.addColumn(NTRecord.USERROLE_COLUMNNAME, NTRecord.USERROLE_COLUMNTYPE, sessionParam.get("userrole"));
        }
        in.addColumn(NTRecord.LOGTIME_COLUMNNAME, NTRecord.LOGTIME_COLUMNTYPE, logtime);
        return in;
    }
}
