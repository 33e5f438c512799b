/*
 * Provides a dictionary whose SQL is a template, rendered against the calculator each time data is
 * needed and run on a configured database connection. asTableData renders sqlFormula and wraps the
 * result in a DBTableData. getDependence adds the parameter names used in the formula to the
 * inherited dependencies. readXML, writeXML and clone carry the formula and the connection.
 */
package com.fr.data.impl;

import com.fr.base.ArrayUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.util.BaseScriptUtils;
import com.fr.util.ParameterHelper;

/**
 * 运行时动态sql的数据源
 */
public class DynamicSQLDict extends FormulaDisplayDictionary{

    private DatabaseConnection databaseConnection; // 数据库连接。

    private String  sqlFormula;

    public void setDatabaseConnection(DatabaseConnection databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    public DatabaseConnection getDatabaseConnection() {
        return databaseConnection;
    }

    public void setSqlFormula(String sqlFormula) {
        this.sqlFormula = sqlFormula;
    }

    public String getSqlFormula() {
        return sqlFormula;
    }

    /**
     * 表数据
     * @param caculatro 计算者
     * @return 表数据
     */
    protected TableData asTableData(Calculator caculatro) {
        // The formula is re-rendered on every call, so different parameter values in the
        // calculator yield different SQL; the connection is passed through as it is, even when
        // null.
        return  new DBTableData(
              this.databaseConnection,
              TemplateUtils.renderTpl(caculatro, sqlFormula)
        );
    }

    public String[] getDependence(Calculator cal) {
        String[] super_ = super.getDependence(cal);
        // Parameter names found in the formula text are appended after the inherited dependencies.
        String[] using = BaseScriptUtils.getDependenceByParameter(ParameterHelper.analyze4Parameters(sqlFormula));
        return (String[]) ArrayUtils.addAll(super_, using);
    }

    /**
     * 是否是相同的数据对象
     * @param obj 对象
     * @return 是否相同，相同返回true
     */
    public boolean equlas(Object obj){
        // True when obj is a DynamicSQLDict, the inherited comparison holds and both connections
        // match by ComparatorUtils.equals; the formula itself is not compared.
        return obj instanceof DynamicSQLDict
                && super.equals(obj)
                && ComparatorUtils.equals(((DynamicSQLDict)obj).databaseConnection, this.databaseConnection);

    }

    /**
     * 从xml读取
     * @param reader xml阅读者
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("Formula".equals(reader.getTagName())){
                // The element value is stored even when it is null, which clears any earlier
                // formula.
                String formula = reader.getElementValue();
                this.setSqlFormula(formula);
            } else if ("Connection".equals(reader.getTagName()) ){
                // Only the Connection tag is read here, and only a DatabaseConnection result is
                // kept.
                Connection dbcon=DataXMLUtils.readXMLConnection(reader);
    			if(dbcon instanceof DatabaseConnection){
    				this.setDatabaseConnection((DatabaseConnection) dbcon);
    			}
            }
        }
    }

    /**
     * 写到xml文件中
     * @param writer 流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Blank formulas are not written, so reading the file back leaves sqlFormula unset.
        if (StringUtils.isNotBlank(this.sqlFormula)){
            writer.startTAG("Formula").textNode(this.sqlFormula).end();
        }
        if(this.databaseConnection != null){
			DataXMLUtils.writeXMLConnection(writer, getDatabaseConnection());
		}
    }
    /**
     * 克隆直接返回clone
     * @return 克隆对象
     * @throws CloneNotSupportedException 抛错
     */
	public Object clone() throws CloneNotSupportedException {
        DynamicSQLDict object = (DynamicSQLDict) super.clone();
        if(this.databaseConnection != null) {
        	// The connection and condition are deep-cloned so the copy's settings can change
        	// independently of the original.
        	object.databaseConnection = (DatabaseConnection)databaseConnection.clone();
        }
        if(this.condition != null) {
            object.condition = (Condition)this.condition.clone();
        }
        return object;
    }
}
