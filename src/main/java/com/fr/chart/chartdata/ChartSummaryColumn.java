package com.fr.chart.chartdata;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.util.function.DataFunction;

/**
 * One value column of a chart: the source column name, an optional display name and an optional
 * summary function that folds many rows into one value.
 */
public class ChartSummaryColumn implements XMLable {

	private static final long serialVersionUID = -2135888529314245155L;
	
	private String name = null;
	private String customName;
	private DataFunction function = null;
	
	public ChartSummaryColumn() {
		
	}
	
	public ChartSummaryColumn(String name) {
		this(name, null);
	}
	
	public ChartSummaryColumn(String name, DataFunction function) {
		setName(name);
		setFunction(function);
	}
	
	/**
	 * 构造函数
	 * @param name 列名
	 * @param customName 定制名字
	 * @param function 汇总函数
	 */
	public ChartSummaryColumn(String name, String customName, DataFunction function) {
		setName(name);
		setCustomName(customName);
		setFunction(function);
	}
	
	/**
	 * Returns column name.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Set column name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
     * 设置定制名字
     */
    public void setCustomName(String name){
    	this.customName = name;
    }

    /**
     * 返回定制名字
     * return 定制名字
     */
    public String getCustomName(){
        return this.customName;
    }
	
	/**
	 * Returns summary function. If the data column don't need summary, returns null.
	 */
	public DataFunction getFunction() {
		return this.function;
	}
	
	/**
	 * Set summary function. If the data column don't need summary, set to null.
	 */
	public void setFunction(DataFunction function) {
		this.function = function;
	}
	
	/**
	 * Indicates whether some other object is "equal to" this one.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof ChartSummaryColumn)) {
			return false;
		}
		
		ChartSummaryColumn bc = (ChartSummaryColumn)obj;
		
		// Equality covers name, custom name and function, so two columns that differ only in
		// display name are not equal.
		return ComparatorUtils.equals(bc.getName(), this.getName()) 
			&& ComparatorUtils.equals(bc.getCustomName(), this.getCustomName())
			&& ComparatorUtils.equals(bc.getFunction(), this.getFunction());
	}
	
	/**
	 * Returns a clone of this column.
	 * NOTE: if your subclass has members that are not natively cloneable, overwrite this method
	 */
	public Object clone() throws CloneNotSupportedException {
		ChartSummaryColumn dtc = (ChartSummaryColumn)super.clone();
		
		// clone dataFunction.
		
		if(this.getFunction() != null) {
			// The function keeps running state between addData and reset, so each copy gets its
			// own clone instead of sharing one.
			dtc.setFunction((DataFunction)this.getFunction().clone());
		}
		return dtc;
	}
	/**
	 * Reads xml from reader.
	 */
	public void readXML(XMLableReader reader) {
		if(reader.isAttr()){
			String attrValue = null;
			if((attrValue = reader.getAttrAsString("name", null)) != null) {
				this.name = attrValue;
			}
			// The attribute holds a class name, matching what writeXML stores; any failure to
			// rebuild the function is rethrown unchecked, which stops the read.
			if((attrValue = reader.getAttrAsString("function", null)) != null) {// deal with dataFunction
			    try {
					setFunction(DataXMLUtils.readXMLDataFunction(attrValue));
				} catch(Exception ex) {
					throw new RuntimeException(ex.getMessage(), ex);
				}
            }
		    if((attrValue = reader.getAttrAsString("customName", null)) != null) {
		        this.setCustomName(attrValue);
            }
		}
	}
	/**
	 * Writes xml to writer.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ChartSummaryColumn").attr("name", this.getName());
		if(this.getFunction() != null) {
			// Only the function's class name is written, so any settings inside the function
			// instance are not kept on save.
			writer.attr("function", this.getFunction().getClass().getName());
		}
		// Written even when null; readXML skips a missing attribute, so the custom name then stays
		// null on reload.
		writer.attr("customName", this.getCustomName());
		writer.end();
	}
}
