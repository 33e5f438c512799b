package com.fr.report.core.expand;

/**
 * 可分析排序对象
 */
public interface AnalysisSortable {
	/**
	 * 排序种类
	 *
	 * @return  排序种类
	 */
	public int getSortType();
	
	/**
	 * 分析种类
	 *
	 * @return  分析种类
	 */
	public int getAnalysisType();
	
}
