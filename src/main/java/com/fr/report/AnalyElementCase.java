package com.fr.report;

/**
 * 分析报表Cell表元素使用的单元Cell集合。
 */
public interface AnalyElementCase extends ResultElementCase {
	/**
	 * 添加AnalyCellElement
	 * 
	 * @param ce
	 *            待添加的单元格
	 */
	void addCellElement(AnalyCellElement ce);

	/**
	 * 按指定的编辑状态，添加CellElement
	 * 
	 * @param ce
	 *            待添加的单元格
	 * @param isEditing
	 *            是否是编辑状态
	 */
	void addCellElement(AnalyCellElement ce, boolean isEditing);

	/**
	 * 移除AnalyCellElement
	 * 
	 * @param ce
	 *            待移除的单元格
	 * @return 成功移除则返回true.
	 */
	boolean removeCellElement(AnalyCellElement ce);

	/**
	 * 获取指定列和行的CellElement
	 * 
	 * @param column
	 *            列
	 * @param row
	 *            行
	 * @return 找到则返回单元格
	 */
	AnalyCellElement getAnalyCellElement(int column, int row);

	/**
	 * 移除指定列和行的单元格AnalyCellElement
	 * 
	 * @param column
	 *            列数
	 * @param row
	 *            行数
	 * @return 移除则返回单元格
	 */
	AnalyCellElement removeAnalyCellElement(int column, int row);
}
