/*
 * Models a chart plot with one value axis and a series width. createPlotGlyph copies the inherited
 * settings and the width into a RangePlotGlyph, then attaches an axis glyph whose bounds come from
 * the chart data. The width and the axis are saved and loaded through XML, copied by clone and
 * compared by equals. The generic x-axis accessors map onto the value axis, while the other axis
 * slots stay empty.
 */
package com.fr.chart.plot;

import com.fr.base.Inter;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.RadarAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.RangeAxisGlyph;
import com.fr.chart.core.glyph.RangePlotGlyph;
import com.fr.report.script.Calculator;

public class RangePlot extends Plot{
	private static final long serialVersionUID = -7011404700170399167L;
	
	private ValueAxis valueAxis;
	/**
	 * Default width handed to each RangePlotGlyph.
	 */
	private double seriesWidth = 4;
	/**
	 * Shared sample data returned by defaultChartData: one category label with the digit 1
	 * appended, and four series with minimum 6, maximum 30, average 18 and current 24.
	 */
	public static final ReportChartData rangeChartData = new ReportChartData(
			new String[]{
				Inter.getLocText("StyleFormat-Category")+1,
			}, 
			new String[]{
				Inter.getLocText("DataFunction-Min"),
				Inter.getLocText("DataFunction-Max"),
				Inter.getLocText("Chart_Average_Value"),
				Inter.getLocText("Chart_Current_Value"),
			},
			new Object[][]{
				{"6"},
				{"30"},
				{"18"},
				{"24"},
			});
	
	/**
	 * A new plot always starts with a configured, non-null value axis.
	 */
	public RangePlot(){
		ValueAxis valueAxis = new ValueAxis();		
		valueAxis.setPosition(3);
		
		valueAxis.setMainGridColor(null);//不用主网格线
		valueAxis.setMainGridStyle(0);
		valueAxis.setTickMarkType(3);
		valueAxis.setSecTickMarkType(3);
		
		setValueAxis(valueAxis);
	}
	
	//一直都有.
	public boolean isHaveAxis() {
		return true;
	}
	
	public void setValueAxis(ValueAxis valueAxis){
		this.valueAxis=valueAxis;
	}
	
	//返回valueAxis
	public ValueAxis getValueAxis() {
		return valueAxis;
	}
	
	/**
	 * 设置宽度
	 */
	public void setSeriesWidth(double seriesWidth) {
		this.seriesWidth = seriesWidth;
	}

	/**
	 * 获取宽度
	 */
	public double getSeriesWidth() {
		return seriesWidth;
	}
	
	/**
	 * 得到PlotGlyph
	 */
	public PlotGlyph createPlotGlyph(ChartData chartData) {
		RangePlotGlyph rangePlotGlyph = new RangePlotGlyph();
		install4PlotGlyph(rangePlotGlyph, chartData);
		createAxisGlyph(rangePlotGlyph, chartData);
		return rangePlotGlyph;
	}
	
	/**
	 * Install 4PlotGlyph
	 */
	public void install4PlotGlyph(RangePlotGlyph rangePlotGlyph, ChartData chartData){
		super.install4PlotGlyph(rangePlotGlyph, chartData);
		rangePlotGlyph.setSeriesWidth(this.seriesWidth);	
	}
	
	/**
	 * 创建轴的Glyph
	 */
	public void createAxisGlyph(RangePlotGlyph rangePlotGlyph, ChartData chartData){
		
		RangeAxisGlyph valueAxisGlyph = valueAxis.createRangeAxisGlyph();		
		rangePlotGlyph.setRangeAxisGlyph(valueAxisGlyph);
		// Bounds come from the chart data on the LEFT side, and the minimum also honours the axis
		// log flag.
		valueAxisGlyph.setAxisType("xAxis");
		double min = getMinValueFromData(chartData, valueAxis.isLog(), "LEFT");
		double max = getMaxValueFromData(chartData, "LEFT");
		valueAxisGlyph.initMinMaxValue(min, max);
	}

	public ChartData defaultChartData() {
		return rangeChartData;
	}
	
	/**
	 * 读取XML
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String class_name=null;

			// Only a class attribute ending in .ValueAxis replaces the axis; otherwise the current
			// one stays.
			if ("ValueAxis".equals(tagName)&&(class_name=reader.getAttrAsString("class", null))!=null && class_name.endsWith(".ValueAxis")) {
				valueAxis = (ValueAxis)reader.readXMLObject(new ValueAxis());
			}
			
			String seriesWidth = null;
			// A missing value keeps the current width, and a non-numeric one makes Double.valueOf
			// throw NumberFormatException.
			if ("SeriesWidth".equals(tagName)) {
				if((seriesWidth = reader.getAttrAsString("value", null)) != null){
					setSeriesWidth(Double.valueOf(seriesWidth));
				}				
			}
		}
	}
	
	/**
	 * 输出XML
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The inherited content, SeriesWidth and the axis are nested in one Plot element.
		writer.startTAG("Plot");
		super.writeXML(writer);		
		
		writer.startTAG("SeriesWidth").attr("value", getSeriesWidth());
		writer.end();
		
		if (valueAxis != null) {
			valueAxis.writeXML(writer);
		}
		
		writer.end();
	}
	
	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException{
		// Copies the axis so the clone does not share it.
		RangePlot plot = (RangePlot)super.clone();
		if(valueAxis != null){
			plot.valueAxis = (ValueAxis)valueAxis.clone();
		}
		
		return plot;
	}
	
	public boolean equals(Object obj){
		if(!(obj instanceof RangePlot)){
			return false;
		}
		
		RangePlot rangePlot = (RangePlot)obj;
		
		if(!super.equals(rangePlot)){
			return false;
		}
		
		// Series widths must match exactly.
		if(rangePlot.getSeriesWidth() != this.getSeriesWidth()){
			return false;
		}
		
		if(!ComparatorUtils.equals(rangePlot.getValueAxis(), this.getValueAxis())){
			return false;
		}
		
		return true;
	}
	    
	/**
	 * Formulas are handled only inside the value axis, and only when one is set.
	 */
	public void dealFormula(Calculator c) {
		if (this.valueAxis != null) {
			this.valueAxis.dealFormula(c);
		}	
	}
	
	public void modFormulaString(MOD_COLUMN_ROW mod) {
		if (this.valueAxis != null) {
			this.valueAxis.modFormulaString(mod);
		}
	}

	/**
	 * No category, date, radar or second value axis exists here, so these getters return null and
	 * the y and second axis setters do nothing.
	 */
	public CategoryAxis getCategoryAxis() {
		return null;
	}
	public CategoryAxis getDateAxis() {
		return null;
	}
	public RadarAxis getRadarAxis(){
		return null;
	}
	public ValueAxis getSecondValueAxis() {
		return null;
	}
	public Axis getSecondAxis(){
		return null;
	}
	
	public void setyAxis(Axis axis) {
		
	}
	public Axis getyAxis(){
		return null;
	}
	public Axis getxAxis() {
		return valueAxis;
	}
	/**
	 * Arguments that are not a ValueAxis are ignored.
	 */
	public void setxAxis(Axis axis) {
		if(axis instanceof ValueAxis){
			this.valueAxis = (ValueAxis)axis;
		}
	}
	public void setSecondAxis(Axis axis){
		
	}
}
