package com.fr.report;

import com.fr.report.core.engine.ElementBox;
import com.fr.report.core.engine.ReportElementLink;

/**
 * 分析报表的单元格.
 */
public interface AnalyCellElement extends ResultCellElement, WidgetAttrElem,
		DynamicAttrElem, PresentValueElem, ReportElementLink {

	/**
	 * 取回ElementBox值
	 * 
	 * @return ElementBox 框
	 */
	ElementBox getBoxElement();

	/**
	 * 得到子盒子单元格数量
	 * 
	 * @return 盒子单元格数量
	 */
	int getSonBoxCESize();

	/**
	 * 得到子盒子单元格
	 * 
	 * @param index
	 *            索引
	 * @return 盒子单元格
	 */
	AnalyCellElement getSonBoxCE(int index);
	
	/**
	 * 获得本身状态
	 * 
	 * @return 联动筛选状态
	 */
	public int getFlState();
	/**
	 * 设置单元格的联动筛选状态
	 */
	public void setFlState(int flState);
	/**
	 * 
	 * @return 是否自身筛选
	 */
	public boolean isSelfFilter();
	
	/**
	 * 设置是否自身筛选
	 */
	public void setSelfFilter(boolean b);
	
	
}
