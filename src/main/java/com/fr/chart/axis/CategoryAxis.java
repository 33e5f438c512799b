/*
 * Builds a category axis: it saves itself as a CategoryAxis element and turns chart data into a
 * CategoryAxisGlyph. The glyph holds one label per category, and its value range runs from 0 to
 * the label count. The display names and type codes for day, month, year, hour, minute and second
 * are shared with DateAxis, which stores the codes as its tick units.
 */
package com.fr.chart.axis;

import com.fr.base.Inter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.CategoryAxisGlyph;

/**
 * 类目轴
 */
public class CategoryAxis extends Axis {

	private static final long serialVersionUID = 1L;

	public static final String XML_TAG = "CategoryAxis";

	public static final String Day = Inter.getLocText("Sun");
	public static final String Month = Inter.getLocText("Month");
	public static final String Year = Inter.getLocText("Year");
	
	public static final String Hour = Inter.getLocText("Sche-Hour");
	public static final String Minute = Inter.getLocText("Sche-Minute");
	public static final String Second = Inter.getLocText("Sche-Second");
	
	public static final int DayType = 1;
	public static final int MonthType = 2;
	public static final int YearType = 3;

	public static final int HourType = 4;
	public static final int MinuteType = 5;
	public static final int SecondType = 6;
	
	public CategoryAxis() {
	}
	
	public CategoryAxis(int pos) {
		this.position = pos;
	}
	
	public void writeXML(XMLPrintWriter writer) {
		// The class attribute records the runtime class name, so a subclass that writes through
		// here is tagged with its own class.
		writer.startTAG(XML_TAG).attr("class", getClass().getName());
		super.writeXML(writer);
		writer.end();
	}
	
	/**
	 * clone
	 */
	public Object clone() throws CloneNotSupportedException {
		return (CategoryAxis) super.clone();
	}
	
	/**
	 * 由类别轴创建类别轴图元.
	 * @param chartData
	 * @return CategoryAxisGlyph
	 */
	public AxisGlyph createAxisGlyph(ChartData chartData) {
		CategoryAxisGlyph glyph = new CategoryAxisGlyph();
		
		initAxisGlyph(glyph, chartData);
		// With three labels the range is 0 to 3, one unit per category.
		glyph.initMinMaxValue(0, chartData.getCategoryLabelCount());
		
		return glyph;
	}
	
	public void initAxisGlyph(CategoryAxisGlyph glyph, ChartData chartData) {
		super.initAxisGlyph(glyph);
		
		int count = chartData.getCategoryLabelCount();
		for (int i = 0; i < count; i++) {
			// Null labels become empty strings so label positions stay aligned with the data's
			// category indexes.
			glyph.addCategoryLabel(chartData.getCategoryLabel(i) == null ? "" : chartData.getCategoryLabel(i));
		}
	}
	
}
