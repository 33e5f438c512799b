package com.fr.report;

import com.fr.base.core.html.Tag;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * 分析报表的数据区域.
 */
public interface AnalyPolyBlock extends ResultPolyBlock {

	/**
	 * 将Block使用页面展现.
	 * 
	 * @param parentElement
	 *            父节点元素
	 * @param htmlWriter
	 *            htlm写入流
	 * @param cellHtmlWriter
	 *            单元格写入流
	 * @param sheetIndex
	 *            在表格中索引
	 * @param resource
	 *            资源仓库
	 */
	public void writeHtml(Tag parentElement, HTMLWriter htmlWriter,
			CellHtmlWriter cellHtmlWriter, int sheetIndex, Repository resource);
}
