/*
 * Shared instance naming the fr_exprecord table; its createInsert builds the common row through
 * the four-argument createInsert and adds the export time as a BIGINT.
 */
package com.fr.log;

import com.fr.data.core.db.dml.Insert;

import java.util.Date;

/**
 * 导出记录, 存于fr_exprecord表; time列是导出用的毫秒数.
 */
public class ExportRecord extends NTRecord {
    public static final String TABLE_NAME = "fr_exprecord";

    public static final String TIME_COLUMNNAME = "time";
    public static final int TIME_COLUMNTYPE = java.sql.Types.BIGINT;

    private static final ExportRecord INSTANCE = new ExportRecord();

    public static ExportRecord getInstance() {
        return INSTANCE;
    }

    private ExportRecord() {
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public Insert createInsert(String tname, short type, String param, long time, Date logtime) {
        Insert in = createInsert(tname, type, param, logtime);
        // A null base insert is passed back as is, with no time column added.
        if (in != null) {
            in.addColumn(TIME_COLUMNNAME, TIME_COLUMNTYPE, new Long(time));
        }
        return in;
    }
}
