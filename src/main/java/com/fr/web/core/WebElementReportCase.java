/*
 * Gives pixel widths and heights for an element case's columns and rows at the resolution of the
 * request it was built for, which is read once in the constructor; analysis worksheets get freshly
 * built size lists.
 */
package com.fr.web.core;

import com.fr.analysis.core.AnalysisRWorkSheet;
import com.fr.report.ElementCase;
import com.fr.report.core.DynamicPixList;
import com.fr.report.core.ReportHelper;
import com.fr.web.Repository;

/**
 * 针对一般报表的像素信息组合.
 */

public class WebElementReportCase extends AbstractWebReportCase{
	private DynamicPixList colPixList;
	private DynamicPixList rowPixList;
	private int resolution;
	
	/**
	 * 构造函数
	 * 
	 * @param ec 元素
	 * @param gt 标识,request和session的信息
	 *
	 */
	public WebElementReportCase(ElementCase ec, Repository gt) {
		super(ec);
		// 分析工作表需要新生成行高列宽列表
		if(ec instanceof AnalysisRWorkSheet){
			this.colPixList = ReportHelper.createColumnWidthList(ec).toDynamicPixList();
			this.rowPixList = ReportHelper.createRowHeightList(ec).toDynamicPixList();
		}else{
			this.colPixList = ReportHelper.getColumnWidthList(ec).toDynamicPixList();
			this.rowPixList = ReportHelper.getRowHeightList(ec).toDynamicPixList();
		}
		this.resolution = gt.getResolution();
	}

	/* (non-Javadoc)
	 * @see com.fr.web.core.WebReportCase#getColumnPixWidth(int)
	 */
	public int getColumnPixWidth(int col) {
		// Each lookup converts through the stored resolution, so an instance serves only the
		// resolution captured at construction.
		return this.colPixList.get(col, this.resolution);
	}

	/* (non-Javadoc)
	 * @see com.fr.web.core.WebReportCase#getRowPixHeight(int)
	 */
	public int getRowPixHeight(int row) {
		return this.rowPixList.get(row, this.resolution);
	}
}
