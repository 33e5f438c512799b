/*
 * Adds numeric-axis settings to Axis: a display unit name, a logarithmic scale with a formula
 * base, percentage display and a list of ChartAlertValue alert lines. The formula-bearing state,
 * meaning the log base and each alert value, is evaluated by dealFormula and shifted by
 * modFormulaString together with the inherited formulas. readXML accepts the current tags as well
 * as AxisRangeIncr, TickUnit and AxisAlert, which it converts into the current fields. writeXML
 * emits only non-default settings, and initAxisGlyph copies everything into a NumberAxisGlyph for
 * drawing.
 */
package com.fr.chart.axis;

import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartAlertValue;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.glyph.NumberAxisGlyph;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class NumberAxis extends Axis {

	private static final long serialVersionUID = 3873330991309244365L;
	/**
	 * Null means no unit; readXML turns recognised numeric values into localised unit names.
	 */
	private String showUnit = null;		// 显示单位(如:千,百)

	private boolean isLog = false;		// 是否为对数坐标
	/**
	 * Kept as a formula so the base can be computed; when it yields no number, initAxisGlyph gives
	 * the glyph a base of 10.
	 */
	private Formula logBase = new Formula("10");// 对数基数，默认为10
	
	private boolean isPercentage = false;				// 是否为百分比
	/**
	 * Holds ChartAlertValue entries; the casts in dealFormula, modFormulaString, writeXML and
	 * clone fail on anything else.
	 */
	private List alertValueList = new ArrayList();

	/**
	 * 设置alertValueList
	 * @param list
	 */
	public void setAlertValueList(List list) {
		this.alertValueList = list;
	}
	
	/**
	 * 得到alertValueList
	 * @return list alertValueList
	 */
	public List getAlertValueList() {
		return this.alertValueList;
	}

	/**
	 * 设置显示单位, 如千, 百, 百万等.
	 * @param showUnit 
	 */
	public void setShowUnit(String showUnit) {
		this.showUnit = showUnit;
	}
	
	/**
	 * 返回显示单位
	 * @return 显示单位, 未设置时为null
	 */
	public String getShowUnit() {
		return this.showUnit;
	}
	
	/**
	 * 设置对数坐标的对数基数值
	 * @param num 
	 */
	public void setLogBase(Formula num) {
		this.logBase = num;
	}
	
	/**
	 * 取对数坐标底数
	 * @return 
	 */
	public Formula getLogBase() {
		return this.logBase;
	}
	
	/**
	 * 设置是否为对数坐标
	 * @param isLog 
	 */
	public void setLog(boolean isLog) {
		this.isLog = isLog;
	}
	
	/**
	 * 该轴是否为对数坐标 
	 * @return 
	 */
	public boolean isLog() {
		return this.isLog;
	}
	
	/**
	 * 坐标值将用百分占比的方式显示
	 *
	 * @param percentage 布尔
	 */
	public void setPercentage(boolean percentage) {
		this.isPercentage = percentage;
	}
	
	/**
	 * 是否坐标值用百分占比的方式显示
	 *
	 * @return  布尔
	 */
	public boolean isPercentage() {
		return this.isPercentage;
	}

	//把公式转换化为可以实际计算数值
	public void dealFormula(Calculator ca){
		super.dealFormula(ca);
		// A null log base is skipped; each alert value then evaluates its own formula with the
		// same calculator.
		if (this.logBase != null) {
			Utils.dealFormulaValue(logBase, ca);
		}
		for (int i = 0; i < this.getAlertValueList().size(); i++) {
			ChartAlertValue alerValue = (ChartAlertValue) this.getAlertValueList().get(i);
			alerValue.dealFormula(ca);
		}
		
	}
	
	//修改公式
	public void modFormulaString(MOD_COLUMN_ROW mcr){
		super.modFormulaString(mcr);
		// Mirrors dealFormula: the log base and every alert value get the same mcr applied as the
		// inherited formulas.
		if (this.logBase != null) {
			logBase.modColumnRow(mcr);
		}
		for (int i = 0; i < this.getAlertValueList().size(); i++) {
			ChartAlertValue alerValue = (ChartAlertValue) this.getAlertValueList().get(i);
			alerValue.modFormulaString(mcr);
		}
	}

	/**
	 * 读取xml_childObject
	 */
	public void readXML(XMLableReader reader) {
		// At most one tag matches per call, and whatever happens here, the parent reader runs at
		// the end for the same node.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("ShowUnit")) {
				String showUnit = reader.getAttrAsString("value", null);
				if (showUnit != null) {
					// 数字形式的单位转换为对应的单位名
					if (Utils.string2Number(showUnit) != null) {
						HashMap showUnits = new HashMap();
						showUnits.put("100", Inter.getLocText("Unit_Hundred"));
						showUnits.put("1000", Inter.getLocText("Unit_Thousand"));
						showUnits.put("10000", Inter.getLocText("Unit_Ten_Thousand"));
						showUnits.put("100000", Inter.getLocText("Unit_Ten") + Inter.getLocText("Unit_Ten_Thousand"));
						showUnits.put("1000000", Inter.getLocText("Unit_Million"));
						showUnits.put("10000000", Inter.getLocText("Unit_Thousand") + Inter.getLocText("Unit_Ten_Thousand"));
						showUnits.put("100000000", Inter.getLocText("Unit_Hundred_Million"));
						showUnits.put("1000000000", Inter.getLocText("Unit_Billion"));
						if (showUnits.containsKey(showUnit)) {
							showUnit = showUnits.get(showUnit).toString();
						}
					}
					
					setShowUnit(showUnit);
				}
			} else if (tagName.equals("Percentage")) {//是否百分比显示
				setPercentage(reader.getAttrAsBoolean("value", false));
			} else if ("Log".equals(tagName)) {//对数方式
				setLog(reader.getAttrAsBoolean("value", false));
				if (reader.getAttrAsString("baseLog", null) != null) {
					setLogBase(new Formula(reader.getAttrAsString("baseLog", "10")));
				}
			} else if (tagName.equals("alertValueList")) {//alertValueList
				// Clearing first means a repeated list element replaces the earlier entries
				// instead of adding to them.
				this.getAlertValueList().clear();
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if (tagName.equals("ChartAlertValue")) {
								NumberAxis.this.getAlertValueList().add(reader.readXMLObject(new ChartAlertValue())); 
							}
						}
					}
				});
			} else if (tagName.equals("AxisRangeIncr")) {

				// This element's value attribute is read as the main tick unit.
				setCustomMainUnit(reader.getAttrAsBoolean("isCustomIncrement", false));
				setMainUnit(new Formula(reader.getAttrAsString("value", "0")));			
				setLogBase(new Formula(reader.getAttrAsString("value", "10")));			
				
			} else if (tagName.equals("TickUnit")) {		
				// 主刻度增量单位
				setCustomMainUnit(reader.getAttrAsBoolean("mainUnit", false));
				setMainUnit(new Formula(reader.getAttrAsString("mainUnitValue", "0")));
		
				// 副刻度增量单位
				setCustomSecUnit(reader.getAttrAsBoolean("secUnit", false));
				setSecUnit(new Formula(reader.getAttrAsString("secUnitValue", "0")));

			} else if (tagName.equals("AxisAlert")) {	
				// Start and end values become bracketed formulas after a leading equals sign is
				// dropped, so a startValue of =A1 yields =[A1]; alertValue is used as written.
				this.getAlertValueList().clear();
				String tmpValue = reader.getAttrAsString("startValue", null);
				if (tmpValue != null) {
					if (tmpValue.startsWith("=")) {
						tmpValue = tmpValue.substring(1);
					}
					this.getAlertValueList().add(new ChartAlertValue(new Formula("=[" + tmpValue + "]")));
				}
				tmpValue = reader.getAttrAsString("endValue", null);
				if (tmpValue != null) {
					if (tmpValue.startsWith("=")) {
						tmpValue = tmpValue.substring(1);
					}
					this.getAlertValueList().add(new ChartAlertValue(new Formula("=[" + tmpValue + "]")));
				}
				tmpValue = reader.getAttrAsString("alertValue", null);
				if (tmpValue != null) {
					this.getAlertValueList().add(new ChartAlertValue(new Formula(tmpValue)));
				}	
			}
		}
		
		super.readXML(reader);
	}

	/**
	 * 写XML
	 * @param writer 
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// Settings left at their defaults are not written, so on reading the fields keep their
		// defaults: false, null, no log scale and an empty list.
		if (this.isPercentage) {
			writer.startTAG("Percentage")
				.attr("value", this.isPercentage).end();
		}

		if(this.getShowUnit() != null) {
			writer.startTAG("ShowUnit").attr("value", this.getShowUnit()).end();
		}
		if (this.isLog()) {
			writer.startTAG("Log")
				.attr("value", this.isLog)
				.attr("baseLog", logBase.toString()).end();
		}
		if (this.alertValueList != null && this.alertValueList.size() > 0) {
			writer.startTAG("alertValueList");
			for (int i = 0; i < this.alertValueList.size(); i++) {
				ChartAlertValue alerValue = (ChartAlertValue) this.alertValueList.get(i);
				alerValue.writeXML(writer);
			}
			writer.end();
		}
	}
	
	/**
	 * clone
	 */
	public Object clone() throws CloneNotSupportedException {
		NumberAxis clone = (NumberAxis)super.clone();
		
		// The clone gets a clone of the log base and a new list holding clones of each alert
		// value, instead of sharing them with this axis.
		if (this.logBase != null) {
			clone.logBase = (Formula) this.logBase.clone();
		}
		if (this.alertValueList != null) {
			List list = new ArrayList();
			for (int i = 0; i < this.alertValueList.size(); i++) {
				ChartAlertValue alerValue = (ChartAlertValue) this.alertValueList.get(i);
				list.add(alerValue.clone());
			}
			clone.setAlertValueList(list);
		}
		return clone;
	}
	
	public void initAxisGlyph(NumberAxisGlyph glyph) {
		super.initAxisGlyph(glyph);
		
		glyph.setLog(isLog);
		// If the base formula gives no number, 10 is used; a base of 2, for example, reaches the
		// glyph as 2.0.
		Number logNum = ChartUtils.formula2Number(this.getLogBase());
		if (logNum != null) {
			glyph.setBaseLog(logNum.doubleValue());
		} else {
			glyph.setBaseLog(10);//默认为10
		}
		
		glyph.setPercentage(isPercentage);
		
		glyph.setShowUnit(showUnit);
		
		glyph.setAlertValueList(alertValueList);
	}

}
