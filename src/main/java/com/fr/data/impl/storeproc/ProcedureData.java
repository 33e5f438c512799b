/*
 * Presents one procedure output as a DataModel. The rows live in the wrapped
 * StoreProcedureParameter rather than here, so setSpp must come before any row access. Column
 * count and names are set separately by StoreProcedureDataModel, and index records the output's
 * position in the procedure's output list.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.DataModel;
import com.fr.data.TableDataException;

import java.util.List;

public abstract class ProcedureData implements DataModel{
	//在Data中包装了一个StoreProcedureParameter,用来传递数据
	private StoreProcedureParameter spp;
	//包装过程中，ResultsetMeteDataEx对象中的数据
	private int columnCount;//列数目
	private String[] columnName;//列名
	
	private int index;
	private StoreProcedure storeProcedure;

	//返回数据
	public void setRow_list(List row_list) {
		// Delegates to spp, so a null spp throws NullPointerException; the given list is stored by
		// reference.
		spp.setRow_list(row_list);
	}
	
	public List getRow_list() {
		return spp.getRow_list();
	}

	public void setColumnCount(int c) {
		this.columnCount = c;
	}

	public int getColumnCount() {
		return this.columnCount;
	}

	public void setIndex(int i) {
		this.index = i;
	}

	public int getIndex() {
		return this.index;
	}

	public void setSpp(StoreProcedureParameter spp) {
		this.spp = spp;
	}

	public StoreProcedureParameter getSpp() {
		return this.spp;
	}

	public void setColumnName(String[] n) {
		this.columnName = n;
	}

	public String[] getColumnName() {
		return this.columnName;
	}

	public void setStoreProcedure(StoreProcedure storeProcedure) {
		this.storeProcedure = storeProcedure;
	}

	public StoreProcedure getStoreProcedure() {
		return this.storeProcedure;
	}

	/**
	* 返回列名
	*/
	public String getColumnName(int columnIndex) throws TableDataException {
		int m = getColumnCount();
		String[] n = getColumnName();
		// An index at or above columnCount gives null rather than an exception, e.g. count 2 and
		// index 2 give null; a negative index still fails on the array.
		return columnIndex < m ? n[columnIndex] : null;
	}

	/**
	* 行是否已经处理
	*/
	public boolean hasRow(int row) throws TableDataException {
		// True only when rows exist past row: with 3 rows, row 2 gives true and row 3 gives false;
		// a missing list counts as no rows.
		return getRow_list() == null ? false : getRow_list().size() > row;
	}

	/**
	* 返回记录的行数
	*/
	public int getRowCount() throws TableDataException {
		// Unlike hasRow, this needs a non-null list.
		return getRow_list().size();
	}

	/**
	* 返回在指定的行列名的值
	*/
	public Object getValueAt(int row, int column) throws TableDataException {
		// Each row is an Object[]; column is not checked against columnCount here.
		return hasRow(row) ? ((Object[]) this.getRow_list().get(row))[column]
				: null;
	}	
	
	/**
	 * 如果读取到数据了，清空list中缓存的数据
	 */
	public void release() throws Exception {	
		if (getRow_list() != null) {
			// Clearing also empties the list held by spp, since both refer to the same list.
			getRow_list().clear();
		}
	}
	
	public List getTableDataNameObjectList() {
		return null;
	}
    
	
}
