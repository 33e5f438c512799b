/*
 * Dictionary whose entries come from a table data source, with key and value columns chosen by
 * position. getDependence merges the superclass's parameter names with those the table data
 * declares. readXML accepts two tag names and stores the column indices one lower than the written
 * numbers. The table data may come from a name attribute or a nested TableData element, and a
 * Condition may also be given. writeXML writes the table data under TableDataDictAttr, and
 * equality adds a table data comparison to the superclass's.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/***
 * 1.字典内容应该是由一个 可选的表数据 +条件+1个列 构成
 * 2.符合tableData标准的数据可以具有多列
 * 3.此时应该允许选择列.隐式是第一列
 * 
 * 4.字典对应条件不能为空.否则就对应所有.多个的时候应该再重复.
 */
public class TableDataDictionary extends FormulaDisplayDictionary {
	private TableData tableData;

	private transient List kvs;

	public TableDataDictionary() {
		// The default uses the empty table data, column 0 for keys and column 1 for values.
		this(TableData.EMPTY_TABLEDATA, 0, 1);
	}
	
	public TableDataDictionary(TableData td, int keyIndex, int valIndex) {
		setTableData(td);
		setKeyColumnIndex(keyIndex);
		setValueColumnIndex(valIndex);
	}
	
	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}
	
	public TableData getTableData() {
		return this.tableData;
	}
		
	public String[] getDependence(Calculator calculator) {
		List list = new ArrayList();
		
		// 条件与公式绑定会自动找参数的,tabledata的参数需要额外找
		String[] searchParam = super.getDependence(calculator);
		// Names are not deduplicated, so a parameter used by both the condition and the table data
		// appears twice.
		if(searchParam!=null){
			for(int i=0; i< searchParam.length; i++){
				list.add(searchParam[i]);
			}
		}
		
		// FIXME tableData不作为公式,目前只能手动取
		if (tableData != null) {
			Parameter[] ps = tableData.getParameters(calculator);
			// Null parameter arrays, null parameters and unnamed parameters are skipped.
			if(ps != null) {
				for (int i = 0; i < ps.length; i++) {
					Parameter p = ps[i];
					if (p != null && p.getName() != null) {
						list.add(p.getName());
					}
				}
			}
		}
		
		return (String[]) list.toArray(new String[0]);
	}
	
	protected TableData asTableData(Calculator calculator) {
		// The calculator is not used; the stored table data is returned as is.
		return getTableData();
	}
	
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	
        if (reader.isChildNode()) {
            String tmpStr = reader.getTagName();
            if ("TableDataDictAttr".equals(tmpStr) || "TableDataMapAttr".equals(tmpStr)) {// 兼容以前
                String tmpStr2;

                if ((tmpStr2 = reader.getAttrAsString("keyColumnIndex", null)) != null) {
                	// The stored index is 1-based, so "1" becomes column 0; text that is not a
                	// number makes parseInt throw NumberFormatException.
                	setKeyColumnIndex(Integer.parseInt(tmpStr2) - 1);
                }
                if ((tmpStr2 = reader.getAttrAsString("valueColumnIndex", null)) != null) {
                	setValueColumnIndex(Integer.parseInt(tmpStr2) - 1);
                }
                // A name alone is wrapped in NameTableData. A nested TableData element read
                // afterwards replaces it.
                if ((tmpStr2 = reader.getAttrAsString("tableDataName", null)) != null) {
                	// 隐式的NameTableData
                    setTableData(new NameTableData(tmpStr2));
                }

                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("TableData".equals(reader.getTagName())) {
                            	setTableData(DataXMLUtils.readXMLTableData(reader));
                            }
                            if ("Condition".equals(reader.getTagName())) {
                            	// Sets the inherited condition field.
                            	condition = DataXMLUtils.readCondition(reader);
                            }
                        }
                    }

                });
            }
        }
    }

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		
        // Only the table data is written inside this tag.
        writer.startTAG("TableDataDictAttr");
        DataXMLUtils.writeXMLTableData(writer, getTableData());
        writer.end();
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		
		if (!(obj instanceof TableDataDictionary)) {
			return false;
		}

		// This class adds the type check and the table data. The rest of the comparison is
		// left to the superclass.
		TableData otherData = ((TableDataDictionary) obj).tableData;
		// Null-safe comparison, and both sides must also be equal by the superclass's rules.
		return (tableData == null ? otherData == null : tableData.equals(otherData)) && super.equals(obj);
	}
	
	public String toString() {
		return "TableDataDict[" + this.getTableData() + "]";
	}
	
	public Object clone() throws CloneNotSupportedException {
		return (TableDataDictionary) super.clone();
	}
}
