package com.fr.report;

/**
 * 模板报表接口
 */

public interface TemplateElementCase extends ElementCase {

    /**
	 * 追加CellElement.
	 * 
	 * @param ce
	 *            追加的单元格
	 */
	public void addCellElement(TemplateCellElement ce);

	/**
	 * 追加CellElement.
	 * 
	 * @param ce
	 *            追加的单元格
	 * @param autoMerge
	 *            是否自动合并单元格
	 */
	public void addCellElement(TemplateCellElement ce, boolean autoMerge);

	/**
	 * 移除ce.
	 * 
	 * @param ce
	 *            移除的单元格
	 * @return 是否成功移除ce
	 */
	public boolean removeCellElement(TemplateCellElement ce);

	/**
	 * 返回此坐标的单元格.
	 * 
	 * @param column
	 *            列号.
	 * @param row
	 *            行号.
	 * @return 坐标位置的单元格
	 */
	public TemplateCellElement getTemplateCellElement(int column, int row);

	/**
	 * 删除TemplateCellElement.
	 * 
	 * @param column
	 *            the passed in column
	 * @param row
	 *            the passed in row
	 * @return the former element exists on the position
	 */
	public TemplateCellElement removeTemplateCellElement(int column, int row);

}
