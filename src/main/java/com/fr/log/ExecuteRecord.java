/*
 * Shared instance naming the fr_exerecord table; its createInsert builds the common row through
 * the four-argument createInsert and adds the run time in milliseconds as a BIGINT.
 */
package com.fr.log;

import com.fr.data.core.db.dml.Insert;

import java.util.Date;

/**
 * 执行记录, 存于fr_exerecord表; time列是执行用的毫秒数.
 */
public class ExecuteRecord extends NTRecord {
    public static final String TABLE_NAME = "fr_exerecord";

    public static final String TIME_COLUMNNAME = "time";
    public static final int TIME_COLUMNTYPE = java.sql.Types.BIGINT;

    private static final ExecuteRecord INSTANCE = new ExecuteRecord();

    public static ExecuteRecord getInstance() {
        return INSTANCE;
    }

    private ExecuteRecord() {
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public Insert createInsert(String tname, short type, String param, long exetime, Date logtime) {
        Insert in = createInsert(tname, type, param, logtime);
        // A null base insert is passed back as is, with no time column added.
        if (in != null) {
            in.addColumn(TIME_COLUMNNAME, TIME_COLUMNTYPE, new Long(exetime));
        }
        return in;
    }
}
