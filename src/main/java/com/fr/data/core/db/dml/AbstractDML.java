/*
 * Base for statements on one table. It holds the table and dialect, and createPreparedStatement
 * validates both before handing off to the subclass's template method, so subclasses build SQL
 * knowing both are set.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 针对一个表的语句, 带方言.
 */
public abstract class AbstractDML implements DML, Cloneable {
    protected Table table;
    protected Dialect dialect;

    public AbstractDML(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Dialect getDialect() {
        return dialect;
    }

    /**
     * 改用给定的方言(为空时不变), 返回本语句.
     */
    public DML applyDialect(Dialect dialect) {
        if (dialect != null) {
            this.dialect = dialect;
        }
        return this;
    }

    /**
     * 检查表与方言后建立语句; 没有表时抛出SQLException.
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        // The checks run before any metadata call, so bad input fails without touching the
        // database.
        if (conn == null) {
            throw new SQLException("No Connection!");
        }
        if (table == null || table.getName() == null) {
            throw new SQLException("No table!");
        }
        if (dialect == null) {
            // The dialect found from the connection is kept in the field and reused by later
            // calls, even with another connection.
            dialect = DialectFactory.generateDialect(conn);
        }
        return createPreparedStatementByValidatedParameters(conn);
    }

    /**
     * 表与方言都已确定后建立语句.
     */
    protected abstract PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException;
}
