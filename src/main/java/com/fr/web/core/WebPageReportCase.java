/*
 * Supplies column and row pixel sizes for a clipped page, using the lists the page itself provides
 * at construction.
 */
package com.fr.web.core;

import com.fr.report.ClippedECPage;
import com.fr.report.core.DynamicNumberList;

/**
 * 针对ECPage的像素信息组合
 */

public class WebPageReportCase extends AbstractWebReportCase{
	private DynamicNumberList colPixList;
	private DynamicNumberList rowPixList;
	
	/**
	 * 构造函数
	 * 
	 * @param ecp 被剪裁的ecPage
	 *
	 */
	public WebPageReportCase(ClippedECPage ecp) {
		super(ecp);
		this.colPixList = ecp.getColumnWidthDynamicPixList();
		this.rowPixList = ecp.getRowHeightDynamicPixList();
	}
	
	/* (non-Javadoc)
	 * @see com.fr.web.core.WebReportCase#getColumnPixWidth(int)
	 */
	public int getColumnPixWidth(int col) {
		// No resolution is passed here, unlike WebElementReportCase.
		return this.colPixList.get(col);
	}
	
	/* (non-Javadoc)
	 * @see com.fr.web.core.WebReportCase#getRowPixHeight(int)
	 */
	public int getRowPixHeight(int row) {
		return this.rowPixList.get(row);
	}
}
