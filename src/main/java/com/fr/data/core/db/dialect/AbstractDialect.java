/*
 * Implements every Dialect operation with standard SQL and JDBC metadata, so a database-specific
 * subclass overrides only what differs. Name quoting flows through column2SQL, which table2SQL and
 * getIdentitySelectString reuse. Subclasses change its quote characters through openQuote and
 * closeQuote. Unsupported features are signalled by flags or fallbacks: supportsLimitOffset is
 * false and getLimitString throws, and getIdentityColumnString adds nothing to the column type.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 方言的通用实现, 按标准SQL与JDBC元数据.
 */
public abstract class AbstractDialect implements Dialect {

    /**
     * 名字是普通标识符(字母开头, 只含字母数字下划线)时原样写出, 否则加上引号.
     */
    public String column2SQL(String columnName) {
        if (columnName == null) {
            return null;
        }
        // For example order_id stays as is, while order id, 1abc and _id come out as "order id",
        // "1abc" and "_id".
        if (isPlainIdentifier(columnName)) {
            return columnName;
        }
        return openQuote() + columnName + closeQuote();
    }

    protected static boolean isPlainIdentifier(String name) {
        // Character.isLetter also accepts non-Latin letters, so such names stay unquoted; an empty
        // name is not plain and gets quoted.
        if (name.length() == 0 || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    protected char openQuote() {
        return '"';
    }

    protected char closeQuote() {
        return '"';
    }

    public String table2SQL(Table table) {
        StringBuffer sb = new StringBuffer();
        // A null or blank schema is left out; otherwise schema and name are quoted separately, so
        // dbo and my tab give dbo."my tab".
        if (table.getSchema() != null && table.getSchema().trim().length() > 0) {
            sb.append(column2SQL(table.getSchema())).append('.');
        }
        sb.append(column2SQL(table.getName()));
        return sb.toString();
    }

    public String getColumnTypeString(int sqlType, String size) {
        // size is pasted in as given, e.g. VARCHAR with "50" gives VARCHAR(50); types not listed
        // fall back to VARCHAR(size).
        switch (sqlType) {
            case Types.CHAR:
                return "CHAR(" + size + ")";
            case Types.VARCHAR:
            case Types.NVARCHAR:
                return "VARCHAR(" + size + ")";
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "CLOB";
            case Types.BIT:
            case Types.BOOLEAN:
                return "BOOLEAN";
            case Types.TINYINT:
                return "TINYINT";
            case Types.SMALLINT:
                return "SMALLINT";
            case Types.INTEGER:
                return "INTEGER";
            case Types.BIGINT:
                return "BIGINT";
            case Types.REAL:
            case Types.FLOAT:
                return "REAL";
            case Types.DOUBLE:
                return "DOUBLE PRECISION";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "DECIMAL(" + size + ")";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "BLOB";
            default:
                return "VARCHAR(" + size + ")";
        }
    }

    public String getIdentityColumnString(int sqlType) {
        return "";
    }

    /**
     * 没有专门的取法时, 取该列的最大值.
     */
    public String getIdentitySelectString(String table, String column, int type) {
        // Uses the bare table name without a schema; for table orders and column id it gives
        // SELECT MAX(id) FROM orders.
        return "SELECT MAX(" + column2SQL(column) + ") FROM " + column2SQL(table);
    }

    public boolean supportsLimitOffset() {
        return false;
    }

    /**
     * Callers must check supportsLimitOffset first, since this base version always throws.
     */
    public String getLimitString(String sql, int offset, int limit) {
        throw new UnsupportedOperationException("Paged query is not supported by " + getClass().getName());
    }

    public boolean supportsUniqueConstraintInCreateAlterTable() {
        return true;
    }

    public String[] getSchemas(Connection conn) throws SQLException {
        List list = new ArrayList();
        ResultSet rs = null;
        try {
            rs = conn.getMetaData().getSchemas();
            while (rs.next()) {
                list.add(rs.getString(1));
            }
        } finally {
            DBUtils.closeResultSet(rs);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    public List getTableProcedure(Connection conn, String schema, boolean allTable) throws SQLException {
        List list = new ArrayList();
        DatabaseMetaData meta = conn.getMetaData();
        // The connection's catalog narrows the search only when a schema is given; with no schema,
        // both catalog and schema are null, which matches every one.
        String catalog = schema == null ? null : conn.getCatalog();
        String[] types = allTable ? new String[]{"TABLE", "VIEW"} : new String[]{"TABLE"};
        ResultSet rs = null;
        try {
            rs = meta.getTables(catalog, schema, "%", types);
            while (rs.next()) {
                // Columns 2 to 4 of the JDBC getTables result are schema, name and type.
                list.add(new TableProcedure(rs.getString(2), rs.getString(3), rs.getString(4), this));
            }
        } finally {
            DBUtils.closeResultSet(rs);
        }
        return list;
    }

    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
    }

    public void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException {
        // The setter is called only when the mode actually changes, avoiding a needless driver
        // call.
        if (conn.getAutoCommit() != autoCommit) {
            conn.setAutoCommit(autoCommit);
        }
    }

    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        // A new factory is built on each call.
        return new SQLTypeHandlerFactory();
    }
}
