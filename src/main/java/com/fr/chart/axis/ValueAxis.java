/*
 * A general numeric axis that writes itself under a ValueAxis element, or under a tag the caller
 * chooses. It builds ValueAxisGlyph or RangeAxisGlyph instances set up from the inherited
 * number-axis settings. It also turns a display unit name into the divisor applied to values,
 * using the localised UNIT_STRING table.
 */
package com.fr.chart.axis;

import com.fr.base.Inter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.RangeAxisGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class ValueAxis extends NumberAxis {
	private static final long serialVersionUID = 6083137730386866219L;
	// xml文件中的标志字符串
	public static final String XML_TAG = "ValueAxis";
	
	/**
	 * Order matters: index 0 means no unit, index 1 divides by 100, and each later entry divides
	 * by ten times the one before.
	 */
	public static final String[] UNIT_STRING = new String[]{
		Inter.getLocText("DataFunction-None"),
		Inter.getLocText("Unit_Hundred"),
		Inter.getLocText("Unit_Thousand"),
		Inter.getLocText("Unit_Ten_Thousand"),
		Inter.getLocText("Unit_Ten") + Inter.getLocText("Unit_Ten_Thousand"),
		Inter.getLocText("Unit_Million"),
		Inter.getLocText("Unit_Thousand") + Inter.getLocText("Unit_Ten_Thousand"),
		Inter.getLocText("Unit_Hundred_Million"),
		Inter.getLocText("Unit_Billion")
	};
			
	/**
	 * Filled by getDivideUnit on first use and kept for as long as the class stays loaded.
	 */
	private static Map unit = null;

    /**
     * 返回显示单位对应的除数
     * @param unitString 显示单位
     * @return 除数
     */
	public static double getDivideUnit(String unitString) {
		if(unit == null){
			unit = new HashMap();
			unit.put(UNIT_STRING[0], new Double(1));
			// Index 1 maps to 100 and index 2 to 1000, up to index 8 at 10^9; the numeric string
			// keys added below cover units that were stored as numbers.
			double factor = 100;
			for(int i=1; i<UNIT_STRING.length; i++, factor*=10){
				unit.put(UNIT_STRING[i], new Double(factor));
			}
			unit.put("10000", new Double(10000));
			unit.put("100000", new Double(100000));
			unit.put("10000000", new Double(10000000));
			unit.put("100000000", new Double(100000000));
		}
		return ((Double)unit.get(unitString)).doubleValue();
	}
	
	public ValueAxis() {
		// A new axis with no position given uses 2.
		this(2);
	}
	
	public ValueAxis(int pos) {
		this.position = pos;
		//数值轴带背景网格线
		this.setMainGridStyle(1);
		this.setMainGridColor(new Color(237, 237, 237));
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof ValueAxis))
			return false;
		ValueAxis axis = (ValueAxis) obj;
		// Compares the unit name, log flag, tick units and their custom flags here, then the alert
		// values by position, before the inherited check runs.
		if (!ComparatorUtils.equals(axis.getShowUnit(), this.getShowUnit()) ||
			axis.isLog() != this.isLog() ||
			!ComparatorUtils.equals(axis.getMainUnit(), this.getMainUnit()) ||
			axis.isCustomMainUnit() != this.isCustomMainUnit() ||
			!ComparatorUtils.equals(axis.getSecUnit(), this.getSecUnit()) ||
			axis.isCustomSecUnit() != this.isCustomSecUnit()) {
			return false;
		}
		// Lists of different lengths differ; lists of equal length are compared element by
		// element, so order counts.
		if (this.getAlertValueList().size() != axis.getAlertValueList().size()) {
			return false;
		}
		for (int i = 0, len = this.getAlertValueList().size(); i < len; i++) {
			if (!ComparatorUtils.equals(axis.getAlertValueList().get(i), this.getAlertValueList().get(i))) {
				return false;
			}
		}

		return super.equals(obj);
	}
	/**
	 * 读取xml_childObject 辅助创建NumberAxis
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
	}
	
	/**
	 * 写文件.
	 * @param writer writer
	 */	
	public void writeXML(XMLPrintWriter writer){
		writeXML(writer, ValueAxis.XML_TAG);
	}
	
	/**
	 * A subclass or caller can choose the element name, while the class attribute still records
	 * the runtime class.
	 */
	public void writeXML(XMLPrintWriter writer, String xmlTag){
		writer.startTAG(xmlTag).attr("class", getClass().getName());
		super.writeXML(writer);	
		writer.end();
	}
	
	public Object clone() throws CloneNotSupportedException{
		return (ValueAxis)super.clone();
	}
	
	/**
	 * 由数值轴创建数值轴图元.
	 * @param chartData
	 * @return ValueAxisGlyph
	 */
	public AxisGlyph createAxisGlyph(ChartData chartData) {
		ValueAxisGlyph glyph = new ValueAxisGlyph();
	
		initAxisGlyph(glyph);

		return glyph;
		
	}
	
    /**
     * 创建范围轴图元
     * @return 范围轴图元
     */
    public RangeAxisGlyph createRangeAxisGlyph() {
        // Set up the same way as createAxisGlyph, but produces a range glyph and needs no chart
        // data.
        RangeAxisGlyph glyph = new RangeAxisGlyph();
        initAxisGlyph(glyph);
        return glyph;
    }
	
	public void initAxisGlyph(ValueAxisGlyph glyph) {
		super.initAxisGlyph(glyph);
	}
	
}
