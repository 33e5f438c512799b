/*
 * Plot type for meter charts: it carries one MeterStyle and passes it to a MeterPlotGlyph when a
 * glyph is built for drawing. It has no axes, so the axis getters return null, the axis setters
 * ignore their argument and isHaveAxis reports false. XML, equality, cloning, formula processing
 * and reference shifting each pair the Plot behaviour with the matching step on the meter style.
 * The constructor switches off the interactive border, highlight and outer-light effects, and it
 * clears the hot tooltip and the legend.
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
import com.fr.chart.core.glyph.MeterPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.report.script.Calculator;

/**
 * @see Plot
 * @see Plot#createPlotGlyph(ChartData)
 */
public class MeterPlot extends Plot {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as a MeterStyle built by its own constructor, which includes three default bands.
	 */
	private MeterStyle meterStyle = new MeterStyle();
    /**
     * Shared sample data with one category, one series named from localized text and the single
     * value 75, which defaultChartData hands to every meter plot.
     */
    public static final ReportChartData meterChartData = new ReportChartData(new String[]{
            Inter.getLocText("StyleFormat-Category") + 1}, new String[]{Inter.getLocText("ChartF-Meter")}, new String[][]{
            {"75"}});

    public MeterPlot() {
        super();
        this.setInteractiveBorder(false);
        this.setInteractiveHighlight(false);
        this.setInteractiveOuterlight(false);

        this.setHotTooltip(null);
        this.setLegend(null);
    }

    public void setMeterStyle(MeterStyle style) {
        this.meterStyle = style;
    }

    public MeterStyle getMeterStyle() {
        return this.meterStyle;
    }

    /**
     * The base plot properties and the meter style are installed first, and then the axis step
     * runs, which adds nothing for this plot.
     */
    public PlotGlyph createPlotGlyph(ChartData data) {
        MeterPlotGlyph meterPlotGlyph = new MeterPlotGlyph();
        //安装所有在MeterPlotGlyph里必要的属性.
        this.install4PlotGlyph(meterPlotGlyph, data);

        // Axis
        this.createAxisGlyph(meterPlotGlyph);

        return meterPlotGlyph;
    }

    /**
     * @param meterPlotGlyph MeterPlotGlyph
     */
    public void install4PlotGlyph(MeterPlotGlyph meterPlotGlyph, ChartData data) {
        // Plot properties go in before the style, and the glyph receives this plot's MeterStyle
        // reference rather than a copy made here.
        super.install4PlotGlyph(meterPlotGlyph, data);
        meterPlotGlyph.setMeterStyle(this.meterStyle);
    }

    /**
     * Does nothing, matching isHaveAxis returning false.
     */
    public void createAxisGlyph(PlotGlyph meterPlotGlyph) {

    }

    /***************************************************************************
     * 
     * 覆盖的父类的方法, 读写图表数据集属性等操作.
     */

    /**
     * 得到默认的ChartData
     * @return ChartData 图表数据.
     */
    public ChartData defaultChartData() {
        // The same static instance is returned on every call, so a change made to it reaches every
        // plot that uses the default.
        return MeterPlot.meterChartData;
    }

    public void resetSwitchAttr(Plot plot) {
        // Runs the shared Plot reset first and then resetNullLegendAttr for the legend settings.
        super.resetSwitchAttr(plot);
        resetNullLegendAttr();
    }

    /**
     * 写入xml
     * @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The base content and the MeterStyle element are nested inside one Plot element, with the
        // style written after the base content.
        writer.startTAG("Plot");
        super.writeXML(writer);
        if (this.meterStyle != null) {
            this.meterStyle.writeXML(writer);
        }
        writer.end();
    }

    /**
     * 读xml
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
        // The base class gets each node first; a MeterStyle child then replaces the current style
        // with a newly read one, which keeps its three constructor bands unless the XML carries an
        // IntervalList.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (MeterStyle.XML_TAG.equals(tagName)) {
                this.meterStyle = (MeterStyle) reader.readXMLObject(new MeterStyle());
            }
        }
    }

    /**
     * 判断两个对象是否相等
     * @param o object
     * @return 是否相等
     */
    public boolean equals(Object o) {
        if (!(o instanceof MeterPlot)) {
            return false;
        }
        MeterPlot meterPlot = (MeterPlot) o;
        // The base plot properties must match before the meter styles are compared.
        if (!super.equals(meterPlot)) {
            return false;
        }

        if (!ComparatorUtils.equals(meterPlot.getMeterStyle(), this.getMeterStyle())) {
            return false;
        }
        return true;

    }

    /**
     * 克隆
     * @return Object 克隆的对象.
     * @throws CloneNotSupportedException 
     */
    public Object clone() throws CloneNotSupportedException {
        MeterPlot meterPlot = (MeterPlot) super.clone();
        // The style is copied deeply so the clone and this plot can be edited apart from each
        // other.
        if (this.meterStyle != null) {
            meterPlot.setMeterStyle((MeterStyle) this.meterStyle.clone());
        }
        return meterPlot;
    }

    /**
     * Only the formulas inside the meter style are processed here.
     */
    public void dealFormula(Calculator c) {
        if(this.meterStyle != null) {
            this.meterStyle.dealFormula(c);
        }
    }

    /**
     * Reference shifting likewise reaches only the meter style's formulas.
     */
    public void modFormulaString(MOD_COLUMN_ROW mcr) {
        if(this.meterStyle != null) {
            this.meterStyle.modFormulaString(mcr);
        }
    }

    public CategoryAxis getCategoryAxis() {
        return null;
    }

    public Axis getxAxis() {
        return null;
    }

    public Axis getyAxis() {
        return null;
    }

    public void setxAxis(Axis axis) {

    }

    public void setyAxis(Axis axis) {

    }

    public CategoryAxis getDateAxis() {
        return null;
    }

    public RadarAxis getRadarAxis() {
        return null;
    }

    public ValueAxis getSecondValueAxis() {
        return null;
    }

    public ValueAxis getValueAxis() {
        return null;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public boolean isSurpportDataSeriesCondition() {
        return false;
    }

    public Axis getSecondAxis() {
        return null;
    }

    public void setSecondAxis(Axis axis) {
    }

}
