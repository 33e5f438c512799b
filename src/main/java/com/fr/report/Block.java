package com.fr.report;

import com.fr.base.XMLable;
import com.fr.report.poly.Area;

/**
 * 区域.
 */
public interface Block extends Area, XMLable {
	/**xml的标签信息*/
	public static final String XML_TAG = "Block";

	/**
	 * 是否是单元格
	 * 
	 * @return 单元格则返回true
	 */
	public boolean isCells();
}
