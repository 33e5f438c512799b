/*
 * Runs a StoreProcedure on construction and turns each entry of its output list into a named
 * ProcedureData, so every output can be listed by name. Result-set outputs become
 * CursorProcedureData with copied column names. Scalar outputs become BasicProcedureData with one
 * row and one unnamed column. index chooses which output the DataModel methods read, and it starts
 * at 0, the first entry.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.FRContext;
import com.fr.base.NameObject;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回可以显示出设计器视觉上存储过程的效果。
 */
public class StoreProcedureDataModel implements DataModel {
	/**
	 * Matched against each ProcedureData's index, which is its position in the output list.
	 */
	private int index;
	//传入进来的storeProcedure;
	private StoreProcedure storeProcedure;
	/**
	 * NameObject entries pairing each output's name with its ProcedureData.
	 */
	private List ProcedureDataArrayList;
		
	public StoreProcedureDataModel(StoreProcedure storeProcedure, Calculator calculator) {
		setStoreProcedure(storeProcedure);
		init(calculator);
	}
	
	/**
	 * Any failure is logged and rethrown, so no model is built from it; the connection is always
	 * released, because every row has already been read into memory.
	 */
	private void init(Calculator calculator) {
		try {
			// call opens the connection and fills getOutParameterList; it must finish before that
			// list is read.
			storeProcedure.call(calculator);
			//存储过程的call方法中，已经把OutParam和执行结果都放在OutParameterList中了。 
			List outParameterList = storeProcedure.getOutParameterList();
			
			ProcedureDataArrayList = new ArrayList();
			
			for (int i = 0; i < outParameterList.size(); i++) {
				StoreProcedureParameter spp = (StoreProcedureParameter)outParameterList.get(i);
				ProcedureData data = null;
				List row_list = new ArrayList();
				
				//如果outParam的value是个ResultSetMetaDataEx的对象，就是个cursorProcedureData类的返回值
					if (spp.getValue() instanceof ResultSetMetaDataEx) {
						data = new CursorProcedureData(storeProcedure);//游标类型的返回值产生一个游标类型Data
						// The spp already holds the rows read by StoreProcedure, so only column
						// data is copied here.
						data.setSpp(spp);
						ResultSetMetaDataEx value = (ResultSetMetaDataEx)spp.getValue();
						int columnCount = value.getColumnCount();
						String[] columnName = value.getColumnName();
						data.setColumnCount(columnCount);
						data.setColumnName(columnName);
					} else {
						//产生一个同{?= aaaa}这样的返回值类型的ProcedureData
						data = new BasicProcedureData(storeProcedure);
						data.setSpp(spp);
						data.setColumnCount(1);
						// A scalar becomes one row of one cell, e.g. output 42 gives getValueAt(0,
						// 0) equal to 42 with column name "".
						row_list.add(new Object[] { spp.getValue() });
						// This replaces the row list inside spp, so setSpp above must come first.
						data.setRow_list(row_list);
						data.setColumnName(new String[] { "" });
					}
				data.setIndex(i);
				
			    ProcedureDataArrayList.add(new NameObject(spp.getName(), data));
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			storeProcedure.release();
		}
	}
	
	/**
	* 返回列数
	*/
	public int getColumnCount() throws TableDataException {
		return getProcedureData().getColumnCount();
	}
		
	/**
	* 返回ColumnIndex处的列名
	*/
	public String getColumnName(int columnIndex) throws TableDataException {
		return getProcedureData().getColumnName(columnIndex);
	}
	
	/**
	* 返回记录的行数
	*/
	public synchronized int getRowCount() throws TableDataException {
		return  getProcedureData().getRowCount();
	}

	/**
	 * 返回index对应的ProcedureData
	 */
	private ProcedureData getProcedureData() {
		// Linear search by index; it returns null when no output has that index, e.g. index 2 with
		// two outputs, and the callers then throw NullPointerException.
		for(int i = 0;i < ProcedureDataArrayList.size();i++) {
			ProcedureData ptd = (ProcedureData)((NameObject)ProcedureDataArrayList.get(i)).getObject();
			if(ptd.getIndex() == index) {
				return ptd;
			}
		}
		return null;
	}
	
	
	/**
	* 返回在指定的行列名的值
	*/
	public synchronized Object getValueAt(int row, int column) throws TableDataException {
		return getProcedureData().getValueAt(row, column);
	}
	
	/**
	* 行是否已经处理
	*/
	public boolean hasRow(int row) throws TableDataException {
		return getProcedureData().hasRow(row);
	}
	
	/**
	 * 释放每个ProcedureData中缓存的数据
	 */
	public synchronized void release() throws Exception {	
		// The list always exists here, since a failed init aborts construction.
		for(int i = 0;i < ProcedureDataArrayList.size();i++) {
			ProcedureData ptd = (ProcedureData)((NameObject)ProcedureDataArrayList.get(i)).getObject();
			// Clears cached rows only; statement and connection were already released in init.
			ptd.release();
		}
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		// Changing index switches which output every later read uses.
		this.index = index;
	}
	
	public List getTableDataNameObjectList() {
		return ProcedureDataArrayList;
	}
	
	public void setStoreProcedure(StoreProcedure storeProcedure) {
		this.storeProcedure = storeProcedure;
	}
	
	public StoreProcedure getStoreProcedure() {
		return this.storeProcedure;
	}
	
}
