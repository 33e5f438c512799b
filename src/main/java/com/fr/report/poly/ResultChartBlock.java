/*
 * Base for an executed chart block in a poly sheet, holding its bounds, name, attributes, chart
 * painter and owning report. It reports having no cells and takes its effective size straight from
 * its bounds. Recalculation and XML reading and writing do nothing here.
 */
package com.fr.report.poly;

import com.fr.base.StringUtils;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartPainter;
import com.fr.report.Report;
import com.fr.report.ResultPolyBlock;

import java.util.Map;

public abstract class ResultChartBlock implements ResultPolyBlock {
	protected UnitRectangle bounds;
	protected String blockName;
	protected ChartPainter chartPainter;
	protected PolyBlockAttr blockAttr;
    private Report report;

	public ChartPainter getChartPainter() {
		return chartPainter;
	}

	public void setChartPainter(ChartPainter chartPainter) {
		this.chartPainter = chartPainter;
	}

	public PolyBlockAttr getBlockAttr() {
		return blockAttr;
	}

	public void setBlockAttr(PolyBlockAttr blockAttr) {
		this.blockAttr = blockAttr;
	}

    public Report getReport() {
		return report;
	}

    public void setReport(Report report) {
		this.report = report;
	}

	@Override
    public String getBlockName() {
		return blockName;
	}

	@Override
    public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	@Override
    public boolean isCells() {
		return false;
	}

	@Override
    public UnitRectangle getBounds() {
		return bounds;
	}

	@Override
    public void setBounds(UnitRectangle bounds) {
		this.bounds = bounds;
	}

	@Override
    public void recalculate(Report report, Map parameterMap){
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	public Object clone() throws
            CloneNotSupportedException {
		PageChartBlock block = (PageChartBlock)super.clone();
		// The clone gets its own copy of bounds, so moving one block does not move the other.
		if (StringUtils.isNotEmpty(blockName)) {
			block.blockName = blockName;
		}
		if(bounds != null){
			block.bounds = (UnitRectangle) this.bounds.clone();
		}
		return block;
	}

	/**
	 * Effective width and height come from the bounds, whereas ResultECBlock sums its columns and
	 * rows.
	 */
	public UNIT getEffectiveWidth() {
		return getBounds().width;
	}

	public UNIT getEffectiveHeight() {
		return getBounds().height;
	}
}
