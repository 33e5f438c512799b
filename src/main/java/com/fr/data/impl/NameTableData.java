/*
 * Refers to a data set by name and resolves it through DataUtils with the current calculator each
 * time parameters or a model are needed. A name that does not resolve, or that resolves to this
 * object, yields no parameters and an empty model with a logged error. Only the name is stored in
 * XML and used for equality and hashing.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.report.script.Calculator;

/**
 * 按名字引用一个数据集: 先找计算环境里(模板)的数据集, 再找服务器数据集.
 */
public class NameTableData implements TableData {
    private static final long serialVersionUID = 1L;

    private String name;

    public NameTableData() {
    }

    public NameTableData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Parameter[] getParameters(Calculator calculator) {
        TableData td = DataUtils.getTableData(calculator, name);
        // Resolving to itself would make this method call itself without end, so that case is
        // treated like a missing data set.
        if (td == null || td == this) {
            return new Parameter[0];
        }
        return td.getParameters(calculator);
    }

    /**
     * 名字找不到数据集时返回空的数据模型.
     */
    public DataModel createDataModel(Calculator calculator) {
        TableData td = DataUtils.getTableData(calculator, name);
        if (td == null || td == this) {
            FRContext.getLogger().error("Cannot find the TableData named \"" + name + "\".");
            return DataModel.EMPTY_DATAMODEL;
        }
        return td.createDataModel(calculator);
    }

    public void readXML(XMLableReader reader) {
        // A null element value keeps the current name.
        if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            if (text != null) {
                this.name = text;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Name").textNode(name).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof NameTableData && ComparatorUtils.equals(name, ((NameTableData) obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // The only field is an immutable String, so the field-by-field copy is a full clone.
        return super.clone();
    }

    public String toString() {
        return "NameTableData[" + name + "]";
    }
}
