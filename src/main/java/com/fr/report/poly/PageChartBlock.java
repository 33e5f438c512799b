/*
 * Handles a chart block for the paged view. Each call turns the given clip rectangle into a single
 * page through PolyChartBlockPageGenerator.
 */
package com.fr.report.poly;

import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.chart.ChartPainter;
import com.fr.report.ClippedPage;
import com.fr.report.PagePolyBlock;
import com.fr.report.PolyChartBlockPageGenerator;
import com.fr.report.ReportSettings;
import com.fr.report.ResultReport;

public class PageChartBlock extends ResultChartBlock implements PagePolyBlock {

    public PageChartBlock(){
		super();
	}

    public PageChartBlock(ChartPainter painter){
        super();
        this.chartPainter = painter;
    }
	
	/**
	 * 创建内部ClippedPage对象.
     **/
	public ClippedPage [] createInnerClippedPages(ResultReport report, UnitRectangle clipRectangle, ReportSettings rs, UNIT paperWidth, 
		UNIT paperHeight, int pageOrder, int startPageIndex){
		PagePolyBlock polyBlock = this;
		// Makes one generator call per clip rectangle, with no frozen-block repetition as in
		// PageECBlock. The paper setting comes from rs, while paper size, page order and start
		// index pass through unchanged.
		ClippedPage reportPage = new PolyChartBlockPageGenerator(report, polyBlock, clipRectangle,
				rs.getPaperSetting(), paperWidth, paperHeight, pageOrder, startPageIndex).generatePage();
		ClippedPage [] groupPages = { reportPage };
		return groupPages;
	}
	
}
