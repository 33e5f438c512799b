/*
 * Holds a paged poly sheet. It keeps PagePolyBlocks in the inherited block list, recalculates them
 * in index order, and builds its page set through PolyReportPageGenerator from the sheet and a
 * paper setting.
 */
package com.fr.report.poly;

import com.fr.report.AbstractReport;
import com.fr.report.AbstractResECWorkSheet;
import com.fr.report.ArrayPageSet;
import com.fr.report.PagePolyBlock;
import com.fr.report.PageReport;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportPageAttr;
import com.fr.report.ResultPolyBlock;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.PolyReportPageGenerator;

import java.util.Map;

/**
 * 此类描述了聚合(Polymerization)结构的报表. 此类中存储PagePolyBlock列表.
 */

public class PagePolySheet extends AbstractReport implements PageReport{
/** 增加绘制聚合Block. */
    public void addPagePolyBlock(PagePolyBlock block){
    	super.addBlock(block);
    }
/** 获得绘制聚合Block. */
    public PagePolyBlock getPagePolyBlock(int index){
        // The stored block is cast, so any block added through other paths must be a
        // PagePolyBlock.
        return (PagePolyBlock) super.getBlock(index);
    }
	
    public ResultWorkBook getResultWorkBook(){
    	return (ResultWorkBook) super.getBook();
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook){
    	setBook(resultWorkBook);
    }
	
    public void recalculate(Report report, Map parameterMap){
        // Every block is cast to ResultPolyBlock, and all blocks share the same report and
        // parameter map, one after another by index.
        int count = getBlockCount();
        for(int i=0; i<count; i++){
            ((ResultPolyBlock) getBlock(i)).recalculate(report, parameterMap);
        }
    }
	
    public PageSet generateReportPageSet(PaperSetting ps){
        // The generator walks this sheet's blocks under the given paper setting. The pages it
        // returns are wrapped in an ArrayPageSet.
        PolyReportPageGenerator reportPageGenerator = new PolyReportPageGenerator(this, ps);
        return new ArrayPageSet(reportPageGenerator.getReportPages(), false);
    }
	
    public void copyResultReportAttr(AbstractResECWorkSheet ars){
    }

	public ReportPageAttr getReportPageAttr() {
		return null;
	}
}
