/*
 * Builds a DELETE statement for one table, narrowed by an optional Where whose non-null condition
 * values are bound as parameters. toStatementSQLString assembles the text from the table and the
 * Where. createPreparedStatementByValidatedParameters prepares that text on the given connection
 * using the inherited dialect, logs it, and binds condition values starting at parameter 1. With
 * no Where, or a Where holding no conditions, the statement targets every row.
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
 * DELETE语句, 条件以参数绑定. 没有条件时删除整表.
 */
public class Delete extends AbstractDML {
    private Where where;

    /**
     * No condition is set, so the statement removes all rows unless setWhere is called first.
     */
    public Delete(Table table) {
        this(table, null, DialectFactory.getDefaultDialect());
    }

    public Delete(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    public Delete(Table table, Where where, Dialect dialect) {
        super(table, dialect);
        this.where = where;
    }

    public Where getWhere() {
        return where;
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public String toStatementSQLString(Dialect dialect) {
        StringBuffer sql = new StringBuffer("DELETE FROM ");
        sql.append(getTable().toStatementSQLString(dialect));
        if (where != null) {
            // Where renders an empty string when it has no conditions, and otherwise returns text
            // that starts with a space, so it can be appended directly.
            sql.append(where.toStatementSQLString(dialect));
        }
        return sql.toString();
    }

    protected PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException {
        String sql = toStatementSQLString(dialect);
        FRContext.getLogger().info(sql);
        PreparedStatement ps = conn.prepareStatement(sql);
        if (where != null) {
            try {
                where.applyColumnTypeValue(dialect, conn, getTable(), ps, 1);
            } catch (SQLException e) {
                // The caller gets no reference to the statement when binding fails, so it is
                // closed here before the exception is rethrown.
                DBUtils.closeStatement(ps);
                throw e;
            }
        }
        return ps;
    }
}
