/*
 * Template sheet made of named blocks. Execution builds a result sheet through PolySheetExecuter
 * and then relayouts it, so each result block keeps the spacing its template block had relative to
 * the others. Result blocks are matched to template blocks by name, and their bounds are shifted
 * in place. Page execution honors each master block's freeze-width and freeze-height flags,
 * analysis execution ignores them, and the edit, write and form paths throw.
 */
package com.fr.report.poly;

import com.fr.base.Constants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.report.AbstractReport;
import com.fr.report.AbstractTemplateReport;
import com.fr.report.AnalyECReport;
import com.fr.report.AnalyReport;
import com.fr.report.FormReport;
import com.fr.report.PageReport;
import com.fr.report.ResultPolyBlock;
import com.fr.report.ResultReport;
import com.fr.report.WriteReport;
import com.fr.report.core.A.PolySheetExecuter;
import com.fr.report.core.A.ExecuteInfo;

import java.util.Map;

public class PolyWorkSheet extends AbstractTemplateReport {

	public PolyWorkSheet() {
		super();
	}

	public void addTemplateBlock(TemplateBlock block) {
		super.addBlock(block);
	}

	public TemplateBlock getTemplateBlock(int index) {
		return (TemplateBlock) getBlock(index);
	}

	/**
	 * Compares each ordered pair of result blocks, master then child. Shifts made for one master
	 * are already in the bounds when later pairs are measured, so block order affects the final
	 * positions.
	 */
	private void relayout(AbstractReport da, boolean apply2Page) {
		int ri = 0, rCount = da.getBlockCount();
		for (; ri < rCount; ri++) {
			ResultPolyBlock masterBlock = (ResultPolyBlock) da.getBlock(ri);
			TemplateBlock masterTemBlock = searchPolyBlock(masterBlock);
			for (int ci = 0; ci < rCount; ci++) {
				ResultPolyBlock childBlock = (ResultPolyBlock) da.getBlock(ci);
				TemplateBlock childTemBlock = searchPolyBlock(childBlock);
				// A child is pushed right only when, in the template, it is not wholly left of the
				// master and the master is not wholly above it. In page mode a master with frozen
				// width pushes nothing. The vertical check below mirrors this with top and left
				// swapped.
				if (masterBlock != childBlock) {
					 // 横向检测 横向剩余空间和纵向剩余空间必产生移动，一并计算。
					if ((!PolyCoreUtils.isAllOnLeft(childTemBlock, masterTemBlock))
							&& (!apply2Page || (apply2Page && !PolyCoreUtils.isFreezeWidth(masterBlock)))
							&& (!PolyCoreUtils.isAllOnTop(masterTemBlock, childTemBlock))){
						// The template gap and the result gap between master and child go to
						// modifyX. For example, a template gap of 20 that became -30 after the
						// master grew moves the child right by 50.
						UNIT childUnit = PolyCoreUtils.afterRight(childTemBlock, masterTemBlock);
						modifyX(childBlock, PolyCoreUtils.afterRight(childBlock, masterBlock), childUnit);
					}

					if ((!PolyCoreUtils.isAllOnTop(childTemBlock, masterTemBlock))
							&& (!apply2Page || (apply2Page && !PolyCoreUtils.isFreezeHeight(masterBlock)))
							&& (!PolyCoreUtils.isAllOnLeft(masterTemBlock, childTemBlock))){
						// Same gap restoration along y, using heights and the freeze-height flag.
						UNIT childUnit = PolyCoreUtils.afterBottom(childTemBlock,  masterTemBlock);
						modifyY(childBlock, PolyCoreUtils.afterBottom(childBlock, masterBlock), childUnit);
					}
				}
			}
		}
	}

	/**
	 * Returns the first template block whose name equals the result block's name, or null when
	 * none matches.
	 */
	private TemplateBlock searchPolyBlock(ResultPolyBlock rpb){
		int count = getBlockCount();
		for (int i = 0; i < count; i++){
			TemplateBlock templateBlock = (TemplateBlock)getBlock(i);
			if (ComparatorUtils.equals(templateBlock.getBlockName(), rpb.getBlockName())){
				return templateBlock;
			}
		}
		return null;
	}
	/**
	 * X轴方向,元素移动
	 */
	private void modifyX(ResultPolyBlock childBlock, UNIT resultMove, UNIT templateMove) {
		// Moves the child only when the template gap is at least -DELTA and not smaller than the
		// result gap, shifting it by their difference. A result gap already as wide as the
		// template's leaves the child where it is.
		if (templateMove.add(Constants.DELTA).more_than_or_equal_zero() && templateMove.toFU() >= resultMove.toFU()) {
			PolyCoreUtils.addX(childBlock.getBounds(),FU.getInstance(templateMove.toFU() - resultMove.toFU()));
		}
	}

	/**
	 * Y轴方向,元素移动
	 */
	private void modifyY(ResultPolyBlock childBlock, UNIT resultMove, UNIT templateMove) {
		// Y counterpart of modifyX, with the same conditions on the vertical gaps.
		if (templateMove.add(Constants.DELTA).more_than_or_equal_zero() && templateMove.toFU() >= resultMove.toFU()) {
			PolyCoreUtils.addY(childBlock.getBounds(),FU.getInstance(templateMove.toFU() - resultMove.toFU()));
		}
	}

    /**
	 * 该函数应该不可执行的，暂时先抛出异常
     */
	public AnalyECReport execute4Edit(Map parameterMap, ExecuteInfo executeInfo) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * 该函数应该不可执行的，暂时先抛出异常
     */
	public WriteReport execute4Write(Map parameterMap, ExecuteInfo executeInfo) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * 该函数应该不可执行的，暂时先抛出异常
     */
	public FormReport execute4Form(Map parameterMap, ExecuteInfo executeInfo) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
    
    /**
     * 执行成一张报表
     *
     * @param parameterMap 整体报表中参数的名称--值映射
     * @param executeInfo 执行信息
     * @return The execution for this report block with parameters.
     */
    public AnalyReport execute4Analysis(Map parameterMap, ExecuteInfo executeInfo) {
        AnalyPolySheet resultReport = new PolySheetExecuter(this, parameterMap)
                .executeAnalySheet();
		// false: freeze flags are not consulted when laying out the analysis result.
		relayout(resultReport, false);
		return resultReport;
    }
    /**
     * 执行成一张报表
     *
     * @param parameterMap 整体报表中参数的名称--值映射
     * @param executeInfo 执行信息
     * @return The execution for this report block with parameters.
     */
    public PageReport execute(Map parameterMap, ExecuteInfo executeInfo) {
        return (PageReport)_excute(parameterMap, 0, executeInfo);
    }
    
    /*
     * 执行
     *
     * @param parameterMap 整体报表中参数的名称--值映射
     * @param reportType 报表类型
     * @param executeInfo 执行信息
     * @return 报表
     */
    private ResultReport _excute(Map parameterMap, int reportType, ExecuteInfo executeInfo) {
        PagePolySheet  resultReport = new PolySheetExecuter(this, parameterMap)
                .executePageSheet();
		// true: in page mode a master frozen in width or height does not push other blocks in that
		// direction.
		relayout(resultReport, true);
        return  resultReport;
    }

	@Override
	public void reset() {
		// Resets each template block in turn.
		for (int i = 0, count = getBlockCount(); i < count; i++){
			TemplateBlock tb = getTemplateBlock(i);
			tb.reset();
		}
	}
}
