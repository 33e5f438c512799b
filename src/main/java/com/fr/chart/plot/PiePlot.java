/*
 * Holds the settings of a two-dimensional pie plot and turns chart data into a PiePlotGlyph. The
 * settings are start angle, separation percent, a separated-out flag, and logarithmic display with
 * a bottomNumber formula. createPlotGlyph first transposes data that has one series and several
 * categories. install4PlotGlyph then copies the settings onto the glyph, turning the formula into
 * a number. createDataPointLabel fills each DataPoint4Pie with its share of the total before the
 * parent builds labels. The pie has no axes, so the axis getters return null and their setters do
 * nothing; XML, clone, equals and formula handling cover the pie fields.
 */
package com.fr.chart.plot;

import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.glyph.PiePlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 饼图的图表块。
 */
public class PiePlot extends Plot{

	private static final long serialVersionUID = -4335570991687277300L;
    /** 开始角度 */
    protected int startAngle = 90;
    /** 各部分间隔 */
    protected int separatePercent = 0;
	/** 是否分开*/
	private boolean isSeparateOut = false;
    /** 是否采用对数显示 */
    protected boolean isLog = false;
    /**
     * Read only when isLog is true; install4PlotGlyph turns it into a number and uses 10 when that
     * gives null.
     */
    protected Formula bottomNumber;

    /**
     * pieCate, pieSeries and pieValue make up the built-in sample: one category and seven series,
     * each holding one value.
     */
    private static final String[] pieCate = {
            "Pie1"
    };

    private static final String[] pieSeries = {
            "PS1", "PS2", "PS3", "PS4", "PS5", "PS6", "PS7"
    };

    private static final String[][] pieValue = {
            {"20"}, {"30"}, {"40"}, {"50"}, {"60"}, {"70"}, {"35"}
    };

    /**
     * defaultChartData returns this single shared instance on every call.
     */
    public static final ReportChartData pieChartData = new ReportChartData(pieCate, pieSeries, pieValue);

    /**
     * 根据数据生成Glyph展现所有内容
     * @param data 数据
     * @return PlotGlyph
     */
    public PlotGlyph createPlotGlyph(ChartData data) {
        PiePlotGlyph gl = new PiePlotGlyph();
        install4PlotGlyph(gl, create65Data4New(data));
        return gl;
    }

    /**
     * createDataPointLabel casts data points to DataPoint4Pie, which relies on this factory.
     */
    protected DataPoint createDataPoint() {
        return new DataPoint4Pie();
    }

    /**
     * Only data with exactly one series and more than one category is rebuilt; other data is
     * returned as is. The former series label goes where pieChartData passes its category names,
     * and the categories go where it passes series names, so each category becomes its own row of
     * one value. For example, one series with categories A, B, C holding 5, 6, 7 becomes value
     * {{5}, {6}, {7}}, with A, B, C in the series position.
     */
    protected ChartData create65Data4New(ChartData data) {
        int seriesCount = data.getSeriesCount();
        int categoryCount = data.getCategoryLabelCount();

        if (seriesCount == 1 && categoryCount > 1) {
            Object[] categories = new Object[categoryCount];
            for (int i = 0; i < categoryCount; i++) {
                categories[i] = data.getCategoryLabel(i);
            }

            Object[] seriesName = new Object[seriesCount];
            for (int i = seriesCount == 1 ? 0 : 1; i < seriesCount; i++) {
                seriesName[i] = data.getSeriesLabel(i);
            }

            List valueList = new ArrayList();
            List list = new ArrayList();
            for (int i = 0; i < categoryCount; i++) {
                list = new ArrayList();
                list.add(data.getValueAt(0, i));
                valueList.add(list.toArray());
            }

            // The one-row array only fixes the element type for toArray; since categoryCount is
            // above 1, toArray returns a new array with categoryCount rows.
            Object[][] value = new Object[1][];
            value = (Object[][])valueList.toArray(value);

            data = new ReportChartData(seriesName, categories, value);
        }
        return data;
    }

    /**
     * 产生DataPoint的Label
     * @param plotGlyph 图表块
     */
    protected void createDataPointLabel(PlotGlyph plotGlyph) {
        // For each point index i, the values of all series at i are summed, and each series' value
        // is divided by that sum to give its percent. For example, values 20, 30 and 50 at index 0
        // give 0.2, 0.3 and 0.5. Every series must have at least as many points as series 0.
        if (plotGlyph.getSeriesSize() > 0) {
            for (int i = 0; i < plotGlyph.getSeries(0).getDataPointCount(); i++) {
                double valueCount = 0.0;
                for (int j = 0; j < plotGlyph.getSeriesSize(); j++) {
                    valueCount = valueCount + plotGlyph.getSeries(j).getDataPoint(i).getValue();
                }
                for (int j = 0; j < plotGlyph.getSeriesSize(); j++) {
                    double value = plotGlyph.getSeries(j).getDataPoint(i).getValue();
                    // When the sum is zero no percent is set, so there is no division by zero and
                    // the point keeps the percent it already had.
                    if (valueCount != 0.0) {
                        value = value / valueCount;
                        ((DataPoint4Pie)plotGlyph.getSeries(j).getDataPoint(i)).setPercentValue(value);
                    }
                }
            }
        }

        // Percents are set before the parent builds the labels.
        super.createDataPointLabel(plotGlyph);
    }

    public void install4PlotGlyph(PiePlotGlyph gl, ChartData data) {
        super.install4PlotGlyph(gl, data);
        gl.setSeparatePercent(this.separatePercent);
        gl.setStartAngle(startAngle);
        gl.setSeparateOut(this.isSeparateOut);
        gl.setLog(isLog);
        // The bottom number is sent to the glyph only when log display is on.
        if (this.isLog) {  
            Number number = ChartUtils.formula2Number(this.bottomNumber);
            if (number != null) {
                gl.setBottomNumber(number.doubleValue());
            } else {
                gl.setBottomNumber(10);
            }
        }
    }

    /**
     * 设置开始角度
     * @param startAngle 角度
     */
    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * 返回开始角度
     * @return 角度
     */
    public int getStartAngle() {
        return this.startAngle;
    }

    public void setLog(boolean isLog) {
        this.isLog = isLog;
    }

    public boolean isLog() {
        return this.isLog;
    }

    public void setBottomNumber(Formula f) {
        this.bottomNumber = f;
    }

    public Formula getBottomNumber() {
        return this.bottomNumber;
    }

    /**
     * 设置各部分间隔
     * @param separatePercent 各部分间隔
     */
    public void setSeparatePercent(int separatePercent) {
        this.separatePercent = separatePercent;
    }

    /**
     * 返回各部分间隔
     * @return 各部分间隔
     */
    public int getSeparatePercent() {
        return this.separatePercent;
    }

    public boolean match4GUI(Plot plot) {
        // Beyond the parent match, the separation percent must also be equal.
        return super.match4GUI(plot) && ((PiePlot)plot).getSeparatePercent() == this.getSeparatePercent();
    }

    /**
     * Pie plots have no second value axis.
     */
    public ValueAxis getSecondValueAxis() {
        return null;
    }

    public ChartData defaultChartData() {
        return pieChartData;
    }
    
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        // All pie attributes go on one PieAttr element; bottomNumber is written as formula text
        // only when it is set.
        writer.startTAG("PieAttr").attr("startAngle",startAngle).attr("separate",separatePercent).attr("isSeparateOut",this.isSeparateOut);

        writer.attr("log", this.isLog);
        if(this.bottomNumber != null) {
            writer.attr("bottomNumber", this.bottomNumber.toString());
        }
        // The first end closes PieAttr and the second closes the Plot element opened above.
        writer.end();
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if ( reader.isChildNode() ) {
            String tagName = reader.getTagName();
            if ("PieAttr".equals(tagName)) {
                // When an attribute is missing, the defaults are startAngle 100 (the field itself
                // starts at 90), separate 0, and false for log and isSeparateOut.
                this.setStartAngle(reader.getAttrAsInt("startAngle", 100));
                this.setSeparatePercent(reader.getAttrAsInt("separate",0));
                this.setLog(reader.getAttrAsBoolean("log", false));
                this.setSeparateOut(reader.getAttrAsBoolean("isSeparateOut",false));
                // A missing bottomNumber attribute clears any formula held before instead of
                // keeping it.
                if(reader.getAttrAsString("bottomNumber", null) != null) {
                    this.setBottomNumber(new Formula(reader.getAttrAsString("bottomNumber", null)));
                } else {
                    this.setBottomNumber(null);
                }
            }
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PiePlot)) {
            return false;
        }
        PiePlot plot = (PiePlot) obj;
        if (!super.equals(plot)) {
            return false;
        }
        if (plot.isLog != this.isLog) {
            return false;
        }
        if (plot.getStartAngle() != this.getStartAngle()
          || plot.isSeparateOut() != this.isSeparateOut()
          || plot.getSeparatePercent() != this.getSeparatePercent()) {
            return false;
        }
        // The log flag, angle, separation and bottomNumber are compared only after the parent
        // fields have matched.
        if(!ComparatorUtils.equals(plot.bottomNumber, this.bottomNumber)){
            return false;
        }

        return true;
    }

    /**
     * Only the bottomNumber formula is evaluated; nothing happens when it is unset.
     */
    public void dealFormula(Calculator c) {
        if(this.bottomNumber != null) {
            Utils.dealFormulaValue(this.bottomNumber, c);
        }
    }

    /**
     * Passes the row or column change on to the bottomNumber formula when one is set.
     */
    public void modFormulaString(MOD_COLUMN_ROW modColumnRow) {
        if(this.bottomNumber != null) {
            this.bottomNumber.modColumnRow(modColumnRow);
        }
    }

    public boolean isHaveAxis() {
        return false;
    }

    public Object clone() throws CloneNotSupportedException {
        PiePlot plot = (PiePlot) super.clone();
        if (this.bottomNumber != null) {
            // The formula is cloned so the copy can be edited without changing this plot's
            // bottomNumber.
            plot.bottomNumber = (Formula) this.bottomNumber.clone();
        }
        return plot;
    }

    /**
     * Pie plots have no axes, so this setter and the other axis setters ignore their argument and
     * the getters return null.
     */
    public void setSecondAxis(Axis secondAxis) {
    }

    public Axis getSecondAxis() {
        return null;
    }

    public void setxAxis(Axis xAxis) {
    }

    public Axis getxAxis() {
        return null;
    }

    public void setyAxis(Axis yAxis) {
    }

    public Axis getyAxis() {
        return null;
    }

	/**
	 * 返回是否分开
	 * @return 是否分开
	 */
	public boolean isSeparateOut() {
		return this.isSeparateOut;
	}
	
	/**
	 * 设置是否分开
	 * @param isSeparate 是否分开
	 */
	public void setSeparateOut(boolean isSeparate) {
		this.isSeparateOut = isSeparate;
	}
}
