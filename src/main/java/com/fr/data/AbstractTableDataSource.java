/*
 * Keeps named table datasets in two parallel lists, where the name at index i belongs to the
 * dataset at index i. Every add and remove updates both lists together to keep that alignment.
 * Lookups go through indexOf on the name list, and insertion order is kept. readXML fills the
 * lists from a TableDataMap element and writeXML emits them in the same order. clone copies the
 * names and clones each dataset, while copyDataSourceAttr shares the same lists with another
 * source.
 */
package com.fr.data;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.MultiTDTableData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractTableDataSource implements TableDataSource {
    public static final String XML_TAG = "TableDataMap";

    protected List tableDataNameList = new ArrayList();
    protected List tableDataList = new ArrayList();	// 数据集列表;

    /**
	 * 返回数据集的名称的迭代器;
	 * 
	 * @return 迭代器
	 */
	public Iterator getTableDataNameIterator() {
		return tableDataNameList.iterator();
	}
	
	/**
	 * 取得数据集名称对应的具体数据集;
	 * 
	 * @param name 数据集名称
	 * @return 数据集
	 */
	public TableData getTableData(String name) {
		// indexOf uses equals, so lookup is by name content; an unknown name gives null.
		int index = tableDataNameList.indexOf(name);
		return (index == -1 ? null : (TableData)tableDataList.get(index));
	}

	/**
	 * 存放数据集;
	 * 
	 * @param name 数据集名称
	 * @param tableData
	 */
	public void putTableData(String name, TableData tableData) {
		// A null name is ignored. A null dataset removes the existing entry, an existing name is
		// replaced in place at the same position, and a new name is appended.
		if (name == null) {
			return;
		}

		int index = tableDataNameList.indexOf(name);
		if (tableData == null) {
			if (index != -1) {
				tableDataNameList.remove(index);
				tableDataList.remove(index);
			}
		} else {
			if (index != -1) {
				tableDataList.set(index, tableData);
			} else {
				tableDataNameList.add(name);
				tableDataList.add(tableData);
			}
		}
	}

	/**
	 * 重新命名数据集;
	 * @param oldName 原名称;
	 * @param newName 新名称;
	 * @return 成功与否;
	 */
	public boolean renameTableData(String oldName, String newName) {
		// Fails on a null name, on identical names and on an unknown old name; only the name list
		// changes, so the dataset keeps its index.
		if(newName == null || oldName == null) {
			return false;
		} else if(ComparatorUtils.equals(oldName, newName)) {
			return false;
		}
				
		int index = tableDataNameList.indexOf(oldName);
		if(index != -1) {
			tableDataNameList.set(index, newName);
			return true;
		}
		
		return false;
	}
	
	/**
	 * 删除数据集;
	 * @param name 名称;
	 */
	public void removeTableData(String name) {
		if (name == null) {
			return;
		}

		int index = tableDataNameList.indexOf(name);
		if (index != -1) {
			tableDataNameList.remove(index);
			tableDataList.remove(index);
		}
	}

	/**
	 * 清空所有数据集;
	 */
	public void clearAllTableData() {
		tableDataNameList.clear();
		tableDataList.clear();
	}
	
	public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && reader.getTagName().equals(XML_TAG)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // An attribute pass clears all datasets first, so reading replaces the
                    // contents rather than merging into them.
                    if (reader.isAttr()) {
                    	AbstractTableDataSource.this.clearAllTableData();
                    }

                    if (reader.isChildNode()) {
                    	final String name = reader.getAttrAsString("name", null);

                    	// A NameTableData child wraps the dataset in an inner TableData element;
                    	// any other child is itself the dataset.
                    	if ("NameTableData".equals(reader.getTagName())) {
                    		reader.readXMLObject(new XMLReadable() {
                    			public void readXML(XMLableReader reader) {
                                	if (reader.getTagName().equals("TableData")) {
                    					TableData td = DataXMLUtils.readXMLTableData(reader);
                    					putTableData(name, td);
                    				} 
                    			}
                    		});
                    	} else {
                    		TableData td = DataXMLUtils.readXMLTableData(reader);
                    		// A MultiTDTableData is given a back reference to this source before
                    		// it is stored.
                    		if (td instanceof MultiTDTableData){
                    			((MultiTDTableData)td).setTableDataSource(AbstractTableDataSource.this);
                    		}
        					putTableData(name, td);
                    	}
                    }
                }
            });
        }
	}
    
    public void writeXML(XMLPrintWriter writer) {
		Iterator iterator = this.getTableDataNameIterator();
		
		// Nothing is written, not even the empty tag, when there are no datasets.
		if (iterator.hasNext()) {
			writer.startTAG(XML_TAG);	
			
			while (iterator.hasNext()) {
				String name = (String)iterator.next();
				TableData tableData = this.getTableData(name);
				
				DataXMLUtils.writeXMLTableData(writer, tableData, name);
			}
			
			writer.end();
		}
	}
    
	public Object clone() throws CloneNotSupportedException {
		AbstractTableDataSource cloned = (AbstractTableDataSource)super.clone();
		
		List cloneList = new ArrayList();
		cloneList.addAll(this.tableDataNameList);
		cloned.tableDataNameList = cloneList;
		
		cloneList = new ArrayList();
		for(int i = 0; i < this.tableDataList.size(); i++) {
			TableData td = (TableData)this.tableDataList.get(i);
			// Datasets are cloned one by one, so the copy does not share them; the names are
			// copied by reference.
			cloneList.add(td.clone());
		}
		
		cloned.tableDataList = cloneList;
		
		return cloned;
	}
	
	/**
	 * 将本数据源的数据集列表共享给指定数据源(不复制)
	 */
	protected void copyDataSourceAttr(AbstractTableDataSource cloned) {
		// Unlike clone, the other source gets the same list objects, so later changes made through
		// either source show in both.
		cloned.tableDataList = this.tableDataList;
		cloned.tableDataNameList = this.tableDataNameList;
	}
}
