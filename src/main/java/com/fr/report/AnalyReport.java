package com.fr.report;

import com.fr.base.core.html.Tag;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * 所有分析报表必须实现的接口.
 */
public interface AnalyReport extends ResultReport {

	/**
	 * 将报表使用页面展现
	 * 
	 * @param parent
	 *            父节点元素
	 * @param htmlWriter
	 *            htlm流
	 * @param cellWriter
	 *            Cell单元格流
	 * @param sheetIndex
	 *            表格中索引
	 * @param resource
	 *            资源仓库
	 */
	public void writeHtml(Tag parent, HTMLWriter htmlWriter,
			CellHtmlWriter cellWriter, int sheetIndex, Repository resource);
}
