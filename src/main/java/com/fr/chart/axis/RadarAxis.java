/*
 * Configures a numeric axis for radar charts: the constructor sets the tick mark type, the main
 * grid style and a light grey grid colour, and the axis never has a title. An isAllMaxMin flag is
 * read from and written to a RadarAttr child element, compared in equals, and passed to the
 * RadarAxisGlyph that createAxisGlyph builds without using the chart data.
 */
package com.fr.chart.axis;

import com.fr.base.Formula;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.Title;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.RadarAxisGlyph;

import java.awt.Color;

public class RadarAxis extends NumberAxis {

	private static final long serialVersionUID = 1L;

	public static final String XML_TAG = "RadarAxis";

	/**
	 * Defaults to true for new axes, but a RadarAttr element that lacks the attribute reads as
	 * false.
	 */
	private boolean isAllMaxMin = true;   // 是否使用最大最小值
	
	public RadarAxis() {
		this.setTickMarkType(0);
		this.setMainGridStyle(1);
		this.setMainGridColor(new Color(237, 237, 237));
	}
	
	public Title getTitle() {
		return null;
	}
	
	/** 雷达轴不使用标题. */
	public void setTitle(Title t) {
		
	}
	
	/**
	 * 设置MaxValue和MinValue是否重置
	 * @param isAllMaxMin
	 */
	public void setAllMaxMin(boolean isAllMaxMin) {
		this.isAllMaxMin = isAllMaxMin;
	}
	
	/**
	 * 返回MaxValue和MinValue是否重置
	 * @return
	 */
	public boolean isAllMaxMin() {
		return this.isAllMaxMin;
	}
	
	/**
	 * 读取xml_childObject
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		// Parent tags are handled first; a MinValue or MaxValue element handled here also marks
		// that bound as custom.
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("RadarAttr")) {
				isAllMaxMin = reader.getAttrAsBoolean("isAllMaxMin", false);
			} else {
				if (tagName.equals("MinValue")) {
					String value = reader.getAttrAsString("minValue", null);
					if (value != null) {
						this.setMinValue(new Formula(value));
						this.setCustomMinValue(true);
					}
				} else if (tagName.equals("MaxValue")) {
					String value = reader.getAttrAsString("maxValue", null);
					if (value != null) {
						this.setMaxValue(new Formula(value));
						this.setCustomMaxValue(true);
					}
				} 				
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// The parent adds no nested element, so the NumberAxis output goes straight inside the
		// RadarAxis element, followed by RadarAttr.
		writer.startTAG(XML_TAG).attr("class", getClass().getName());
		super.writeXML(writer);
		writer.startTAG("RadarAttr");
		writer.attr("isAllMaxMin", isAllMaxMin);
		writer.end();
		writer.end();
	}
	
	/**
	 * 是否相同
	 * @param obj object
	 * @return 是否相同
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof RadarAxis))
			return false;
		
		RadarAxis axis = (RadarAxis) obj;
		// The flag is checked first; the rest of the state is compared by the inherited equals.
		if (axis.isAllMaxMin != this.isAllMaxMin) {
			return false;
		}
		
		return super.equals(axis);
	}
	
	/**
	 * 创建雷达轴
	 */
	public AxisGlyph createAxisGlyph(ChartData data) {
		RadarAxisGlyph glyph = new RadarAxisGlyph();
		initAxisGlyph(glyph);
		
		return glyph;
	}
	
	public void initAxisGlyph(RadarAxisGlyph glyph) {
		super.initAxisGlyph(glyph);
		glyph.setAllMaxMin(isAllMaxMin);
	}
	
}
