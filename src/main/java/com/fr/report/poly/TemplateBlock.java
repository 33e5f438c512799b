/*
 * Contract for a block in a template poly sheet. Beyond the PolyBlock and OB members, it grows or
 * shrinks by whole rows or columns for a size change and takes attributes. It also creates the
 * executer that turns it into a result block and can reset its content.
 */
package com.fr.report.poly;

import com.fr.base.unit.UNIT;
import com.fr.report.PolyBlock;
import com.fr.report.TemplateReport;
import com.fr.report.core.A.PolySheetExecuter;
import com.fr.report.core.A.BlockExecuter;
import com.fr.report.web.OB;

import java.util.Map;

public interface TemplateBlock extends PolyBlock, OB {
	/**
	 * 按宽度变化量增减列
	 *
	 * @param width 宽度变化量
	 */
	public void setAutoWidth(UNIT width);

	/**
	 * 按高度变化量增减行
	 *
	 * @param height 高度变化量
	 */
	public void setAutoHeight(UNIT height);

	/**
	 * 设置块属性
	 */
	public void setBlockAttr(PolyBlockAttr blockAttr);

	BlockExecuter createExecuter(TemplateReport parent, Map parameters, PolySheetExecuter executeProvider);

	void reset();
}
