package com.fr.web.core;

import com.fr.report.ElementGetter;

/**
 * 需要显示的报表及其像素信息的组合.
 * 
 */
public interface WebReportCase extends ElementGetter {
	/**
	 * 指定行的像素高度
	 * @param row 需要指定的行
	 * @return 行的像素高度
	 */
	public int getRowPixHeight(int row);
	
	/**
	 * 指定列的像素宽度
	 * @param col 需要指定的列
	 * @return 列的像素宽度
	 */
	public int getColumnPixWidth(int col);
}
