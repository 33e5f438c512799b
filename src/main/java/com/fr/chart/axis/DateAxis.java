/*
 * Extends the category axis with main and secondary tick units, stored as the CategoryAxis type
 * codes, and builds a DateAxisGlyph whose range comes from the category labels read as dates.
 * createAxisGlyph first runs checkDate on every non-null label. If any label fails to parse, it
 * falls back to a plain category glyph; otherwise it copies the labels and tick types into the
 * date glyph and takes its range from getDateRange. The tick types are written to XML as a
 * DateAxis201106 child element, and the DateAxisAttr and newDateAxisAttr elements are also read.
 */
package com.fr.chart.axis;

import com.fr.base.Formula;
import com.fr.base.core.DateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.DateAxisGlyph;

import java.util.Date;

/**
 * 表示日期轴.
 * 日期类别轴的数据变量如果不是日期类型，则照样生成普通类型的轴.
 */
public class DateAxis extends CategoryAxis {

	public static final String XML_TAG = "DateAxis";

	private static final long serialVersionUID = -8896276222622435210L;

	/**
	 * Both tick types default to the day code, which is also the fallback when the XML attribute
	 * is absent.
	 */
	private int mainType = CategoryAxis.DayType;// 主刻度单位名
	private int secondType = CategoryAxis.DayType; // 副刻度单位名

	public DateAxis() {
	}
	
	public DateAxis(int pos) {
		this.position = pos;
	}
	
	/**
	 * 设置主刻度单位名
	 */
	public void setMainType(int type) {
		mainType = type;
	}

	/**
	 * 返回主刻度单位名
	 */
	public int getMainType() {
		return mainType;
	}

	/**
	 * 设置副刻度单位名
	 */
	public void setSecondType(int type) {
		secondType = type;
	}

	/**
	 * 返回副刻度单位名
	 */
	public int getSecondType() {
		return secondType;
	}
	
	/**
	 * 读取xml_childObject
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		// The parent reader runs first on every node, then the tags below are checked; one node
		// can match more than one block.
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if (tagName.equals("DateAxis201106")) {
				this.mainType = reader.getAttrAsInt("mainType" , CategoryAxis.DayType);
				this.secondType = reader.getAttrAsInt("secondType" , CategoryAxis.DayType);
			}
			
			// DateAxisAttr matches both this block and the next one, so it supplies the custom
			// flags, tick types and unit formulas here and the minimum and maximum below;
			// newDateAxisAttr supplies only this first part.
			if (tagName.equals("newDateAxisAttr") || tagName.equals("DateAxisAttr")) {
				String tmpUnit = null;
				setCustomMainUnit(reader.getAttrAsBoolean("isCustomMainDate", false));
				this.mainType = reader.getAttrAsInt("mainType", CategoryAxis.DayType);
				setCustomSecUnit(reader.getAttrAsBoolean("isCustomSecondDate", false));
				this.secondType = reader.getAttrAsInt("secondType", CategoryAxis.DayType);
				
				// 主刻度增量单位
				tmpUnit = reader.getAttrAsString("mainDate", "0");
				if (tmpUnit != null) {
					setMainUnit(new Formula(tmpUnit));
				}
				// 副刻度增量单位
				tmpUnit = reader.getAttrAsString("secondDate", "0");
				if (tmpUnit != null) {
					setSecUnit(new Formula(tmpUnit));
				}
				
			}
			if (tagName.equals("DateAxisAttr")) {
				setCustomMinValue(reader.getAttrAsBoolean("isCustomMinValue", false));
				setMinValue(new Formula(reader.getAttrAsString("minValue", "0")));
				setCustomMaxValue(reader.getAttrAsBoolean("isCustomMaxValue", false));
				setMaxValue(new Formula(reader.getAttrAsString("maxValue", "0")));	
			}
			
		}
	}
	
	/**
	 * 写文件.
	 * 
	 * @param writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("class", getClass().getName());
		super.writeXML(writer);
		// The type codes go in their own child element after the parent's output, which contains a
		// nested CategoryAxis element; readXML finds them by this tag name.
		writer.startTAG("DateAxis201106")
			.attr("mainType", this.mainType)
			.attr("secondType", this.secondType);
		writer.end();
		writer.end();
	}
	
	/**
	 * 类型是否相同
	 * @param obj 比较对象
	 * @return 类型是否相同
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof DateAxis))
			return false;
		
		DateAxis axis = (DateAxis) obj;
		if(!super.equals(axis)) {
			return false;
		}
		return (axis.secondType == this.secondType && axis.mainType == this.mainType);
	}
	
	public boolean checkDate(ChartData chartData) {
		int count = chartData.getCategoryLabelCount();
		for (int i = 0; i < count; i++) {
			// Null labels are skipped rather than failing the check, so data whose labels are all
			// null still passes as dates.
			if (chartData.getCategoryLabel(i) == null)
				continue;
			Date date = DateUtils.object2Date(chartData.getCategoryLabel(i), true);
			if (date == null)
				return false;
		}
		
		return true;
	}
	
	/**
	 * 由类别轴创建类别轴图元.
	 * @param chartData
	 * @return AxisGlyph
	 */
	public AxisGlyph createAxisGlyph(ChartData chartData) {
		if (!checkDate(chartData))
			return super.createAxisGlyph(chartData);
		DateAxisGlyph glyph = new DateAxisGlyph();
		
		initAxisGlyph(glyph, chartData);

		// Unlike the parent, the range is the smallest and largest label date in numeric form, not
		// 0 to the label count.
		double[] range = getDateRange(chartData);
		glyph.initMinMaxValue(range[0], range[1]);
		
		return glyph;
	}
	
	public void initAxisGlyph(DateAxisGlyph glyph, ChartData chartData) {		
		super.initAxisGlyph(glyph, chartData);
		
		glyph.setMainType(getMainType());
		glyph.setSecondType(getSecondType());
		
	}
	
	public double[] getDateRange(ChartData chartData) {
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		int count = chartData.getCategoryLabelCount();
		for (int i = 0; i < count; i++) {
			// Null or unparseable labels are skipped, so they don't affect the minimum or maximum.
			if (chartData.getCategoryLabel(i) == null)
				continue;

			Date date = DateUtils.object2Date(chartData.getCategoryLabel(i), true);
			if (date == null)
				continue;
			
			double currValue = ChartUtils.date2Int(date, 6);
	
			if (currValue < min) {
				min = currValue;
			}
			if (currValue > max) {
				max = currValue;
			}
		}
		
		return new double[] {min, max};
	}
	
}
