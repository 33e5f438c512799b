/*
 * Represents the part of a chart block that falls on one page when the block is split across
 * pages. The constructor stores the source block and the clipped rectangle, then takes the smaller
 * of the block's effective size and the clip size in each dimension. Painting, HTML output and the
 * size getters all use that effective size. Painting shifts a copy of the graphics by the page
 * offset and lets the block's chart painter draw at that size.
 */
package com.fr.report;

import com.fr.base.Style;
import com.fr.base.core.html.Tag;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartPainter;
import com.fr.report.painter.PagePainter;
import com.fr.report.poly.PageChartBlock;
import com.fr.web.Repository;
import com.fr.web.core.HTMLConverter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 被裁剪的图表页面。
 */
public class ClippedChartPage extends ClippedPage {

	/**
	 * Supplies both the chart painter and the uncapped effective size.
	 */
	private PageChartBlock source_block;

	//截取出的区域
	private UnitRectangle intersect;
	
	/**
	 * Set only by cal(), so these stay fixed after construction.
	 */
	private UNIT effectiveWidth;
	private UNIT effectiveHeight;
	
	public ClippedChartPage(PageChartBlock source_block,
									  UnitRectangle intersect,
                                      UNIT offsetX, UNIT offsetY,
									  int x, int y){
		super(offsetX, offsetY, x, y);
		
		this.source_block = source_block;
		this.intersect = intersect;
		// cal reads source_block and intersect, so it must run after both are assigned.
		cal();
	}
	
	private void cal(){
		// For example, a block 10 units wide clipped to 6 units gives an effective width of 6.
		effectiveWidth = UNIT.min(source_block.getEffectiveWidth(),intersect.width);
		effectiveHeight= UNIT.min(source_block.getEffectiveHeight(),intersect.height);
	}

	
	/**
	 * 绘制页面
	 * @param pp 页面绘制器(没用到).
	 * @param g2d 绘图画笔.
	 * @param resolution 分辩率.
	 * @param isPrint 是否打印页面.
	 */
	public void paintPage(PagePainter pp, Graphics2D g2d, int resolution,
			boolean isPrint) {
		ChartPainter cp = source_block.getChartPainter();
		// Drawing goes to a copy, so the translation never shifts the caller's g2d; the copy is
		// disposed once the chart is painted.
		Graphics g3 = g2d.create();
		g3.translate(offsetX.toPixI(resolution), offsetY.toPixI(resolution));
		cp.paint(g3, effectiveWidth.toPixI(resolution), effectiveHeight.toPixI(resolution),resolution,Style.BORDER_STYLE);		
		g3.dispose();
	}

	/**
	 * 写HTML记录.
	 * @param rc HTMLConverter
	 * @param tag
	 * @param r
	 * @param sp 工程选项
	 */
	public void writeHTML(HTMLConverter rc,Tag tag,Rectangle2D r,Repository sp) {
		ChartPainter cp = source_block.getChartPainter();
		// The resolution comes from the repository, not from the caller.
		int resolution = sp.getResolution();
		rc.writeChartContent(tag,cp,this,r,effectiveWidth.toPixI(resolution),effectiveHeight.toPixI(resolution));
	}

	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void writeXML(XMLPrintWriter writer) {
		// This replaces the inherited output of the ClippedAttr offsets.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * 实际宽度
	 * @return UNIT实际宽
	 */
	public UNIT getActualWidth() {
		return effectiveWidth;
	}

	/**
	 * 实际高度
	 * @return UNIT实际高
	 */
	public UNIT getActualHeight() {
		return effectiveHeight;
	}

	/**
	 * 内容像素宽度
	 * @return 内容像素宽度
	 */
	@Override
	public int getContentWidth() {
		// This needs reportPage to be set through setReportPage first, because the resolution is
		// read from it.
		return (int) (effectiveWidth.toPixI(reportPage.resolution));
	}

	/**
	 * 内容像素高度
	 * @return 内容像素高度
	 */
	@Override
	public int getContentHeight() {
		return (int) (effectiveHeight.toPixI(reportPage.resolution));
	}

	public Object clone() throws CloneNotSupportedException {
		// The inherited clone copies only the offsets; the source block, intersect and effective
		// sizes stay shared with the original.
		return super.clone();
	}

}
