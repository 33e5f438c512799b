/*
 * Runs one SQL query over a DatabaseConnection and exposes its columns, leaving row storage to
 * subclasses. initConnectionAndResultAndCheckInColumns opens the connection, statement and
 * forward-only result set once, then calls initRowValueStatus and checkInColumn. readCurrentRow
 * reads whatever row the result set is on, and releaseConnection closes all three handles. The
 * column list and the count shortcut survive a release, so the columns are fetched only once. The
 * methods that open or close connections are synchronized on this object.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 由一个查询得到的数据模型: 管理连接, 语句与结果集, 以及结果的列.
 * 行数据怎么保存由子类决定.
 */
public abstract class AbstractDBDataModel implements DataModel, Serializable {
    protected DatabaseConnection database;
    protected String sql;

    /**
     * These handles are live only between a successful init and releaseConnection, and are never
     * serialized. A non-null connection signals that the query has already run.
     */
    protected transient Connection connection;
    protected transient Statement statement;
    protected transient ResultSet resultSet;
    protected transient Dialect dialect;

    /**
     * 当前结果集是否已读完.
     */
    protected transient boolean isCheckRowOver = false;

    /**
     * 用count查询直接得到的行数, 未取或取不到时为-1.
     */
    protected int shortcutRowCount = -1;
    /**
     * Set on the first count attempt, whether it succeeds or fails, so the count query is not
     * repeated.
     */
    private transient boolean shortcutTried = false;

    /**
     * Filled once by checkInColumn and never cleared by release, so later runs reuse the first
     * column list.
     */
    protected transient ColumnInformation[] columnInformations = null;

    public AbstractDBDataModel(DatabaseConnection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    public DatabaseConnection getDatabase() {
        return database;
    }

    public String getSQL() {
        return sql;
    }

    /**
     * 用 select count(*) 直接得到查询结果的行数, 得不到时为-1. 结果缓存.
     */
    public synchronized int shortcutGetRowCount() {
        if (shortcutTried) {
            return shortcutRowCount;
        }
        // Marked before connecting, so a failed attempt also stops further tries, and the -1 set
        // in the catch is returned from then on.
        shortcutTried = true;
        Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            conn = database.createConnection();
            // Also sets the shared dialect field, using a connection that is closed in the finally
            // block.
            dialect = DialectFactory.generateDialect(conn);
            st = conn.createStatement();
            String query = sql.trim();
            // Trailing semicolons are stripped because the query is nested as a subquery; for
            // example, "select * from t ;" becomes "select * from t".
            while (query.endsWith(";")) {
                query = query.substring(0, query.length() - 1).trim();
            }
            // Wrapping the query as a named derived table lets the database count the rows of any
            // select.
            rs = st.executeQuery("SELECT COUNT(*) FROM (" + query + ") fr_count_t");
            // If the count query returns no row, shortcutRowCount keeps its previous value.
            if (rs.next()) {
                shortcutRowCount = rs.getInt(1);
            }
        } catch (Exception e) {
            FRContext.getLogger().debug("Cannot count rows of \"" + sql + "\": " + e.getMessage());
            shortcutRowCount = -1;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
            DBUtils.closeConnection(conn);
        }
        return shortcutRowCount;
    }

    /**
     * 还没有连接时打开连接, 执行查询, 初始化行的保存并取得列.
     */
    protected synchronized void initConnectionAndResultAndCheckInColumns() throws TableDataException {
        // An open connection means the query already ran, so repeated calls do nothing until
        // releaseConnection clears it.
        if (connection != null) {
            return;
        }
        if (database == null) {
            throw new TableDataException("No database connection.");
        }
        try {
            connection = database.createConnection();
            dialect = DialectFactory.generateDialect(connection);
            // Forward-only and read-only, so rows can be read only once, in order.
            statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            FRContext.getLogger().info("SQL:\n" + sql);
            resultSet = statement.executeQuery(sql);
            isCheckRowOver = false;
            // Row storage is reset before the columns are checked; checkInColumn then reads this
            // result set's metadata unless the columns are already known.
            initRowValueStatus();
            checkInColumn();
        } catch (Exception e) {
            try {
                // Closing everything on failure leaves connection null, so a later call starts
                // over. A close error is only logged, so the original failure is the one thrown.
                releaseConnection();
            } catch (SQLException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
            // A TableDataException from the steps above is rethrown as is; any other error is
            // wrapped together with the query text.
            if (e instanceof TableDataException) {
                throw (TableDataException) e;
            }
            throw new TableDataException("Query: \"" + sql + "\"\n" + e.getMessage(), e);
        }
    }

    /**
     * 打开新的结果集时重置行的保存.
     */
    protected abstract void initRowValueStatus();

    /**
     * 取得结果的列: 有结果集时用它的元数据, 否则另开连接只取结构.
     */
    protected synchronized void checkInColumn() throws TableDataException {
        if (columnInformations != null) {
            return;
        }
        try {
            // With an open result set, its metadata is used directly. Without one, a separate
            // connection is opened just to read the structure, and it is closed in the finally
            // block.
            if (resultSet != null) {
                java.sql.ResultSetMetaData meta = resultSet.getMetaData();
                ColumnInformation[] infos = new ColumnInformation[meta.getColumnCount()];
                for (int i = 0; i < infos.length; i++) {
                    // JDBC columns are numbered from 1. The label (the alias, as in "select a as
                    // x") is preferred, and the column name is used when the label is null or
                    // empty.
                    String name = meta.getColumnLabel(i + 1);
                    if (name == null || name.length() == 0) {
                        name = meta.getColumnName(i + 1);
                    }
                    infos[i] = new ColumnInformation(name, meta.getColumnType(i + 1), meta.getColumnTypeName(i + 1),
                            meta.getPrecision(i + 1));
                }
                columnInformations = infos;
            } else {
                Connection conn = null;
                try {
                    conn = database.createConnection();
                    columnInformations = DBUtils.checkInColumnInformation(conn, sql);
                } finally {
                    DBUtils.closeConnection(conn);
                }
            }
        } catch (Exception e) {
            throw new TableDataException("Query: \"" + sql + "\"\n" + e.getMessage(), e);
        }
    }

    public int getColumnCount() throws TableDataException {
        checkInColumn();
        return columnInformations.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        checkInColumn();
        return columnInformations[columnIndex].getColumnName();
    }

    /**
     * 读出结果集当前行的所有列.
     */
    protected Object[] readCurrentRow() throws TableDataException {
        // Reads the row the caller has already moved resultSet to, passing the connection's
        // charset pair through for string conversion.
        checkInColumn();
        int count = columnInformations.length;
        Object[] row = new Object[count];
        String originalEncoding = database.getOriginalCharsetName();
        String newEncoding = database.getNewCharsetName();
        for (int i = 0; i < count; i++) {
            try {
                row[i] = DataUtils.getResultSetObject(resultSet, columnInformations[i].getColumnType(), i + 1,
                        originalEncoding, newEncoding, dialect);
            } catch (SQLException e) {
                // A column that fails to read becomes null, and the remaining columns of the row
                // are still read.
                row[i] = null;
            }
        }
        return row;
    }

    /**
     * 关闭结果集, 语句与连接.
     */
    public synchronized void releaseConnection() throws SQLException {
        DBUtils.closeResultSet(resultSet);
        DBUtils.closeStatement(statement);
        DBUtils.closeConnection(connection);
        // Nulling the fields after closing lets the next init open a new connection.
        resultSet = null;
        statement = null;
        connection = null;
    }

    public synchronized void release() throws SQLException {
        releaseConnection();
        // In addition to closing, release marks the result as not read to the end, so the next
        // query starts fresh.
        isCheckRowOver = false;
    }
}
