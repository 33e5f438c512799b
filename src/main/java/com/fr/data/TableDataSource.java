package com.fr.data;

import com.fr.base.XMLable;

import java.util.Iterator;

/**
 *
 * TableDataSource是一个xml配置对象.这个类主要就是用于保持一组TableData, 并且提供一下这组TableData的
 * 基本控制方法. 
 *
 */
public interface TableDataSource extends XMLable{
	/**
	 * 返回所有TableData名字的迭代器.
	 * @return 迭代器
	 */
	Iterator getTableDataNameIterator();

	/**
	 * 某名字对应的TableData.
	 * @param name TableData名字
	 * @return TableData对象.
	 */
	TableData getTableData(String name);
	
	/**
	 * 设置一个TableData,这TableData的名字为name
	 * @param name TableData名
	 * @param tableData TableData对象
	 */
	void putTableData(String name, TableData tableData);
	
	/**
	 * 设置tableData的名字oldName->newName
	 * @param oldName 原名
	 * @param newName 新名
	 * @return 成功返回true, 否则返回false.
	 */
	boolean renameTableData(String oldName, String newName);
	
	/**
	 * 删除名为name的TableData.
	 * @param name TableData名字
	 */
	void removeTableData(String name);
	
	/**
	 * 删除所有的TableData
	 */
	void clearAllTableData();
}
