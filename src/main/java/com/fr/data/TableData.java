/*
 * Defines a table data source that reports its parameters, builds a DataModel within a Calculator
 * context, and can be read from and written to XML, cloned and serialized. EMPTY_TABLEDATA is an
 * instance that holds nothing and always yields the empty data model.
 */
package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;

import java.io.Serializable;

/**
 * 统计报表的数据源配置对象,所有数据源配置都必须继承这个接口
 * 定义了createDataModel的接口方法,从TableData读取出DataModel的地方有统一的实现方式
 *
 */
public interface TableData extends XMLReadable, XMLWriter, Cloneable, Serializable {
    /**
     * 指明这个类对应在XML中的标签名.
     */
    public static final String XML_TAG = "TableData";
    
    /**
     * 声明为空
     */
    public static final TableData EMPTY_TABLEDATA = new TableData(){
        private static final long serialVersionUID = 4457423545960500801L;
        public Parameter[] getParameters(Calculator calculator) {
            return new Parameter[0];
        }

        public Object clone() throws CloneNotSupportedException {
            // Holds no state, so clone hands back the same shared instance.
            return this;
        }

        public void readXML(XMLableReader reader) {

        }

        public void writeXML(XMLPrintWriter writer) {

        }

        public boolean equals(Object obj) {
        	// Delegates to Object.equals, so this instance equals only itself.
        	return super.equals(obj);
        }

        public DataModel createDataModel(Calculator calculator) {
            // Always the shared empty model, whatever the calculator holds.
            return DataModel.EMPTY_DATAMODEL;
        }
    };
    
    /**
     * 获得变量的所有数据集参数
     * @return 参数
     */
    public Parameter[] getParameters(Calculator calculator);
    
    /**
     * 应用该数据源计算，返回数据模型。
     * @param calculator 计算环境。
     * @return 产生结果的DataModel。
     */
    public DataModel createDataModel(Calculator calculator);
    
    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException;
    
    /**
     * equals()
     */
    public boolean equals(Object o);
}
