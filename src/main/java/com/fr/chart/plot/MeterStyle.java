/*
 * Holds the settings of a meter dial: shape and angles, the start, end and tick-size formulas of
 * the scale, unit text and format, title text attributes and an ordered list of MeterInterval
 * bands. The constructor seeds that list with three bands that split the default scale into
 * thirds. Scale values stay formulas until dealFormula processes them with a Calculator. The
 * get...Result and get...Formula methods read them as doubles and fall back to the class defaults
 * when formula2Number returns null. XML reading, cloning, equality, formula processing, reference
 * shifting and JSON output each walk the band list in order and forward to every band.
 */
package com.fr.chart.plot;

import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.ChartUtils;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.awt.Color;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * @see com.fr.chart.plot.MeterPlot#getMeterStyle()
 * @see MeterPlot#setMeterStyle(MeterStyle)
 */
public class MeterStyle implements XMLable {
	private static final long serialVersionUID = -7636054199242127287L;
	//XML相关标记.
    public static final String XML_TAG = "MeterStyle";

    //常量.
    public static final float DEFAULT_BORDER_SIZE = 3F;      //默认边框.
    public static final float DEFAULT_CIRCLE_SIZE = 10F;     //默认圆圈大小
    public static final String PIE270 = "PIE270";              //270°为网盘的形状.
    public static final String CustomShape = "CustomShape";   //自定义的形状
    public static final String CIRCLE = "CIRCLE";            //圆形
    public static final String PIE = "PIE";              //180°为网盘的形状.

    //默认属性.
    public static final double START = 0.0d;
    /**
     * Together with START, these are the fallback end and tick size used when a scale formula
     * gives no number and the source of the default formula texts, so by default the scale runs
     * from 0 to 450 in steps of 50.
     */
    public static final double END = 450.0d;
    public static final double SIZE = 50.0d;
    
    /**
     * Holds one of the shape names above; readXML turns a stored PIE or CIRCLE into CustomShape
     * when the stored meterAngle does not match it.
     */
    private String dialShape = PIE;     //表盘形状
    /**
     * Kept apart from meterAngle; readXML copies the stored meterAngle into it when it converts a
     * PIE or CIRCLE shape.
     */
    private int maxArrowAngle = 180;   //最大的指针半径,也是表盘大小的半径
    private int meterAngle = 180;        //仪表盘的角度

    //开始,结束,刻度值都有MOD_COLUMN_ROW属性.
    private Formula startValue = new Formula(START+"");//开始
    private Formula endValue = new Formula(END + "");//结束
    private Formula tickSize = new Formula(SIZE+"");//最大刻度值
    
    //单位.
    private String units; //指定一个单位字符串，一般不需要指定.默认为：千米每小时  
    //转换格式,如果不为空, 则使用, 否则使用默认.
    private Format unitFormat;
    //文本属性.
    //刻度标签可见.
    private boolean tickLabelsVisible = true;

    private TextAttr titleTextAttr = new TextAttr();
    /**
     * Raw list that is expected to hold only MeterInterval objects, because getInterval casts each
     * element it returns.
     */
    private List intervals; //MeterInterval对象的List 

    public MeterStyle() {
        units = "Km/" + Inter.getLocText("Sche-Hour");       //默认为：千米每小时

        this.setIntervals(new ArrayList());

        // Both values come from the default formulas through formula2Number, so here startValue is
        // 0 and endValue is 450.
        double startValue = this.getStartValueResult();
        double endValue = this.getEndValueFormula();

        // If the end is not above the start, the end becomes start + 450 (START + END); the
        // defaults do not take this branch.
        if (endValue <= startValue) {
            endValue = startValue + START + END;
        }

        //三个默认的IntervalPart.
        MeterInterval interval = new MeterInterval(Inter.getLocText("Chart_Meter_Field") + 1 + "("
                + Inter.getLocText("Default") + ")",
                new Formula(startValue + ""), new Formula(endValue / 3d + ""));
        // The first band runs from the start to endValue/3, and the later cut points are
        // endValue/3 and 2*endValue/3; with the defaults the bands cover 0–150, 150–300 and
        // 300–450.
        interval.setBackgroundColor(new Color(19,174,227));
        this.getIntervals().add(interval);

        interval = new MeterInterval(Inter.getLocText("Chart_Meter_Field") + 2 + "("
                + Inter.getLocText("Default") + ")", new Formula(endValue / 3d
                + ""), new Formula(endValue * 2d / 3d + ""));
        interval.setBackgroundColor(new Color(251, 224, 78));
        this.getIntervals().add(interval);

        interval = new MeterInterval(Inter.getLocText("Chart_Meter_Field") + 3 + "("
                + Inter.getLocText("Default") + ")", new Formula(endValue * 2d / 3d
                + ""), new Formula(endValue + ""));
        interval.setBackgroundColor(new Color(228, 108, 138));
        this.getIntervals().add(interval);

    }

    public String getDialShape() {
        return dialShape;
    }

    public void setDialShape(String dialShapeString) {
        this.dialShape = dialShapeString;
    }

    public int getMeterAngle() {
        return this.meterAngle;
    }

    public void setMeterAngle(int angle) {
        this.meterAngle = angle;
    }

    public void setMaxArrowAngle(int angle) {
        this.maxArrowAngle = angle;
    }

    public int getMaxArrowAngle() {
        return this.maxArrowAngle;
    }

    public Formula getStartValue() {
        return this.startValue;
    }

    /**
     * Converts the start formula with formula2Number and keeps START (0) when that returns null.
     */
    public double getStartValueResult() {
        double startVal = START;

        //判断::默认参数
        Number num = ChartUtils.formula2Number(this.getStartValue());
        if(num != null) {
            startVal = num.doubleValue();
        }


        return startVal;
    }

    public void setStartValue(Formula startValue) {
        this.startValue = startValue;
    }

    /**
     * Same pattern for the end formula, with END (450) as the fallback.
     */
    public double getEndValueFormula() {
        double endValue = END;
        //判断
        Number num = ChartUtils.formula2Number(this.getEndValue());
        if(num != null) {
            endValue = num.doubleValue();
        }
        return endValue;
    }

    public Formula getEndValue() {
        return this.endValue;
    }

    public void setEndValue(Formula endValue) {
        this.endValue = endValue;
    }

    public Formula getTickSize() {
        return this.tickSize;
    }

    /**
     * Same pattern for the tick size, with SIZE (50) as the fallback.
     */
    public double getTickSizeFormula() {
        double tickSize = SIZE;
        //判断
        Number num = ChartUtils.formula2Number(this.getTickSize());
        if(num != null) {
            tickSize = num.doubleValue();
        }
        return tickSize;
    }

    public void setTickSize(Formula unitValue) {
        this.tickSize = unitValue;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setUnitFormat(Format fm) {
        unitFormat = fm;
    }

    public Format getUnitFormat() {
        return this.unitFormat;
    }

    public void setTickLabelsVisible(boolean b) {
        this.tickLabelsVisible = b;
    }

    public boolean isTickLabelsVisible() {
        return this.tickLabelsVisible;
    }

    public void setTitleTextAttr(TextAttr styleAttr) {
        this.titleTextAttr = styleAttr;
    }

    public TextAttr getTitleTextAttr() {
        return this.titleTextAttr;
    }

    /**
     * 增加区域部分.
     * @see java.util.List#add(Object) .
     * @param interval 增加的新区域部分
     *
     */
    public void addInterval(MeterInterval interval) {
        // Appends to the end of the list, with no sorting and no check for overlap with the other
        // bands.
        this.getIntervals().add(interval);
    }

    /**
     * 返回区域部分的个数.
     * @return  区域部分的个数.
     *
     */
    public int getIntervalCount() {
        return this.getIntervals().size();
    }

    /**
     * 获取计量仪的第index个IntervalBar.
     * @return 第index个IntervalBar.
     * @param index
     *
     */
    public MeterInterval getInterval(int index) {
        // An index out of range, including a negative one, gives null rather than an exception.
        if (index < 0 || index >= this.getIntervalCount()) {
            return null;
        }
        return (MeterInterval) this.getIntervals().get(index);
    }

    /**
    *  清除所有的区间
    *  @see  java.util.List#clear() .
    */
    public void clearAllInterval() {
        // A null list is left alone; otherwise every band, including the constructor's three, is
        // removed.
        if (this.getIntervals() == null) {
            return;
        }
        this.getIntervals().clear();
    }


    /**
     * 设置段.
     * @param arrayList 段
     */
    public void setIntervals(List arrayList) {
        // Stores the given list itself, so later changes the caller makes to that list show up
        // here.
        this.intervals = arrayList;
    }

    /**
     * 获取段.
     * @return 段
     */
    public List getIntervals() {
        return this.intervals;
    }

    /**
     * 写入xml
     * @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {

        // Writes one MeterStyle element that contains an Attr element, the optional TextAttr and
        // Format children and the IntervalList, which readXML tells apart by tag name.
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("meterAngle", this.getMeterAngle()).attr(
                "maxArrowAngle", this.maxArrowAngle)
                .attr("units", this.getUnits())
                .attr("tickLabelsVisible", this.isTickLabelsVisible())
                .attr("dialShape", this.dialShape);
        // A null scale formula writes no attribute, and readXML then substitutes "0", "400" or
        // "50".
        if(this.getStartValue() != null) {
            writer.attr("startValue", this.getStartValue().toString());
        }
        if(this.getEndValue() != null) {
            writer.attr("endValue", this.getEndValue().toString());
        }
        if(this.getTickSize() != null) {
            writer.attr("tickSize", this.getTickSize().toString());
        }

        writer.end();

        if (this.getTitleTextAttr() != null) {
            this.getTitleTextAttr().writeXML(writer);
        }

        if (this.getUnitFormat() != null) {
            BaseXMLUtils.writeFormat(writer, this.unitFormat);
        }

        // An empty list still writes an empty IntervalList, so reading it back clears the three
        // intervals from the constructor.
        if (this.getIntervals() != null) {
            writer.startTAG("IntervalList");
            int count = this.getIntervals().size();
            for (int index = 0; index < count; index++) {
                MeterInterval meterInterval = (MeterInterval) this.getIntervals().get(index);
                meterInterval.writeXML(writer);

            }
            writer.end();
        }
        writer.end();
    }

    /**
     * 读取xml
     * @param reader xml读取流.
     */
    public void readXML(XMLableReader reader) {
        // Called for each child element, and each branch handles one tag; settings the XML does
        // not mention keep their current values, such as the constructor defaults.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                // meterAngle is read before maxArrowAngle because maxArrowAngle defaults to the
                // meterAngle just read.
                this.setMeterAngle(reader.getAttrAsInt("meterAngle", 180));
                this.setMaxArrowAngle(reader.getAttrAsInt("maxArrowAngle", this.getMeterAngle()));
                this.setStartValue(new Formula(reader.getAttrAsString("startValue", "0")));
                this.setEndValue(new Formula(reader.getAttrAsString("endValue", "400")));
                this.setTickSize(new Formula(reader.getAttrAsString("tickSize", "50")));
                String tmp;
                if ((tmp = reader.getAttrAsString("units", null)) != null) {
                    this.setUnits(tmp);
                }
                this.setTickLabelsVisible(reader.getAttrAsBoolean("tickLabelsVisible", true));
                // A PIE shape stored with an angle other than 180 becomes CustomShape and takes
                // that angle as maxArrowAngle, so PIE at 240 gives CustomShape with both angles at
                // 240.
                if((tmp = reader.getAttrAsString("dialShape", null)) != null) {
                    this.dialShape = tmp;
                    if(this.dialShape.equals(MeterStyle.PIE)
                            && this.meterAngle != 180) {
                        this.dialShape = MeterStyle.CustomShape;
                        this.maxArrowAngle = this.meterAngle;
                    }
                    // A CIRCLE not at 360 also becomes CustomShape, but meterAngle is then reset
                    // to 360, so CIRCLE at 300 gives maxArrowAngle 300 and meterAngle 360.
                    if(this.dialShape.equals(MeterStyle.CIRCLE)
                            && this.meterAngle != 360) {
                        this.dialShape = MeterStyle.CustomShape;
                        this.maxArrowAngle = this.meterAngle;
                        this.meterAngle = 360;
                    }
                }
            } else if ("TextAttr".equals(tagName)) {
                this.titleTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
            } else if ("Format".equals(tagName)) {
                this.unitFormat = BaseXMLUtils.readFormat(reader);
            } else if ("IntervalList".equals(tagName)) {
                // The constructor's three bands are dropped first, so the stored list replaces
                // them, even when it is empty.
                this.getIntervals().clear();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Only MeterInterval children are read, and any other child is skipped.
                        if (reader.isChildNode() && MeterInterval.XML_TAG.equals(reader.getTagName())) {
                            MeterStyle.this.getIntervals().
                                add(reader.readXMLObject(new MeterInterval()));
                        }
                    }
                });
            }
        }
    }

    /**
     * 克隆
     * @return Object 克隆的对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The formulas, the text attributes, the format and each band get their own copies, while
        // the units string is immutable and shared.
        MeterStyle ms = (MeterStyle) super.clone();
        // startValue, endValue, tickSize: 如果不为空, 直接克隆
        if (this.startValue != null) {
            ms.startValue = (Formula) this.startValue.clone();
        }
        if (this.endValue != null) {
            ms.endValue = (Formula) this.endValue.clone();
        }
        if (this.tickSize != null) {
            ms.tickSize = (Formula) this.tickSize.clone();
        }
        if (this.titleTextAttr != null) {
            ms.titleTextAttr = (TextAttr) this.titleTextAttr.clone();
        }
        //转换格式
        if (this.unitFormat != null) {
            ms.unitFormat = (Format) this.unitFormat.clone();
        }

        if (this.intervals != null) {
            // The new list holds a clone of each band in the same order, so adding or removing
            // bands in one copy leaves the other untouched.
            List tmp = new ArrayList();
            for (int i = 0; i < this.getIntervalCount(); i++) {
                tmp.add(this.getInterval(i).clone());
            }
            ms.setIntervals(tmp);
        }
        return ms;
    }

    /**
     * 判断两个组件是否相等
     * @param o Object
     * @return 是否相等
     */
    public boolean equals(Object o) {
        if (!(o instanceof MeterStyle)) {
            return false;
        }
        MeterStyle pre = (MeterStyle) o;
        if (!ComparatorUtils.equals(pre.getStartValue(), this.getStartValue())) {
            return false;
        }

        if (!ComparatorUtils.equals(pre.getEndValue(), this.getEndValue())) {
            return false;
        }
        if (!ComparatorUtils.equals(pre.getTickSize(), this
                .getTickSize())) {
            return false;
        }
        if(!ComparatorUtils.equals(pre.getDialShape(), this.getDialShape())) {
            return false;
        }
        if (pre.getMeterAngle() != this.getMeterAngle()) {
            return false;
        }
        if (pre.getMaxArrowAngle() != this.getMaxArrowAngle()) {
            return false;
        }
        if (!ComparatorUtils.equals(pre.getUnits(), this.getUnits())) {
            return false;
        }
        if (!ComparatorUtils.equals(pre.getUnitFormat(), this.getUnitFormat())) {
            return false;
        }

        if (!ComparatorUtils.equals(pre.getTitleTextAttr(), this.getTitleTextAttr())) {
            return false;
        }
        if (pre.isTickLabelsVisible() != this.isTickLabelsVisible()) {
            return false;
        }
        // Bands are compared pairwise in order, so the same bands in another order make the styles
        // unequal; this runs only when the other style has a list.
        if (pre.getIntervals() != null) {
            if (pre.getIntervals().size() != this.getIntervals().size()) {
                return false;
            }
            for (int i = 0; i < pre.getIntervals().size(); i++) {
                if (!pre.getInterval(i).equals(this.getInterval(i))) {
                    return false;
                }
            }
        }
        return true;

    }
    
    
    
    /**
     * Scale formulas go out as numbers from formula2Number, while angles, shape, label visibility
     * and units go out as stored.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("startValue", ChartUtils.formula2Number(startValue));
        jo.put("endValue", ChartUtils.formula2Number(endValue));
        jo.put("tickSize", ChartUtils.formula2Number(tickSize));

        jo.put("meterAngle", meterAngle);
        jo.put("maxArrowAngle", maxArrowAngle);

        jo.put("dialShape", dialShape);
        jo.put("tickLabelsVisible", tickLabelsVisible);
        jo.put("units", units);
        
        // The format key appears only when a format is set, converted by ChartUtils.format2JS.
        if(unitFormat != null) {
        	jo.put("unitFormat", ChartUtils.format2JS(unitFormat));
        }
        
        jo.put("titleTextAttr", titleTextAttr.toJSONObject());
        
        // The intervals key appears only when there is at least one band, as an array of each
        // band's JSON object.
        if (intervals != null && intervals.size() > 0) {
        	MeterInterval interval = null;
        	List tmp = new ArrayList();
        	for (int i=0;i<intervals.size();i++){
        		interval = this.getInterval(i);
        		tmp.add(interval.toJSONObject());
        	}
        	jo.put("intervals", tmp.toArray());
        }
        
        return jo;
    }


    /**
     * 处理公式
     * @param c 计算器
     */
    public void dealFormula(Calculator c) {

        // Processes the three scale formulas and then passes the same Calculator to every band in
        // list order, so readers called afterwards work from the processed formulas.
        if(this.startValue != null) {
            Utils.dealFormulaValue(this.startValue, c);
        }
        if(this.endValue != null) {
            Utils.dealFormulaValue(this.endValue, c);
        }
        if(this.tickSize != null) {
            Utils.dealFormulaValue(this.tickSize, c);
        }

        MeterInterval interval;
        for (int i = 0; (this.intervals != null && i < this.getIntervalCount()); i++) {
            interval = this.getInterval(i);
            interval.dealFormula(c);
        }

    }
    /**
     * 修改公式的行列号
     * @param mcr MOD_COLUMN_ROW
     */
    public void modFormulaString(MOD_COLUMN_ROW mcr) {

        // Applies mcr to the three scale formulas and then to each band in list order.
        if(this.startValue != null) {
            this.startValue.modColumnRow(mcr);
        }
        if(this.endValue != null) {
            this.endValue.modColumnRow(mcr);
        }
        if(this.tickSize != null) {
            this.tickSize.modColumnRow(mcr);
        }

        MeterInterval interval;
        for (int i = 0; (this.intervals != null && i < this.getIntervalCount()); i++) {
            interval = this.getInterval(i);
            interval.modFormulaString(mcr);
        }

    }
}
