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

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * 表单数据源对一个数据库表的操作: 连接, 表与schema.
 * 生成的SQL中的值按SQL字面量写出(字符串里的单引号成对转义).
 */
public abstract class AbstractDBOperation implements XMLable {
    private DatabaseConnection database;
    private String schemaName;
    private String tableName;
    private transient java.sql.Connection sqlCon;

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

    public java.sql.Connection getSqlCon() {
        return sqlCon;
    }

    /**
     * 还没有连接时打开连接.
     */
    public void createSQLConnection() {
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
        String sql = DataUtils.createSelectSQL(schemaName, tableName, DialectFactory.generateDialect(sqlCon));
        java.sql.Connection conn = sqlCon;
        sqlCon = null;
        return DBUtils.checkInColumnNames(conn, sql);
    }

    /**
     * 把值写入列的SQL.
     */
    public abstract String createSql(Object value, String columnName, Calculator calculator);

    protected String tableSQL() {
        return schemaName == null || schemaName.length() == 0 ? tableName : schemaName + "." + tableName;
    }

    /**
     * 值的SQL字面量: 公式与参数先算出值, 数字原样, 其余加单引号.
     */
    protected static String value2SQL(Object value, Calculator calculator) {
        if (value instanceof Formula && calculator != null) {
            try {
                value = calculator.evalValue(((Formula) value).getContent());
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else if (value instanceof Parameter) {
            value = ((Parameter) value).getValue();
        }
        if (DBUtils.isNULL(value)) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        String text = value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()).toString() : value.toString();
        StringBuffer sb = new StringBuffer("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.append('\'').toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DBTableAttr".equals(tagName)) {
                setSchemaName(reader.getAttrAsString("schema", null));
                setTableName(reader.getAttrAsString("table", null));
            } else if ("Connection".equals(tagName)) {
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
        cloned.sqlCon = null;
        return cloned;
    }

    public String toString() {
        return database + ":" + tableSQL();
    }
}
