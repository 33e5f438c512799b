/*
 * Adapts SQL to Oracle: Oracle number and text types, ROWNUM-based paging and identity emulation.
 * Identity columns are first recorded with addIdentityColumn while tables are created.
 * createTrigger, run after those tables exist, then builds for each a sequence table_SEQ and a
 * before-insert trigger table_TRG that fills the column from it. getIdentitySelectString reads
 * that same sequence back. The pending list is instance state, so both calls must go to the same
 * dialect object.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Oracle. 没有自增列, 建表时记下自增列, 再由createTrigger建序列与触发器来填值.
 */
public class OracleDialect extends AbstractDialect {
    // 待建触发器的[表, 列]
    private List pendingIdentityColumns = new ArrayList();

    /**
     * CHAR and DATE are not listed and keep the base CHAR(size) and DATE; TIME widens to
     * TIMESTAMP.
     */
    public String getColumnTypeString(int sqlType, String size) {
        switch (sqlType) {
            case Types.VARCHAR:
            case Types.NVARCHAR:
                return "VARCHAR2(" + size + ")";
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "CLOB";
            case Types.BIT:
            case Types.BOOLEAN:
                return "NUMBER(1)";
            case Types.TINYINT:
                return "NUMBER(3)";
            case Types.SMALLINT:
                return "NUMBER(5)";
            case Types.INTEGER:
                return "NUMBER(10)";
            case Types.BIGINT:
                return "NUMBER(19)";
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return "FLOAT";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "NUMBER(" + size + ")";
            case Types.TIME:
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            default:
                return super.getColumnTypeString(sqlType, size);
        }
    }

    /**
     * 记下一个自增列, createTrigger时为它建序列与触发器.
     */
    public void addIdentityColumn(String tableSQL, String columnSQL) {
        pendingIdentityColumns.add(new String[]{tableSQL, columnSQL});
    }

    /**
     * 为记下的自增列建序列与插入前的触发器, 已存在的不再建.
     */
    public void createTrigger(Connection conn) {
        for (int i = 0; i < pendingIdentityColumns.size(); i++) {
            String[] tc = (String[]) pendingIdentityColumns.get(i);
            String sequence = sequenceName(tc[0]);
            String trigger = tc[0] + "_TRG";
            Statement st = null;
            try {
                st = conn.createStatement();
                try {
                    // For table ORDERS this runs CREATE SEQUENCE ORDERS_SEQ START WITH 1 INCREMENT
                    // BY 1.
                    st.execute("CREATE SEQUENCE " + sequence + " START WITH 1 INCREMENT BY 1");
                } catch (SQLException e) {
                    // 序列已存在时仍继续建触发器
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                // CREATE OR REPLACE lets a rerun succeed, and the WHEN clause fills the column
                // only when the insert leaves it null, so explicit values are kept.
                st.execute("CREATE OR REPLACE TRIGGER " + trigger + " BEFORE INSERT ON " + tc[0]
                        + " FOR EACH ROW WHEN (NEW." + tc[1] + " IS NULL) BEGIN SELECT " + sequence
                        + ".NEXTVAL INTO :NEW." + tc[1] + " FROM DUAL; END;");
            } catch (SQLException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                DBUtils.closeStatement(st);
            }
        }
        // Cleared even when some entries failed, so failed ones are not retried by a later call.
        pendingIdentityColumns.clear();
    }

    private static String sequenceName(String tableSQL) {
        return tableSQL + "_SEQ";
    }

    public String getIdentitySelectString(String table, String column, int type) {
        // Oracle only gives CURRVAL in a session that has already drawn NEXTVAL, so this must run
        // on the inserting connection after the insert.
        return "SELECT " + sequenceName(column2SQL(table)) + ".CURRVAL FROM DUAL";
    }

    public boolean supportsLimitOffset() {
        return true;
    }

    public String getLimitString(String sql, int offset, int limit) {
        // With offset 20 and limit 10, the inner query keeps ROWNUM <= 30 and the outer one
        // rownum_ > 20, i.e. rows 21 to 30.
        return new StringBuffer(sql.length() + 120)
                .append("SELECT * FROM (SELECT row_.*, ROWNUM rownum_ FROM (").append(sql)
                .append(") row_ WHERE ROWNUM <= ").append(offset + limit)
                .append(") WHERE rownum_ > ").append(offset).toString();
    }

    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
    }
}
