/*
 * Describes an alert (warning) line: a formula giving its value, the line's color, style and
 * transparency, a label text with font and position, and a name. dealFormula evaluates the formula
 * against a Calculator, and toJSONObject later exports the computed result together with the
 * drawing attributes. modFormulaString keeps the formula's cell references in step with inserted
 * or deleted rows and columns. writeXML stores the scalar settings as attributes of an "Attr"
 * element followed by color, style and font children. readXML reads that layout back and also
 * accepts an "AttrLine" element that carries color and style together.
 */
package com.fr.chart;

import com.fr.base.FRFont;
import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.condition.AttrLine;
import com.fr.chart.condition.AttrLineStyle;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.awt.Color;

/**
 * 掌控模块：图表-告警线
 */
public class ChartAlertValue implements XMLable {

	private static final long serialVersionUID = -4932357846358003761L;
	public static final String XML_TAG="ChartAlertValue";
	
    //告警线的值
    private Formula formula = new Formula();
    /**
     * The default line color is red. The line style is built from 1, and readXML replaces both
     * when a color or style element is present.
     */
    private AttrColor lineColor = new AttrColor(Color.red);
    private AttrLineStyle lineStyle = new AttrLineStyle(1);
    //设置告警值的透明度
    private float alertLineAlpha = 1.0f;
    //添加告警名称
    private String alertContent = Inter.getLocText("ChartF-Alert");
    //名称字体
    private FRFont alertFont = FRFont.getInstance();
    //名称位置
    private int alertPosition = 2;
    /**
     * Written and read back as the "name" attribute, with empty text on both sides by default.
     */
    private String name="";
    
    
    public ChartAlertValue() {
    }

    public ChartAlertValue(Formula formula) {
        // The formula may be set to null. dealFormula, modFormulaString, writeXML, clone and
        // toJSONObject each check for that and skip the formula.
        this.formula = formula;
    }

    /**
     * 设置公式
     * @param formula 公式
     */
    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    /**
     * 获得公式
     * @return 公式
     */
    public Formula getFormula() {
        return this.formula;
    }

    /**
     * 设置告警值名称位置
     * @param pos 位置
     */
    public void setAlertPosition(int pos) {
    	this.alertPosition = pos;
    }
    
    /**
     * 获得告警值的名称位置
     * @return 返回告警值位置
     */
    public int getAlertPosition() {
    	return this.alertPosition;
    }
    
    /**
     * 设置告警值名称
     * @param content 告警值名称
     */
    public void setAlertContent(String content) {
    	this.alertContent = content;
    }
    
    /**
     * 获得告警值名称
     * @return 返回告警值名称
     */
    public String getAlertContent() {
    	return this.alertContent;
    }
    
    /**
     * 设置告警值颜色
     * @param lineColor 告警值颜色
     */
    public void setLineColor(AttrColor lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * 获得告警值颜色
     * @return 返回设置的告警值颜色
     */
    public AttrColor getLineColor() {
        return this.lineColor;
    }

    /**
     * 设置告警值的线型
     * @param lineStyle 告警值的线型
     */
    public void setLineStyle(AttrLineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * 获得告警值的线型
     * @return 返回设置的告警值线型
     */
    public AttrLineStyle getLineStyle() {
        return this.lineStyle;
    }

    /**
     * 设置告警值名称字体
     * @param alertFont 告警值名称字体
     */
    public void setAlertFont(FRFont alertFont) {
    	this.alertFont = alertFont;
    }
    
    /**
     * 获得告警值名称字体
     * @return 返回设置的告警值名称字体
     */
    public FRFont getAlertFont() {
    	return this.alertFont;
    }
    
    public void setAlertLineAlpha(float alertLineAlpha) {
    	this.alertLineAlpha = alertLineAlpha;
    }
    
    public float getAlertLineAlpha() {
    	return this.alertLineAlpha;
    }
    
    public void setName(String name){
    	this.name=name;
    }
    
    public String getName(){
    	return this.name;
    }

    /**
     * 执行公式运算
     * @param cal 计算器
     */
    public void dealFormula(Calculator cal) {
        //运算公式
        if (this.formula != null) {
            // Evaluation is delegated to Utils.dealFormulaValue; toJSONObject later reads the
            // outcome through formula.getResult().
            Utils.dealFormulaValue(this.formula, cal);
        }
    }

    /**
     * 根据修改的行列号来修改单元格
     * @param mcr 列或行
     */
    public void modFormulaString(MOD_COLUMN_ROW mcr) {
        if (formula != null) {
            // Shifts the formula's cell references after rows or columns are inserted or deleted.
            formula.modColumnRow(mcr);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ChartAlertValue)) {
            return false;
        }
        ChartAlertValue alertValue = (ChartAlertValue)obj;
        // Compares all eight stored settings. The float alpha is compared with == rather than with
        // a tolerance.
        return (ComparatorUtils.equals(alertValue.getLineColor(), this.getLineColor())
                && ComparatorUtils.equals(alertValue.getLineStyle(), getLineStyle())
                && ComparatorUtils.equals(alertValue.formula, this.formula)
                && ComparatorUtils.equals(alertValue.name, this.name)
                && alertValue.alertPosition == this.alertPosition
                && ComparatorUtils.equals(alertValue.alertContent, this.alertContent)
                && ComparatorUtils.equals(alertValue.alertFont, this.alertFont)
                && alertValue.alertLineAlpha == this.alertLineAlpha);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Every attribute has a fallback. The formula is always replaced by a new Formula
            // built from the "formula" attribute, even when the attribute is absent.
            if (tagName.equals("Attr")) {
            	setName(reader.getAttrAsString("name", ""));
                setFormula(new Formula(reader.getAttrAsString("formula", "")));
                setAlertContent(reader.getAttrAsString("alertContent", Inter.getLocText("ChartF-Alert")));
                setAlertPosition(reader.getAttrAsInt("alertPosition", 2));
                setAlertLineAlpha(reader.getAttrAsFloat("alertLineAlpha", 1.0f));
            } else if (tagName.equals("AttrLine")) {
            	// The combined "AttrLine" form is split into separate AttrColor and AttrLineStyle
            	// objects built from its series line color and style. A later "AttrColor" or
            	// "AttrLineStyle" element in the same alert overwrites these.
            	AttrLine alertLine = (AttrLine)reader.readXMLObject(new AttrLine());
            	setLineColor(new AttrColor(alertLine.getSeriesLineColor()));
            	setLineStyle(new AttrLineStyle(alertLine.getSeriesLineStyle()));
            } else if (tagName.equals("FRFont")) {
                // The label font is read through BaseXMLUtils, matching the writeFRFont call in
                // writeXML.
                this.alertFont = BaseXMLUtils.readFRFont(reader);
            }
            else if(tagName.equals("AttrColor")){
            	lineColor=(AttrColor)reader.readXMLObject(new AttrColor());
            }
            else if(tagName.equals("AttrLineStyle")){
            	lineStyle=(AttrLineStyle)reader.readXMLObject(new AttrLineStyle());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The formula attribute is added only when a formula exists; on reading, its absence still
        // produces a new Formula.
        writer.startTAG("Attr")
        		.attr("name", name)
        		.attr("alertPosition", alertPosition)
        		.attr("alertLineAlpha", alertLineAlpha)
        		.attr("alertContent", alertContent);
	        if (this.formula != null) {
	            writer.attr("formula", this.formula.toString());
	        }
        // Closes "Attr"; color, style and font follow as sibling children inside the alert
        // element.
        writer.end();
		if(getLineColor() != null){
	        getLineColor().writeXML(writer);
	    }
		if(getLineStyle() != null){
	        getLineStyle().writeXML(writer);
	    }
		if(this.alertFont != null) {
			BaseXMLUtils.writeFRFont(writer, this.alertFont);
		}
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Formula, line style, line color and font are cloned when present. Name, label text,
        // position and alpha are copied as they are.
        ChartAlertValue cloned = (ChartAlertValue) super.clone();
        if (this.formula != null) {
        	cloned.setFormula((Formula) this.formula.clone());
        }
        if(getLineStyle()!=null){
        	cloned.setLineStyle((AttrLineStyle) getLineStyle().clone());
        }
        if(getLineColor()!=null){
        	cloned.setLineColor((AttrColor) getLineColor().clone());
        }
        if(this.alertFont != null) {
        	cloned.setAlertFont((FRFont) this.alertFont.clone());
        }
        return cloned;
    }
    
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = new JSONObject();
    	
    	// Unlike writeXML, this method does not check for null, so line color, line style and font
    	// must all be set before it is called.
    	jo.put("attrLineColor", getLineColor().toJSONObject());

    	jo.put("attrLineStyle", getLineStyle().toJSONObject());

    	// "formula" is included only once evaluation has produced a result, normally after
    	// dealFormula; before that, the JSON has no "formula" key.
    	if(formula != null && formula.getResult() !=null) {
    		jo.put("formula", formula.getResult());
    	}
        jo.put("alertPosition",alertPosition);
        jo.put("alertContent",alertContent);
        jo.put("alertLineAlpha", alertLineAlpha);
        jo.put("alertFont",this.alertFont.toJSONObject());

    	return jo;
    }

}
