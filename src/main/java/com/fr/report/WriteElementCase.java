package com.fr.report;

/**
 *  意义和InteractiveElementCase类似，只不过提供添加扩展表操作。
 */

public interface WriteElementCase extends ElementCase {
	/**
	* 将单元元素添加到SheetElementCase中
	* @param cellElement 待添加的单元元素
	**/
	void addCellElement(WriteCellElement cellElement);
	
	/**将单元元素以action形式添加到SheetElementCase中
	 * 
	 * @param cellElement 待添加的单元元素
	 * @param action 操作 
	 */
	void addCellElement(WriteCellElement cellElement, boolean action);
	
	boolean removeCellElement(WriteCellElement cellElement);
	
	/**
	 * Both lookups take the column first, then the row.
	 */
	WriteCellElement getWriteCellElement(int column, int row);
	
	WriteCellElement removeWriteCellElement(int column, int row);
}
