/*
 * Describes one coloured band of a meter dial: a label, a fill colour, and begin and end values
 * held as formulas. MeterStyle keeps an ordered list of these bands and forwards formula
 * evaluation, cell-reference shifting, XML, cloning and JSON output to each one. The bounds stay
 * formulas until dealFormula processes them through a Calculator, and toJSONObject turns them into
 * numbers through ChartUtils.formula2Number. In XML all four properties are attributes of a single
 * MeterInterval element.
 */
package com.fr.chart.plot;

import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.ChartUtils;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.awt.Color;
import java.io.Serializable;

/**
 * @see com.fr.chart.plot.MeterStyle#clearAllInterval()
 * @see MeterStyle#getInterval(int)
 */
public class MeterInterval implements Serializable, XMLable {
	private static final long serialVersionUID = 1530982090622488257L;
	//XML相关标记.
    public static final String XML_TAG = "MeterInterval";
    /**
     * Defaults to black, and a band read from XML without a colour attribute keeps this black.
     */
    private Color backgroundColor = Color.BLACK; //区间部分的背景颜色
    private Formula beginValue;
    private Formula endValue;
    private String intervalPartName;


    /**
     * The XML reader uses this form and fills the fields afterwards, so the label stays null until
     * it is set.
     */
    public MeterInterval() {

    }

    /**
     * Creates a new <code>MeterInterval</code> instance.
     *
     * @param label   区间部分名称.
     * @param begin   区间部分的开始值
     * @param end     区间部分的结束值
     *
     */
    public MeterInterval(String label, Formula begin, Formula end) {
        super();

        // A null label is refused here, while setIntervalPartName turns null into an empty string
        // instead.
        if (label == null) {
            throw new IllegalArgumentException("Null 'label' argument.");
        }

        this.intervalPartName = label;
        this.beginValue = begin;
        this.endValue = end;
    }

    public String getIntervalPartName() {
        return this.intervalPartName;
    }

    public void setIntervalPartName(String name) {
        if (name == null) {
            this.intervalPartName = "";
        } else {
            this.intervalPartName = name;
        }

    }

    public Formula getBeginValue() {
        return this.beginValue;
    }

    public void setBeginValue(Formula beginV) {
        this.beginValue = beginV;
    }

    public Formula getEndValue() {
        return this.endValue;
    }

    public void setEndValue(Formula endV) {
        this.endValue = endV;
    }
    
    public void setBackgroundColor(Color c) {
    	backgroundColor = c;
    }
    
    public Color getBackgroundColor() {
    	return backgroundColor;
    }
    
    
    
    
    
    /**
     * 处理公式.
     * @param calculator 计算器
     */
    public void dealFormula(Calculator calculator) {

        // Either bound may be null, and a null bound is skipped rather than processed.
        if (this.beginValue != null) {
            Utils.dealFormulaValue(this.beginValue, calculator);
        }
        if (this.endValue != null) {
            Utils.dealFormulaValue(this.endValue, calculator);
        }

    }
    
    /**
     * 修改公式的行列号.
     * @param mcr 修改值.
     */
    public void modFormulaString(MOD_COLUMN_ROW mcr) {

        // Applies the same row and column change in mcr to each bound that is not null.
        if(this.beginValue != null) {
            this.beginValue.modColumnRow(mcr);
        }
        if(this.endValue != null) {
            this.endValue.modColumnRow(mcr);
        }

    }

    /**
     * 写入xml
     * @param writer xml输出流.
     */
    public void writeXML(XMLPrintWriter writer) {

        // The colour is written as the packed ARGB int from getRGB, under the attribute name
        // backgroudColor that readXML looks for.
        writer.startTAG(XML_TAG).attr("label", this.getIntervalPartName())
        .attr("backgroudColor", this.getBackgroundColor().getRGB());

        // A null bound writes no attribute.
        if (this.beginValue != null) {
            writer.attr("beginValue", this.getBeginValue().toString());
        }

        if (this.endValue != null) {
            writer.attr("endValue", this.getEndValue().toString());
        }

        writer.end();

    }

    /**
     *  读取xml
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {

        if (XML_TAG.equals(reader.getTagName())) {
            String tmp;
            // Without a label attribute, the current label is kept.
            if ((tmp = reader.getAttrAsString("label", null)) != null) {
                this.setIntervalPartName(tmp);
            }

            // A missing bound is read as the formula "0", so a band written with null bounds comes
            // back with 0 to 0 rather than null.
            this.setBeginValue(new Formula(reader.getAttrAsString("beginValue", "0")));
            this.setEndValue(new Formula(reader.getAttrAsString("endValue", "0")));

            if ((tmp = reader.getAttrAsString("backgroudColor", null)) != null) {
                // The true flag keeps the alpha byte of the parsed ARGB int, so a partly
                // transparent colour survives the round trip.
                this.setBackgroundColor(new Color(Integer.parseInt(tmp), true));
            }
        }

    }

    /**
     * 复制
     * @return Object 复制的对象.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {

        // The formulas are copied so the clone can be processed or shifted without touching this
        // band, while the immutable Color and label are shared.
        MeterInterval mi = (MeterInterval) super.clone();
        //如果不为空, 直接克隆
        if (this.beginValue != null) {
            mi.beginValue = (Formula) this.beginValue.clone();
        }
        if (this.endValue != null) {
            mi.endValue = (Formula) this.endValue.clone();
        }

        return mi;
    }

    /**
     * 判断两个组件是否相等.
     * @param o 比较的对象.
     * @return 是否相等
     */
    public boolean equals(Object o) {
        // Only the colour and the two bounds decide equality, and the label takes no part in it.
        if (!(o instanceof MeterInterval)) {
            return false;
        }
        MeterInterval pre = (MeterInterval) o;
        if (!ComparatorUtils.equals(pre.backgroundColor, this.backgroundColor)) {
        	return false;
        }
        if (!ComparatorUtils.equals(pre.getBeginValue(), this.getBeginValue())) {
            return false;
        }
        if (!ComparatorUtils.equals(pre.getEndValue(), this.getEndValue())) {
            return false;
        }
        return true;
    }


    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // Each bound goes out as the number formula2Number derives from it, not as formula text.
        jo.put("beginValue", ChartUtils.formula2Number(beginValue));
        jo.put("endValue", ChartUtils.formula2Number(endValue));
        // The colour key is left out when no colour is set.
        if(this.backgroundColor != null){
            jo.put("backgroundColor", Utils.javaColorToCSSColor(backgroundColor));
        }
        return jo;
    }

}
