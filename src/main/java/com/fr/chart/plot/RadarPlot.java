/*
 * Holds the settings of a radar plot: one RadarAxis, a filled flag and an optional interval
 * colour. createPlotGlyph copies the base and radar settings onto a RadarPlotGlyph. It then builds
 * the axis glyph from the same data, working out a minimum and maximum for each category spoke and
 * attaching the category labels. readXML and writeXML carry the settings in RadarAttr and
 * RadarAxis child elements, and the showLine and showMarker flags from older files are mapped onto
 * the condition collection. The radar axis is exposed as the x axis, and the second and y axes are
 * not used.
 */
package com.fr.chart.plot;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartFactory;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.RadarAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.ChartXMLCompatibleUtils;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.RadarAxisGlyph;
import com.fr.chart.core.glyph.RadarPlotGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.report.script.Calculator;

import java.awt.Color;

/**
 * 雷达图的图表块。
 * 
 */
public class RadarPlot extends Plot {

    private static final long serialVersionUID = 224372350182474023L;

    /** 雷达轴*/
    private RadarAxis radarAxis;

    /** 是否填充*/
    private boolean isFilled;
    
    /** 区间内填充颜色*/
    private Color intervalColor;

    /**
     * 构造函数
     */
    public RadarPlot(){
        // An axis exists from the start, so readXML keeps it when the file's RadarAxis element
        // names another class.
        this.radarAxis = new RadarAxis();
        isFilled = false;
        this.intervalColor = null;
    }
    
    /**
     * Radar series use the line-style legend icon.
     */
    protected LineMarkerIcon getLineMarkerIcon(DataSeries ser) {
        return this.getLineMarkerIcon4Line(ser);
    }

    /**
     * 根据数据生成Glyph展现所有内容
     * @param data 数据
     * @return PlotGlyph
     */
    public PlotGlyph createPlotGlyph(ChartData data) {
        RadarPlotGlyph gl = new RadarPlotGlyph();

        // Settings are installed before the axis glyph is attached.
        install4PlotGlyph(gl, data);
        createAxisGlyph(gl, data);
         
        return gl;
    }
    
    /**
     * 将Plot的效果渲染到Glyph中
     * @param gl Glyph
     * @param data 数据
     */
    public void install4PlotGlyph(RadarPlotGlyph gl, ChartData data) {
        super.install4PlotGlyph(gl, data);
        gl.setFilled(this.isFilled);
        gl.setIntervalColor(this.intervalColor);
    }

    /**
     * 产生图表块上坐标轴
     * @param plotGlyph 图表块
     * @param chartData 数据
     */
    private void createAxisGlyph(RadarPlotGlyph plotGlyph, ChartData chartData) {
        // The global range from all data is set on the glyph first; the isAllMaxMin branch below
        // reads it back from the glyph.
        RadarAxisGlyph radarAxisGlyph = (RadarAxisGlyph) this.radarAxis.createAxisGlyph(chartData);
        radarAxisGlyph.setAxisType("xAxis");
        radarAxisGlyph.setCategoryCount(chartData.getCategoryLabelCount());
        double minValue = getMinValueFromData(chartData, radarAxisGlyph.isLog(), "LEFT");
        double maxValue = getMaxValueFromData(chartData, "LEFT");
        radarAxisGlyph.initMinMaxValue(minValue, maxValue);
        double[] radarMax = new double[chartData.getCategoryLabelCount()];
        double[] radarMin = new double[chartData.getCategoryLabelCount()];
        // When isAllMaxMin is set, every category gets the same global range; otherwise each
        // category gets the minimum and maximum of its own values.
        if (this.radarAxis.isAllMaxMin()) {
            for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
                radarMax[i] = radarAxisGlyph.getMaxValue();
                radarMin[i] = radarAxisGlyph.getMinValue();
            }
        } else {
            for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
                radarMin[i] = getMinValueFromaCateData(chartData, i);
                maxValue = getMaxValueFromCateData(chartData, i, "LEFT");
                // When a category's maximum does not exceed its minimum, 10 is added so equal
                // values still get a range; for example, a category whose values are all 5 gets
                // minimum 5 and maximum 15.
                if (maxValue <= radarMin[i]) {
                    maxValue = maxValue + 10;
                }
                radarMax[i] = maxValue;
            }
        }
        radarAxisGlyph.setRadarMax(radarMax);
        radarAxisGlyph.setRadarMin(radarMin);
        int categoryCount = chartData.getCategoryLabelCount();
        for (int i = 0; i < categoryCount; i++) {
            // Null category labels are added as empty strings so label positions still line up
            // with category indices.
            radarAxisGlyph
                    .addCategoryLabel(chartData.getCategoryLabel(i) == null ? "" : chartData.getCategoryLabel(i));
        }
        plotGlyph.setRadarAxisGlyph(radarAxisGlyph);
    }

    /**
     * 是否填充
     * @return 是则返回true，否则返回false
     */
    public boolean isFilled() {
        return isFilled;
    }

    /**
     * 设置是否填充
     * @param isFilled 是否填充
     */
    public void setIsFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    /**
     * 设置填充颜色
     * @param c 填充颜色
     */
    public void setIntervalColor(Color c) {
        this.intervalColor = c;
    }

    /**
     * 返回填充颜色
     * @return 返回填充颜色
     */
    public Color getIntervalColor() {
        return this.intervalColor;
    }

    public boolean match4GUI(Plot plot) {
        // Beyond the parent match, the filled flag must also agree.
        return super.match4GUI(plot) && ((RadarPlot)plot).isFilled == this.isFilled;
    }

    public void resetSwitchAttr(Plot newPlot) {
        super.resetSwitchAttr(newPlot);
        // After the parent reset, the radar-specific conditions are created again for this plot.
        ChartFactory.createCondition4RadarChart(this);
    }

    /**
     * radarCateName, radarSeriesName and radarValue form the built-in sample: seven categories and
     * one series.
     */
    private static final String radarCateName[] = {
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
    };

    private static final Object radarSeriesName[] = {
        "NA"
    };

    private static final Object[][] radarValue = {
        { "35", "35", "35", "35", "40", "50", "40" },
    };

    public static final ReportChartData radarChartData = new ReportChartData(radarCateName, radarSeriesName, radarValue);

    public ChartData defaultChartData() {
        return radarChartData;
    }
    
    /**
     * 读取XML
     * @param reader  XMLReader
     */
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	if ( reader.isChildNode() ) {
            String tagName = reader.getTagName();
            if ("RadarAttr".equals(tagName)) {
                this.setIsFilled(reader.getAttrAsBoolean("isFilled", false));
                // intervalColor becomes null when the attribute is missing.
                this.setIntervalColor(reader.getAttrAsColor("intervalColor", null));
                    
                // 兼容以前的版本，重置点或线是否显示
                if (!reader.getAttrAsBoolean("showLine", true)) {
                    // A false showLine passes true to changeAttrNone; a missing attribute counts
                    // as true and changes nothing.
                    ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
        		} 
                if (!reader.getAttrAsBoolean("showMarker", true)) {
                    // A false showMarker passes false instead.
                    ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
                }
            } else if ("RadarAxis".equals(tagName)) {
            	// class 不是 RadarAxis 时不读取，保留默认的 RadarAxis
            	String clsName = reader.getAttrAsString("class",null);
                // Only the ending of the class name is checked, so any package that qualifies
                // RadarAxis is accepted.
                if(clsName != null && clsName.endsWith(".RadarAxis")) {
	            	this.radarAxis = (RadarAxis)reader.readXMLObject(new RadarAxis());
                }
            }
        }
    }

    /**
     * 写盘
     * @param writer 文件流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);

        writer.startTAG("RadarAttr").attr("isFilled",isFilled);
        if (this.intervalColor != null) {
            // The colour is stored as the packed RGB integer from getRGB and is written only when
            // set.
            writer.attr("intervalColor", this.intervalColor.getRGB());
        }
        writer.end();
        // The axis element follows RadarAttr inside the same Plot element.
        if (this.radarAxis != null)
            this.radarAxis.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RadarPlot)) {
            return false;
        }
        RadarPlot plot = (RadarPlot) obj;
        // Radar fields are compared before the parent equality check.
        if (!ComparatorUtils.equals(plot.radarAxis, this.radarAxis)
          || plot.isFilled() != this.isFilled()
          || !ComparatorUtils.equals(plot.intervalColor, this.intervalColor)) {
            return false;
        }
        return super.equals(plot);
    }

    /**
     * Passes the calculator only to the radar axis and does not call the parent version.
     */
    public void dealFormula(Calculator c) {
        if(this.radarAxis != null) {
            this.radarAxis.dealFormula(c);
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW modColumnRow) {
        if(this.radarAxis != null) {
            this.radarAxis.modFormulaString(modColumnRow);
        }
    }

    public boolean isHaveAxis() {
        return true;
    }

    public Object clone() throws CloneNotSupportedException {
        RadarPlot radarPlot = (RadarPlot) super.clone();
        if (this.radarAxis != null) {
            // The axis is cloned so the copy does not share it with this plot.
            radarPlot.radarAxis = (RadarAxis) this.radarAxis.clone();
        }
        return radarPlot;
    }

    public void setSecondAxis(Axis secondAxis) {
    }

    public Axis getSecondAxis() {
        return null;
    }

    public void setxAxis(Axis xAxis) {
        // An axis of any other type is ignored, and the current radar axis is kept.
        if(xAxis instanceof RadarAxis) {
            radarAxis = (RadarAxis)xAxis;
        }
    }

    /**
     * The radar axis serves as the x axis, while the second and y axis getters return null.
     */
    public Axis getxAxis() {
        return radarAxis;
    }

    public void setyAxis(Axis yAxis) {
    }

    public Axis getyAxis() {
        return null;
    }
}
