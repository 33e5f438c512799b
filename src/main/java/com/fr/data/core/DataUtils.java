/*
 * Helpers that link data models, named data sets and JDBC. They build whole-table SELECT
 * statements through a dialect, find columns by name, read cells without throwing, look up a data
 * set first in the calculator's source and then on the server, read result-set values with
 * large-object and charset handling, and list the tables, views and procedures of a connection.
 * Every connection or result set opened here is closed in a finally block.
 */
package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.TableDataSource;
import com.fr.base.file.DatasourceManager;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.DefaultTypeHandler;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.script.Calculator;

import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * 数据集与数据模型的常用操作.
 */
public class DataUtils {

    private DataUtils() {
    }

    /**
     * 查询整表的SQL.
     */
    public static String createSelectSQL(Table table) {
        return createSelectSQL(table, DialectFactory.getDefaultDialect());
    }

    public static String createSelectSQL(Table table, Dialect dialect) {
        // A null dialect falls back to the default; the result is SELECT * FROM followed by the
        // dialect's text for the table.
        return "SELECT * FROM " + (dialect == null ? DialectFactory.getDefaultDialect() : dialect).table2SQL(table);
    }

    /**
     * 查询整表的SQL.
     *
     * @param schema 表所在的schema, 可以为空
     * @param tableName 表名
     * @param dialect 方言
     */
    public static String createSelectSQL(String schema, String tableName, Dialect dialect) {
        return createSelectSQL(new Table(schema, tableName), dialect);
    }

    /**
     * 在数据模型中按名字(不分大小写)找列, 找不到为-1.
     */
    public static int getColumnIndexByName(DataModel dm, String columnName) throws TableDataException {
        if (dm == null || columnName == null) {
            return -1;
        }
        int count = dm.getColumnCount();
        // An exact match is tried across all columns first, so with columns Name and NAME, a
        // search for NAME picks the second column rather than the first match that ignores case.
        for (int i = 0; i < count; i++) {
            if (columnName.equals(dm.getColumnName(i))) {
                return i;
            }
        }
        for (int i = 0; i < count; i++) {
            if (columnName.equalsIgnoreCase(dm.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 各个列名在数据模型中的位置, 找不到的为-1.
     */
    public static int[] getColumnIndics(DataModel dm, String[] columnNames) throws TableDataException {
        // Null names give an empty array; each name that is not found gets -1 in its slot.
        int[] indics = new int[columnNames == null ? 0 : columnNames.length];
        for (int i = 0; i < indics.length; i++) {
            indics[i] = getColumnIndexByName(dm, columnNames[i]);
        }
        return indics;
    }

    /**
     * 数据模型中某行某列的值; 行列越界或取数出错时为null.
     */
    public static Object getTableDataValue(DataModel dm, int rowIndex, int columnIndex) {
        if (dm == null || rowIndex < 0 || columnIndex < 0) {
            return null;
        }
        try {
            // hasRow guards the row and the column count guards the column, so indices out of
            // range give null instead of an exception.
            if (!dm.hasRow(rowIndex) || columnIndex >= dm.getColumnCount()) {
                return null;
            }
            return dm.getValueAt(rowIndex, columnIndex);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 按名字找数据集: 先找计算环境中的数据集来源(模板), 再找服务器数据集.
     */
    public static TableData getTableData(Calculator calculator, String name) {
        if (name == null) {
            return null;
        }
        TableData td = null;
        if (calculator != null) {
            // The calculator holds the template's data set source as an attribute keyed by the
            // TableDataSource class. A template data set therefore hides a server data set with
            // the same name.
            Object source = calculator.getAttribute(TableDataSource.class);
            if (source instanceof TableDataSource) {
                td = ((TableDataSource) source).getTableData(name);
            }
        }
        if (td == null) {
            td = DatasourceManager.getInstance().getTableData(name);
        }
        return td;
    }

    /**
     * 读出结果集的一个值: 大文本读成字符串, 并按给出的编码转换字符串.
     */
    public static Object getResultSetObject(ResultSet rs, int columnType, int columnIndex,
                                            String originalCharsetName, String newCharsetName, Dialect dialect) throws SQLException {
        Object value;
        // Binary column types are read through the dialect's type handler for that SQL type; all
        // other types use getObject.
        if (columnType == Types.BLOB || columnType == Types.BINARY || columnType == Types.VARBINARY
                || columnType == Types.LONGVARBINARY) {
            Dialect d = dialect == null ? DialectFactory.getDefaultDialect() : dialect;
            value = d.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType)).getValue(rs, columnIndex, columnType);
        } else {
            value = rs.getObject(columnIndex);
            if (value instanceof Clob) {
                // CLOB values become strings here, so the charset step below applies to them as
                // well.
                value = DefaultTypeHandler.clob2String((Clob) value);
            }
        }
        // Recoding happens only when both charsets are given: the text is turned into bytes with
        // the original charset and decoded with the new one. An unknown charset is logged and the
        // value is kept.
        if (value instanceof String && originalCharsetName != null && newCharsetName != null) {
            try {
                value = new String(((String) value).getBytes(originalCharsetName), newCharsetName);
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return value;
    }

    /**
     * 数据库的表, 视图或存储过程的列表.
     *
     * @param database 数据库连接
     * @param type TABLE, VIEW, PROCEDURE之一, 为空时取表与视图
     * @param schema schema, 可以为空
     * @param procedureAsWell type为空时是否也取存储过程
     */
    public static TableProcedure[] getTables(DatabaseConnection database, String type, String schema,
                                             boolean procedureAsWell) throws Exception {
        if (database == null) {
            return new TableProcedure[0];
        }
        Connection conn = database.createConnection();
        if (conn == null) {
            // A failed connection is an error, unlike a null database, which gives an empty list.
            throw new Exception("Cannot connect to database!");
        }
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            List list;
            if ("PROCEDURE".equals(type)) {
                list = new java.util.ArrayList();
                addProcedures(conn, schema, dialect, list);
            } else if (type == null || type.length() == 0) {
                // An empty type asks the dialect for tables and views (flag true), then appends
                // procedures when procedureAsWell is set.
                list = dialect.getTableProcedure(conn, schema, true);
                if (procedureAsWell) {
                    addProcedures(conn, schema, dialect, list);
                }
            } else if ("VIEW".equals(type)) {
                list = new java.util.ArrayList();
                ResultSet rs = null;
                try {
                    // The catalog is passed only when a schema is given; columns 2, 3 and 4 of
                    // each JDBC metadata row are the schema, the table name and the table type.
                    rs = conn.getMetaData().getTables(schema == null ? null : conn.getCatalog(), schema, "%", new String[]{"VIEW"});
                    while (rs.next()) {
                        list.add(new TableProcedure(rs.getString(2), rs.getString(3), rs.getString(4), dialect));
                    }
                } finally {
                    DBUtils.closeResultSet(rs);
                }
            } else {
                // Any other type, such as TABLE, asks the dialect with the flag set to false.
                list = dialect.getTableProcedure(conn, schema, false);
            }
            return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
        } finally {
            // The connection is closed even when listing fails.
            DBUtils.closeConnection(conn);
        }
    }

    private static void addProcedures(Connection conn, String schema, Dialect dialect, List list) throws SQLException {
        ResultSet rs = null;
        try {
            // In JDBC procedure metadata, column 2 is the schema and column 3 is the procedure
            // name.
            rs = conn.getMetaData().getProcedures(schema == null ? null : conn.getCatalog(), schema, "%");
            while (rs.next()) {
                String name = rs.getString(3);
                int semicolon = name == null ? -1 : name.lastIndexOf(';');
                // Text from the last semicolon on is removed, so GET_USERS;1 becomes GET_USERS; a
                // semicolon at index 0 leaves the name whole.
                if (semicolon > 0) {
                    name = name.substring(0, semicolon);
                }
                list.add(new TableProcedure(rs.getString(2), name, "PROCEDURE", dialect));
            }
        } finally {
            DBUtils.closeResultSet(rs);
        }
    }
}
