/*
 * Reads a delimited text file into memory as rows of trimmed text cells. Column names and rows
 * load lazily and separately, and each opens the file again. loadColumnName looks only at the
 * first non-blank line: it either uses its pieces as header names or counts them to make names #1,
 * #2 and so on. initial reads every line into a row list and drops the first when the file has a
 * header. Both cache their lists after the first call; read errors are logged, and whatever was
 * read before the error is kept.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.data.AbstractDataModel;
import com.fr.util.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * DataModel文本输入
 */
public class TextDataModel extends AbstractDataModel {
	private String filePath  = null;
	private String delimiter = null;
	
	private List columnNameList = null;
	private List rowValueList   = null;
	
	private boolean needColumnName = false;
	/**
	 * When true, empty pieces left by splitting are dropped, so the later cells of a row shift
	 * left to fill the gaps.
	 */
	private boolean isIgnoreOneMoreDelimiter = true;	//是否忽略两个以上的分隔符
	
	public TextDataModel(String filePath, String delimiter, boolean isNeed, boolean isIgnore) {
		this.filePath = filePath;
		this.delimiter = delimiter;
		needColumnName = isNeed;
		isIgnoreOneMoreDelimiter = isIgnore;
	}

	public int getColumnCount() {
		loadColumnName();
		
		return columnNameList.size();
	}

	public String getColumnName(int columnIndex) {
		loadColumnName();
		
		// An index past the known columns yields null instead of an exception.
		if (columnIndex < columnNameList.size()) {
			return columnNameList.get(columnIndex).toString();
		} else {
			return null;
		}
	}

	public int getRowCount() {
		initial();
		
		return rowValueList.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		initial();	//init
		
		// An out-of-range row index makes List.get throw IndexOutOfBoundsException.
		List rowList = (List) rowValueList.get(rowIndex);
		
		if (columnIndex < rowList.size()) {
			return rowList.get(columnIndex);
		} else {
			return null;
		}
	}

	public void release() throws Exception {

	}

	private void loadColumnName() {
		if (columnNameList != null) {//有了就不加载
			return;
		}
		
		columnNameList = new ArrayList();
		
		if (this.needColumnName) {//肯定有
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
				String aLine      = null;
				while ((aLine = br.readLine()) != null) {
					String[] nameArr = Utils.splitString(aLine, delimiter);
					// Blank lines are skipped, so the header is the first line holding
					// non-whitespace text.
					if(aLine.trim()==null || aLine.trim().length()<=0){
						continue;//跳过空字段
					}
					
					for (int j = 0; j < nameArr.length; j++) {
						String columnName = nameArr[j].trim();
						columnNameList.add(columnName);
					}

					break;//只读第一行
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} else {//没有给定
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
				String aLine      = null;
				while ((aLine = br.readLine()) != null) {
					List rowList = new ArrayList();
					String[] signArr = Utils.splitString(aLine, delimiter);
					if(aLine.trim()==null || aLine.trim().length()<=0){
						continue;//跳过空字段
					}
					
					for (int j = 0; j < signArr.length; j++) {
						// With no header, names are made up from position only. For example, three
						// pieces give #1, #2 and #3.
						columnNameList.add("#" + (j + 1));
					}

					break;//只读第一行
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}			
		}
	}

	private void initial() {
		if (rowValueList != null) {//只加载一次所有数据
			return;
		}
		
		rowValueList = new ArrayList();
		
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
			String aLine = null;

			while ((aLine = br.readLine()) != null) {
				List rowList = new ArrayList();
				
				// The line is trimmed before splitting. Unlike loadColumnName, blank lines are
				// kept as rows.
				String strs[] =Utils.splitString(aLine.trim(), delimiter);//扩展处理
				if (isIgnoreOneMoreDelimiter) {//忽略某一个分隔符的
					for (int i = 0; i < strs.length; i++) {
						if (!strs[i].equals("")) {
							rowList.add(strs[i].trim());//去空格
						}
					}
				} else {
					//不忽略
					for (int i = 0; i < strs.length; i++) {
						rowList.add(strs[i].trim());//去空格
					}
				}
				
				rowValueList.add(rowList);
			}

			br.close();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

		if (needColumnName && !rowValueList.isEmpty()) {
			// This removes the file's first line even when it is blank, while loadColumnName takes
			// its names from the first non-blank line.
			rowValueList.remove(0);//删除第一行
		}
	}
}
