/*
 * Base for a form data source's write operation on one database table. It stores the connection,
 * schema and table name and persists them to XML. Subclasses build SQL through createSql, calling
 * addParameter for each value, so the text holds "?" while the evaluated values queue up in order.
 * getSqlCon hands out a proxy over the open connection, and each prepareStatement through it binds
 * the queued values to the new statement and empties the queue. So a statement must be prepared
 * before the next SQL is built, or the values of two statements end up in one queue.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.report.script.Calculator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 表单数据源对一个数据库表的操作: 连接, 表与schema.
 * 生成的SQL中的值都写成参数(?), 值记下来; getSqlCon给出的连接在prepareStatement时依次绑定这些值.
 */
public abstract class AbstractDBOperation implements XMLable {
    private DatabaseConnection database;
    private String schemaName;
    private String tableName;
    /**
     * One lazily opened connection shared by getSqlCon, close and currentColumnNames; being
     * transient, it is never serialized.
     */
    private transient java.sql.Connection sqlCon;
    // o 最近生成的SQL中各参数的值
    private transient List parameterValues = new ArrayList();

    public DatabaseConnection getDatabase() {
        return database;
    }

    public void setDatabase(DatabaseConnection database) {
        this.database = database;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * 打开的连接; 在它上面prepareStatement时绑定最近生成的SQL的参数值.
     */
    public java.sql.Connection getSqlCon() {
        if (sqlCon == null) {
            return null;
        }
        // The proxy forwards every Connection method to this captured connection, so closing
        // sqlCon later also affects proxies already handed out.
        final java.sql.Connection target = sqlCon;
        return (java.sql.Connection) Proxy.newProxyInstance(java.sql.Connection.class.getClassLoader(),
                new Class[]{java.sql.Connection.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            Object result = method.invoke(target, args);
                            // Only results of prepareStatement get the queued values bound; every
                            // other call passes through unchanged.
                            if (result instanceof PreparedStatement && "prepareStatement".equals(method.getName())) {
                                bindParameters((PreparedStatement) result);
                            }
                            return result;
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflection wrapper so callers see the exception the
                            // connection itself threw.
                            throw e.getTargetException();
                        }
                    }
                });
    }

    /**
     * 依次绑定记下的参数值, 然后清空.
     */
    protected void bindParameters(PreparedStatement statement) throws SQLException {
        // Value i goes to placeholder i + 1 because JDBC parameters start at 1; for example, a
        // queue of ["a", null] sets parameter 1 to "a" and parameter 2 to SQL NULL.
        for (int i = 0; i < parameterValues.size(); i++) {
            Object value = parameterValues.get(i);
            if (value == null) {
                statement.setNull(i + 1, Types.NULL);
            } else {
                statement.setObject(i + 1, value);
            }
        }
        // Clearing after binding means each queued value is bound to exactly one prepared
        // statement.
        parameterValues.clear();
    }

    protected void clearParameters() {
        parameterValues.clear();
    }

    /**
     * 记下一个参数值, 返回它在SQL中的写法"?".
     */
    protected String addParameter(Object value, Calculator calculator) {
        // The value is evaluated now, when the SQL is built, not when the statement runs, and the
        // SQL text gets only the placeholder.
        parameterValues.add(evalValue(value, calculator));
        return "?";
    }

    /**
     * 还没有连接时打开连接.
     */
    public void createSQLConnection() {
        // Reuses an open connection. If opening fails, the error is only logged and sqlCon stays
        // null, which currentColumnNames checks.
        if (sqlCon != null) {
            return;
        }
        try {
            sqlCon = database.createConnection();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 关闭语句, 结果集与连接.
     */
    public void close(PreparedStatement statement, ResultSet rs) throws SQLException {
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(statement);
        // The shared connection is closed together with the statement and result set, so the next
        // operation has to open a new one through createSQLConnection.
        DBUtils.closeConnection(sqlCon);
        sqlCon = null;
    }

    /**
     * 表的所有列名.
     */
    public String[] currentColumnNames() throws Exception {
        createSQLConnection();
        if (sqlCon == null) {
            return new String[0];
        }
        // Builds a select on the table, in the dialect of the open connection, only to read its
        // column names.
        String sql = DataUtils.createSelectSQL(schemaName, tableName, DialectFactory.generateDialect(sqlCon));
        java.sql.Connection conn = sqlCon;
        // The connection is detached from sqlCon and handed to the column lookup, so the next
        // operation opens a new one.
        sqlCon = null;
        return DBUtils.checkInColumnNames(conn, sql);
    }

    /**
     * 把值写入列的SQL.
     */
    public abstract String createSql(Object value, String columnName, Calculator calculator);

    protected String tableSQL() {
        // Qualifies the table with the schema when one is set: schema "s" and table "t" give
        // "s.t", while a null or empty schema gives just "t".
        return schemaName == null || schemaName.length() == 0 ? tableName : schemaName + "." + tableName;
    }

    /**
     * 参数的值: 公式与参数先算出值, 空值为null, 日期为Timestamp.
     */
    protected static Object evalValue(Object value, Calculator calculator) {
        // Formulas and parameters are resolved through the calculator. Without a calculator, or
        // when evaluation throws (which is logged), the object itself goes on through the checks
        // below.
        if (value instanceof Formula && calculator != null) {
            try {
                value = calculator.evalValue(((Formula) value).getContent());
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else if (value instanceof Parameter && calculator != null) {
            try {
                value = calculator.evalValue(((Parameter) value).getName());
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // Anything DBUtils counts as null becomes null, which bindParameters sends as SQL NULL.
        if (DBUtils.isNULL(value)) {
            return null;
        }
        // A plain java.util.Date becomes a Timestamp with the same milliseconds; the java.sql date
        // and time types are left as they are.
        if (value instanceof Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time
                || value instanceof java.sql.Timestamp)) {
            return new java.sql.Timestamp(((Date) value).getTime());
        }
        // Numbers, booleans and the java.sql date types keep their type; every other value is
        // bound in its string form.
        if (value instanceof Number || value instanceof Boolean || value instanceof Date) {
            return value;
        }
        return value.toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DBTableAttr".equals(tagName)) {
                setSchemaName(reader.getAttrAsString("schema", null));
                setTableName(reader.getAttrAsString("table", null));
            } else if ("Connection".equals(tagName)) {
                // Only database connections are kept; any other connection type read from the XML
                // leaves the current database unchanged.
                Connection conn = DataXMLUtils.readXMLConnection(reader);
                if (conn instanceof DatabaseConnection) {
                    setDatabase((DatabaseConnection) conn);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DBTableAttr");
        if (schemaName != null) {
            writer.attr("schema", schemaName);
        }
        if (tableName != null) {
            writer.attr("table", tableName);
        }
        writer.end();
        if (database != null) {
            DataXMLUtils.writeXMLConnection(writer, database);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractDBOperation cloned = (AbstractDBOperation) super.clone();
        // The clone gets no connection and its own empty value queue, so it shares no JDBC state
        // or pending values with the original.
        cloned.sqlCon = null;
        cloned.parameterValues = new ArrayList();
        return cloned;
    }

    public String toString() {
        return database + ":" + tableSQL();
    }
}
