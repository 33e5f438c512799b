/*
 * Defines a form data source that can be read from and written to XML: it describes its fields as
 * a tree of StructureNode, reads and writes single values addressed by a DataBinding within a
 * Calculator context, and reports its parameters. EMPTY_DATASOURCE is an instance that holds
 * nothing.
 */
package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;

/**
 * 对应form那边配置的数据源。
 *
 */
public interface FormData extends XMLable {
    String XML_TAG = "FormDataSource";
    
    /**
     * 空的Form数据源.
     */
    FormData EMPTY_DATASOURCE = new FormData() {
        private static final long serialVersionUID = 4457423545960500801L;

        public Object clone() throws CloneNotSupportedException {
            // Holds no state, so the same instance is returned instead of a copy.
            return this;
        }

        public void readXML(XMLableReader reader) {

        }

        public void writeXML(XMLPrintWriter writer) {

        }

        public StructureNode[] getStructure() {
            // The shared empty array, so every call returns the same object.
            return StructureNode.EMPTY_ARRAY;
        }

        public Parameter[] getParameters(Calculator calculator) {
            // Unlike getStructure, each call builds a new empty array.
            return new Parameter[]{};
        }

        public Object getValue(DataBinding binding, Calculator calculator) {
            // null means no value for any binding, and the false from setValue means no value is
            // ever stored.
            return null;
        }

        public boolean setValue(Object value, DataBinding binding, Calculator calculator) {
            return false;
        }
    };
    
    
    /**
     * 返回结构
     * @return 返回结构.
     */
    StructureNode [] getStructure();
    

    /**
     * 返回[binding]的值
     * @param binding 绑定
     * @return 值
     */
    Object getValue(DataBinding binding, Calculator calculator);
    

    /**
     * 返回参数
     * @return 参数
     */
    Parameter [] getParameters(Calculator calculator);
    
    
    /**
     * 设置绑定对应的value.
     * @param value 值
     * @return 成功返回true,否则返回false;
     */
    boolean setValue(Object value, DataBinding binding, Calculator calculator);


}
