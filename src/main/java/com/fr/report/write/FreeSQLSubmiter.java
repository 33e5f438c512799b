/*
 * Runs one literal SQL statement against a named data source when the inherited condition holds.
 * If no connection was set, execute opens one from the data source name for this call only, then
 * closes and forgets it. A connection that was set is used and left open. Failures are rolled back
 * and rethrown as FormException, and a Database element is also accepted as a source of the name.
 */
package com.fr.report.write;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.Report;
import com.fr.report.core.FormException;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

/**
 * Free SQL submitter.
 */
public class FreeSQLSubmiter extends AbstractSubmiter {
    /**
     * 数据库名字
     */
    private String dbName;

    /**
     * SQL
     */
    private String sql;

    private Connection conn;

    /**
     * 返回数据库名字
     * @return  数据库的名字
     */
    public String getDBName() {
        return dbName;
    }

    /**
     * 设置数据库名字
     * @param dbName 数据库的名字
     */
    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * get SQL.
     * @return SQL
     */
    public String getSQL() {
        return sql;
    }

    /**
     * set SQL.
     *
     * @param sql SQL
     */
    public void setSQL(String sql) {
        this.sql = sql;
    }

    /**
     * 提交数据
     * @param report   报表
     * @param dataSet 数据源集
     * @param sessionIDInfor
     * @throws Exception
     */
    public void execute(Report report, TableDataSource dataSet, Map sessionIDInfor) throws Exception {
        try {
            // 如果不满足条件就直接返回
            super.execute(report, dataSet, sessionIDInfor);
        } catch (MismatchException e) {
            return;
        }
        // Without both a data source name and SQL the call does nothing, so a half-configured
        // submitter never touches the database.
        if (this.dbName == null || this.sql == null) {
            return;
        }
        NameDatabaseConnection options = new NameDatabaseConnection(this.dbName);
        // release records whether the connection was opened here, and only such a connection is
        // closed in finally. For example, if conn is null on entry, release becomes true and conn
        // is null again afterwards.
        boolean release = false;
        if (this.conn == null) {
            release = true;
            try {
                conn = options.createConnection();
            } catch (Exception e) {
                DBUtils.rollback(conn);
                throw new FormException("can't connect to Database: " + dbName + "\n" + e.getMessage(), e);
            }
        }
        try {
            // The whole SQL string goes to a single Statement.execute, with no parameter binding
            // and no commit here. Committing depends on the connection's auto-commit setting or on
            // the caller.
            Statement stmt = conn.createStatement();
            stmt.execute(sql);
        } catch (Exception e) {
            DBUtils.rollback(conn);
            throw new FormException("submiter error happens.\n" + e.getMessage(), e);
        } finally {
            if (release) {
                DBUtils.closeConnection(conn);
                // 自己创建的连接用完即关闭，不再保留
                conn = null;
            }
        }
    }

    /**
     * 读取Submiter的xml对象
     * @param reader xml读入流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if(reader.isChildNode()) {
            String tagName = reader.getTagName();
            if("DBName".equals(tagName)) {
                String dbName;
                if ((dbName = reader.getElementValue()) != null) {
                    setDBName(dbName);
                }
            } else if("SQL".equals(tagName)) {
                String sql;
                if ((sql = reader.getElementValue()) != null) {
                    setSQL(sql);
                }
            } else if("Database".equals(tagName)) {
                // Only the connection's name is kept from a Database element; the rest of the
                // definition read from it is discarded.
                NameDatabaseConnection options = (NameDatabaseConnection)DataXMLUtils.readXMLConnection(reader);
                setDBName(options.getName());
            }
        }
    }

    /**
     * 写出Submiter的xml对象
     * @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Name and SQL are written before the inherited Condition element.
        writer.startTAG("DBName").textNode(getDBName()).end()
                .startTAG("SQL").textNode(getSQL()).end();
        super.writeXML(writer);
    }

    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    public Connection getConnection() {
        return conn;
    }

}
