/*
 * Submits a form report's data through a DBManipulation, which pairs a data-source name with a
 * DMLConfig describing the statements to run. execute first applies the inherited condition and
 * returns quietly when it fails. It then builds a calculator holding the report, the data source
 * and the session parameters, and hands it to DBCommitWrapper together with the connection given
 * through setConnection. XML reading accepts the layout delegated to DBManipulation, and
 * readOldXML turns an attribute-and-Column layout into an IntelliDMLConfig.
 */
package com.fr.report.write;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.dml.Table;
import com.fr.report.Report;
import com.fr.report.WriteReport;
import com.fr.report.core.FormException;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.DMLConfig;
import com.fr.report.write.config.IntelliDMLConfig;

import java.sql.Connection;
import java.util.Map;

/**
 * Default SQL submitter.
 */
public class BuiltInSQLSubmiter extends AbstractSubmiter {

    private DBManipulation dbManipulation;

    /**
     * Connection supplied from outside and passed to DBCommitWrapper as is; this class neither
     * opens nor closes it.
     */
    private Connection conn;

    public DBManipulation getDBManipulation() {
        return dbManipulation;
    }

    public  void setDBManipulation(DBManipulation dbManipulation) {
        this.dbManipulation = dbManipulation;
    }

    public String getDBName() {
        return dbManipulation == null ? null : dbManipulation.getDBName();
    }

    /**
     * The setters for database name and DML config create the DBManipulation on demand, so either
     * may be called first. Both getters return null until one of the setters has run.
     */
    public void setDBName(String dbname) {
        if (dbManipulation == null) {
            dbManipulation = new DBManipulation();
        }

        dbManipulation.setDBName(dbname);
    }

    public DMLConfig getDmlConfig() {
        return dbManipulation == null ? null : dbManipulation.getDmlConfig();
    }

    public void setDmlConfig(DMLConfig dmlConfig) {
        if (dbManipulation == null) {
            dbManipulation = new DBManipulation();
        }

        dbManipulation.setDmlConfig(dmlConfig);
    }

    /**
     * 提交数据
     * @param report   报表
     * @param dataSet 数据源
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

        // Only WriteReport instances are accepted. Any other report type aborts with FormException
        // before anything reaches the database.
        if (!(report instanceof WriteReport)) {
            throw new FormException("Application can only submit the data of form report.");
        }

        // 计算环境
        Calculator c = Calculator.createCalculator();

        // 设置常用变量
        c.setAttribute(reportClass == null ? reportClass = classForName("com.fr.report.Report") : reportClass, report);
        c.setAttribute(tableDataSourceClass == null ? tableDataSourceClass = classForName("com.fr.data.TableDataSource") : tableDataSourceClass, dataSet);

        // Session parameters become a namespace so DML column values can reference them. It is
        // removed in finally whether or not the commit throws.
        ParameterMapNameSpace map = ParameterMapNameSpace.create(sessionIDInfor);
        c.pushNameSpace(map);
        try {
            DBCommitWrapper.commit2db(c, dbManipulation, conn);
        } finally {
            c.removeNameSpace(map);
        }
    }


    /**
     *  读取Submiter的xml对象
     *  @param reader xml读入流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // At the attribute event of this submitter's element, a new DBManipulation replaces any
        // previous one before child nodes are read into it.
        if (reader.isAttr()) {
            dbManipulation = new DBManipulation();
        }
        dbManipulation.readXML(reader);
    }

    /**
     * 读取老版本的xml描述的DBValueSubmitter
     * @param reader    xml读入流
     */
    public void readOldXML(XMLableReader reader) {
        XMLReadable r = new XMLReadable(){

            public void readXML(XMLableReader reader) {
                if (reader.isAttr()) {
                    // 这些信息转换到DBManipulation上
                    String val = null;
                    // The dsName and tableName attributes are mapped onto the DBManipulation. An
                    // IntelliDMLConfig is installed even when tableName is absent.
                    if ((val = reader.getAttrAsString("dsName", null)) != null) {
                        setDBName(val);
                    }
                    IntelliDMLConfig iConf = new IntelliDMLConfig();
                    setDmlConfig(iConf);
                    if((val = reader.getAttrAsString("tableName", null)) != null) {
                        iConf.setTable( new Table(val));
                    }
                }
                // Each Column child becomes a ColumnConfig on the current config, with
                // skipUnmodified passed as false. If no config exists yet, an IntelliDMLConfig is
                // created first.
                if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
                    String name = reader.getAttrAsString("name", null);
                    boolean isKeyColumn = reader.getAttrAsBoolean("isKey", false);
                    DMLConfig conf = getDmlConfig();
                    if (conf == null) {
                        conf = new IntelliDMLConfig();
                        setDmlConfig(conf);
                    }
                    Object value = DBManipulation.readColumnValue(reader);
                    conf.addColumnConfig(new ColumnConfig(name, value, isKeyColumn, false));
                }
            }
        };

        reader.readXMLObject(r);
    }

    /**
     *  写出Submiter的xml对象
     *  @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (dbManipulation != null) {
            dbManipulation.writeXML(writer);
        }
    }

    public String toString() {
        return dbManipulation == null ? "" : dbManipulation.toString();
    }

    /**
     * Deep-copies the DBManipulation, and with it the DML config, so the clone can be edited on
     * its own. The connection reference stays shared.
     */
    public Object clone() throws CloneNotSupportedException {
        BuiltInSQLSubmiter submiter = (BuiltInSQLSubmiter)super.clone();
        if (dbManipulation != null) {
            submiter.dbManipulation = (DBManipulation)dbManipulation.clone();
        }

        return submiter;
    }

    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    public Connection getConnection() {
        return conn;
    }
    
    /**
     * These static fields hide the same-named caches in AbstractSubmiter, so this class resolves
     * and caches its own copies of the Class keys.
     */
    static Class reportClass;
    static Class tableDataSourceClass;
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
