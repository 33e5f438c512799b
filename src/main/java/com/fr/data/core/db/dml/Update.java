/*
 * Builds an UPDATE that sets each added column to a placeholder, optionally followed by a Where.
 * Parameters are bound in the same order the text is written: the SET values take 1 to n, and the
 * Where's non-null condition values continue from n+1. Changing the order in either method would
 * misalign values with placeholders.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * UPDATE语句, 值与条件都以参数绑定.
 */
public class Update extends InsertOrUpdate {
    private Where where;

    public Update(Table table) {
        this(table, null, DialectFactory.getDefaultDialect());
    }

    public Update(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    public Update(Table table, Where where, Dialect dialect) {
        super(table, dialect);
        this.where = where;
    }

    public Where getWhere() {
        return where;
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public boolean isUpdate() {
        return true;
    }

    public String toStatementSQLString(Dialect dialect) {
        StringBuffer sql = new StringBuffer("UPDATE ");
        sql.append(getTable().toStatementSQLString(dialect)).append(" SET ");
        // For columns a and b this produces "UPDATE t SET a = ?, b = ?", before any WHERE text is
        // added.
        for (int i = 0, count = getColumnCount(); i < count; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(dialect.column2SQL(getColumnName(i))).append(" = ?");
        }
        if (where != null) {
            sql.append(where.toStatementSQLString(dialect));
        }
        return sql.toString();
    }

    /**
     * 没有要更新的列时返回null.
     */
    protected PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException {
        // An empty SET list would not be valid SQL, so nothing is prepared and callers must handle
        // the null.
        if (getColumnCount() == 0) {
            return null;
        }
        String sql = toStatementSQLString(dialect);
        FRContext.getLogger().info(sql);
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            int count = getColumnCount();
            for (int i = 0; i < count; i++) {
                DBUtils.applyColumnTypeValue(dialect, conn, getTable(), getColumnName(i), ps, i + 1,
                        getColumnType(i), getColumnValue(i));
            }
            // With two SET columns, the first condition value is bound at index 3.
            if (where != null) {
                where.applyColumnTypeValue(dialect, conn, getTable(), ps, count + 1);
            }
        } catch (SQLException e) {
            // The statement is closed before rethrowing, since the caller never receives it on
            // failure.
            DBUtils.closeStatement(ps);
            throw e;
        }
        return ps;
    }
}
