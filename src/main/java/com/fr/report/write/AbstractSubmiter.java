/*
 * Gates every submitter on an optional formula condition. execute evaluates the condition against
 * the report and data source, and throws MismatchException unless the result is Boolean.TRUE.
 * Subclasses catch that exception and skip their own work. The condition is the only state
 * persisted here, as a Condition child element.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.Report;
import com.fr.report.core.SimpleCellValueNameSpace;
import com.fr.report.script.Calculator;

import java.util.Map;

/**
 * Abstract class to submit WabReport data.
 */
public abstract class AbstractSubmiter implements Submiter {
    /**
     * Formula text evaluated by execute; it is written to XML only when it is non-blank.
     */
    private String condition;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * 提交数据
     * @param report   报表
     * @param dataSet 数据源集
     * @param sessionIDInfor
     * @throws Exception
     */
    public void execute(Report report, TableDataSource dataSet, Map sessionIDInfor) throws Exception {
        // 没有设置条件时不做检查
        if (StringUtils.isBlank(condition)) {
            return;
        }

        // A fresh calculator is created on each call. The report and data source are registered as
        // attributes keyed by their Class objects, so a formula can reach them by type.
        Calculator c = Calculator.createCalculator();
        // 初始化计算环境
        c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        // 设置常用变量
        c.setAttribute(reportClass == null ? reportClass = classForName("com.fr.report.Report") : reportClass, report);
        c.setAttribute(tableDataSourceClass == null ? tableDataSourceClass =  classForName("com.fr.data.TableDataSource") : tableDataSourceClass, dataSet);

        Object obj = c.evalValue(condition);
        // Only an actual Boolean.TRUE passes. A null result, Boolean.FALSE or the string "true"
        // all lead to MismatchException.
        if (!Boolean.TRUE.equals(obj)) {
            FRContext.getLogger().info("The condition " + condition + " is non-compliance");
            throw new MismatchException();
        }
    }

    /**
     *  读取Submiter的xml对象
     *  @param reader xml读入流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            setCondition(reader.getElementValue());
        }
    }

    /**
     *  写出Submiter的xml对象
     *  @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        if (StringUtils.isNotBlank(condition)) {
            writer.startTAG("Condition").textNode(condition).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Lazily filled caches of the Class keys used in execute. The first call resolves them by name
     * and later calls reuse them.
     */
    static Class reportClass;
    static Class tableDataSourceClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // Turns a missing class into an unchecked error, so callers need not handle
            // ClassNotFoundException.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
