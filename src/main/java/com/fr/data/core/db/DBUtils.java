/*
 * Static JDBC helpers: closers and a rollback that log failures instead of throwing, parameter
 * binding through the dialect's type handlers, reading column metadata from a query capped at one
 * row, and building an embedded HSQLDB connection description. checkInColumnNames builds on
 * checkInColumnInformation and also closes the connection; the other helpers leave what they are
 * given to the caller.
 */
package com.fr.data.core.db;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.report.script.Primitive;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * JDBC的常用操作.
 */
public class DBUtils {
    /**
     * 内置HSQLDB数据库的驱动.
     */
    public static final String HSQL_DRIVER = "org.hsqldb.jdbcDriver";

    private DBUtils() {
    }

    /**
     * 关闭连接, 空的或出错都不管.
     */
    public static void closeConnection(Connection conn) {
        // Null is accepted so callers can close in finally without knowing whether opening
        // succeeded; a failing close is logged, not thrown, so it cannot hide an earlier error.
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeStatement(Statement statement) {
        if (statement == null) {
            return;
        }
        try {
            statement.close();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs == null) {
            return;
        }
        try {
            rs.close();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 回滚连接上的事务, 出错只记日志.
     */
    public static void rollback(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.rollback();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 值是否算作数据库的NULL: null或公式里的空值.
     */
    public static boolean isNULL(Object value) {
        return value == null || value == Primitive.NULL;
    }

    /**
     * 用方言的类型处理器把值绑定到语句的第index个参数.
     */
    public static void applyColumnTypeValue(Dialect dialect, Connection conn, Table table, String columnName,
                                            PreparedStatement statement, int index, int type, Object value) throws SQLException {
        if (dialect == null) {
            // Without a dialect, the connection's database product name decides which type
            // handlers bind the value.
            dialect = DialectFactory.generateDialect(conn);
        }
        // Primitive.NULL from formulas is turned into plain null before it reaches the handler.
        Object v = isNULL(value) ? null : value;
        dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(type)).setValue(statement, index, v, type);
    }

    /**
     * 执行查询(不取数据)得到结果的列名, 用完关闭连接.
     */
    public static String[] checkInColumnNames(Connection conn, String sql) throws Exception {
        try {
            ColumnInformation[] infos = checkInColumnInformation(conn, sql);
            String[] names = new String[infos.length];
            for (int i = 0; i < infos.length; i++) {
                names[i] = infos[i].getColumnName();
            }
            return names;
        } finally {
            // Runs on success and on failure alike, so calling this method hands the connection
            // over to be closed.
            closeConnection(conn);
        }
    }

    /**
     * 执行查询(只取结构, 不取数据)得到结果各列的信息, 不关闭连接.
     */
    public static ColumnInformation[] checkInColumnInformation(Connection conn, String sql) throws SQLException {
        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.createStatement();
            // Only the metadata is needed, so at most one row is requested from the driver.
            statement.setMaxRows(1);
            rs = statement.executeQuery(sql);
            ResultSetMetaData meta = rs.getMetaData();
            int count = meta.getColumnCount();
            ColumnInformation[] infos = new ColumnInformation[count];
            for (int i = 0; i < count; i++) {
                // JDBC columns are 1-based; the label carries any alias, and the plain column name
                // is the fallback when the driver returns no label.
                String name = meta.getColumnLabel(i + 1);
                if (name == null || name.length() == 0) {
                    name = meta.getColumnName(i + 1);
                }
                // The precision reported by the driver is kept as the column size.
                infos[i] = new ColumnInformation(name, meta.getColumnType(i + 1), meta.getColumnTypeName(i + 1),
                        meta.getPrecision(i + 1));
            }
            return infos;
        } finally {
            // The result set is closed before its statement; the connection stays open for the
            // caller.
            closeResultSet(rs);
            closeStatement(statement);
        }
    }

    /**
     * 内置的HSQLDB文件数据库, 放在当前工作目录的embed/名字/下(没有工作目录时用内存数据库), 连接取自连接池.
     *
     * @param name 数据库名
     * @param properties 附在连接URL上的HSQLDB属性
     * @param logSize 数据库日志文件的大小(MB)
     * @param poolAttr 连接池属性
     */
    public static JDBCDatabaseConnection getEmbeddedDB(String name, Map properties, int logSize,
                                                       DBCPConnectionPoolAttr poolAttr) {
        StringBuffer url = new StringBuffer();
        Env env = FRContext.getCurrentEnv();
        String envPath = env == null ? null : env.getPath();
        // Without an environment path, the database lives only in memory under this name and is
        // gone when the JVM ends.
        if (envPath == null) {
            url.append("jdbc:hsqldb:mem:").append(name);
        } else {
            File dir = new File(new File(envPath, "embed"), name);
            // For env path /opt/env and name demo this gives
            // jdbc:hsqldb:file:/opt/env/embed/demo/demo; backslashes become slashes so Windows
            // paths fit the URL.
            url.append("jdbc:hsqldb:file:").append(new File(dir, name).getAbsolutePath().replace('\\', '/'));
        }
        // A TreeMap sorts the keys, so the property order in the URL is the same on every call.
        Map props = new TreeMap();
        if (properties != null) {
            props.putAll(properties);
        }
        // A hsqldb.log_size given in properties wins over logSize, and a logSize of 0 or less adds
        // nothing; e.g. logSize 5 with no properties appends ;hsqldb.log_size=5.
        if (logSize > 0 && !props.containsKey("hsqldb.log_size")) {
            props.put("hsqldb.log_size", new Integer(logSize));
        }
        for (Iterator it = props.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            url.append(';').append(entry.getKey()).append('=').append(entry.getValue());
        }
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection(HSQL_DRIVER, url.toString(), "sa", "");
        // Only pool attributes are attached here; no connection is opened by this method.
        connection.setDbcpAttr(poolAttr);
        return connection;
    }
}
