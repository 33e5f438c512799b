/*
 * Describes the four log tables for errors, runs, exports and prints, and builds a time index on
 * each. initTableObjectList fills the inherited list with one RecordTable per table, whose flags
 * pick the extra columns, and generateIndexs runs one CREATE INDEX per table on a given
 * connection.
 */
package com.fr.log;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * 日志数据库的表: 错误, 执行, 导出与打印记录.
 */
public class RecordTables extends AbstractModuleTables {
    /**
     * Must list the same tables as initTableObjectList, since generateIndexs indexes just the
     * names here.
     */
    private static final String[] TABLE_NAMES = {
            ErrorRecord.TABLE_NAME, ExecuteRecord.TABLE_NAME, ExportRecord.TABLE_NAME, PrintRecord.TABLE_NAME};

    protected void initTableObjectList() {
        // Cleared first so that calling this again does not add the tables twice.
        tableObjectList.clear();
        // The error table gets msg, trace and sinfo columns but no param or time; the execute and
        // export tables get param and time, and the print table gets param alone.
        tableObjectList.add(new RecordTable(ErrorRecord.TABLE_NAME, true, false, false));
        tableObjectList.add(new RecordTable(ExecuteRecord.TABLE_NAME, false, true, true));
        tableObjectList.add(new RecordTable(ExportRecord.TABLE_NAME, false, true, true));
        tableObjectList.add(new RecordTable(PrintRecord.TABLE_NAME, false, true, false));
    }

    /**
     * 给各表的记录时间列建索引, 已有的不再建.
     */
    public void generateIndexs(Connection conn) {
        for (int i = 0; i < TABLE_NAMES.length; i++) {
            Statement st = null;
            try {
                st = conn.createStatement();
                // For fr_exerecord the index is named fr_exerecord_logtime and covers the log time
                // column.
                st.execute("CREATE INDEX " + TABLE_NAMES[i] + "_logtime ON " + TABLE_NAMES[i]
                        + " (" + NTRecord.LOGTIME_COLUMNNAME + ")");
            } catch (SQLException e) {
                // 索引已存在
                FRContext.getLogger().debug(e.getMessage());
            } finally {
                // Closed whether or not the statement failed, so each table uses a fresh
                // statement.
                DBUtils.closeStatement(st);
            }
        }
    }

    private static class RecordTable extends AbstractTableObject {
        private String tableName;

        RecordTable(String tableName, boolean error, boolean param, boolean time) {
            super();
            this.tableName = tableName;
            // Columns go in a fixed order: id, tname and type, then param, the error texts and
            // time as flagged, and last ip, username, userrole and logtime.
            addColumn("id", Types.BIGINT, new ColumnSize(20), false, true, true);
            addColumn(NTRecord.TNAME_COLUMNNAME, Types.VARCHAR, new ColumnSize(255));
            addColumn(NTRecord.TYPE_COLUMNNAME, NTRecord.TYPE_COLUMNTYPE, new ColumnSize(4));
            if (param) {
                addColumn(NTRecord.PARAM_COLUMNNAME, Types.VARCHAR, new ColumnSize(4000));
            }
            if (error) {
                addColumn(ErrorRecord.MSG_COLUMNNAME, Types.LONGVARCHAR, new ColumnSize(4000));
                addColumn(ErrorRecord.TRACE_COLUMNNAME, Types.LONGVARCHAR, new ColumnSize(4000));
                addColumn(ErrorRecord.SINFO_COLUMNNAME, Types.LONGVARCHAR, new ColumnSize(4000));
            }
            if (time) {
                // Export rows reuse ExecuteRecord's column name, which matches ExportRecord's
                // "time".
                addColumn(ExecuteRecord.TIME_COLUMNNAME, Types.BIGINT, new ColumnSize(20));
            }
            addColumn(NTRecord.IP_COLUMNNAME, Types.VARCHAR, new ColumnSize(50));
            addColumn(NTRecord.USERNAME_COLUMNNAME, Types.VARCHAR, new ColumnSize(255));
            addColumn(NTRecord.USERROLE_COLUMNNAME, Types.VARCHAR, new ColumnSize(255));
            addColumn(NTRecord.LOGTIME_COLUMNNAME, Types.TIMESTAMP, new ColumnSize(20));
        }

        protected void initColumns() {
            // 列在构造时按表的种类加入
        }

        public Table getTable() {
            return new Table(tableName);
        }
    }
}
