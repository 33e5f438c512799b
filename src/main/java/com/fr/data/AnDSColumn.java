/*
 * Names one column of one dataset, stored as the dataset name plus a TableDataColumn, and reads
 * and writes them as an AnDSColumn XML element.
 */
package com.fr.data;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * 对应多数据源， 即是记录数据集和列
 */
public class AnDSColumn implements XMLReadable, Serializable, Cloneable{
	
	private String dsName;
	private TableDataColumn column;

	/**
	 * 获取数据集名
	 * @return 数据集名
	 */
	public String getDsName() {
		return dsName;
	}

	/**
	 * 设置数据集名
	 * @param dsName 数据集名
	 */
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	/**
	 * 获取列
	 * @return 列
	 */
	public TableDataColumn getColumn() {
		return column;
	}

	/**
	 * 设置列
	 * @param column 列
	 */
	public void setColumn(TableDataColumn column) {
		this.column = column;
	}
	
	public String toString() {
		// E.g. dataset "ds1" and a column whose toString is "name" give "ds1.name".
		return this.dsName + "." + column;
	}
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("AnDSColumn")
				.attr("dsName", this.dsName);
		TableDataColumn.writeXML(writer, this.column);
		writer.end();
	}

	/**
	 * 读XML，供解析用的方法。
	 * @param reader xml Reader
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.setDsName(reader.getAttrAsString("dsName", null));
		}
		// Runs on each reader callback, the attribute pass included, so column holds whatever the
		// last call returned.
		this.column = TableDataColumn.readXML(reader);
	}
}
