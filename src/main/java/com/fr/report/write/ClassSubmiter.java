/*
 * Hands submission to a Submiter implementation named by className. After the inherited condition
 * passes, a new instance is created on each execute and receives the same report, data source and
 * session map. Only the class name and the condition are persisted. Connections are neither stored
 * nor returned.
 */
package com.fr.report.write;

import com.fr.base.core.A;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.Report;

import java.sql.Connection;
import java.util.Map;

/**
 * Execute submitter class.
 */
public class ClassSubmiter extends AbstractSubmiter {
    private String className;

    public ClassSubmiter() {
    }

    public ClassSubmiter(String className) {
        setClassName(className);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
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
        // The resulting class must have an accessible no-argument constructor and implement
        // Submiter; otherwise newInstance or the cast throws, and the exception propagates.
        Class clazz = A.B(getClassName());
        Submiter op = (Submiter)clazz.newInstance();
        op.execute(report, dataSet, sessionIDInfor);
    }

    /**
     *  读取Submiter的xml对象
     *  @param reader xml读入流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a Class child element carries the name. A missing className attribute leaves the
        // current value unchanged.
        if (!reader.isChildNode() || !reader.getTagName().equals("Class")) {
            return;
        }
        String clazz;
        if ((clazz = reader.getAttrAsString("className", null)) != null) {
            setClassName(clazz);
        }
    }

    /**
     *  写出Submiter的xml对象
     *  @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Class").attr("className", getClassName()).end();
        super.writeXML(writer);  
    }

    public void setConnection(Connection conn) {
        
    }

    public Connection getConnection() {
        return null;
    }
}
