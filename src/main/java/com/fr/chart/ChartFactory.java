/*
 * Builds preconfigured Chart objects with one static factory method per plot kind. Each method
 * creates a fresh plot, adjusts its flags, axis format, legend, outer light and condition
 * attributes, then wraps the plot in a new Chart. When the class initializes, allChartNames and
 * allChartTypes are filled in the same row order, so row i of the type table holds the variants of
 * the chart named at index i. Several factories look for an attribute of a given class in the
 * plot's default condition attribute and add one only when none is found; that Class is loaded by
 * name on first use and cached in a static field. setLegendRoundBorder gives many of the charts
 * the same rounded, gray, visible legend.
 */
package com.fr.chart;

import com.fr.base.Inter;
import com.fr.chart.axis.Axis;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.AttrAxisPosition;
import com.fr.chart.condition.AttrBorder;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.condition.AttrFillStyle;
import com.fr.chart.condition.AttrLineStyle;
import com.fr.chart.condition.ConditionAttr;
import com.fr.chart.condition.ConditionCollection;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.ChartXMLCompatibleUtils;
import com.fr.chart.core.OuterLight;
import com.fr.chart.legend.Legend;
import com.fr.chart.plot.Area3DPlot;
import com.fr.chart.plot.AreaPlot;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.Bar3DPlot;
import com.fr.chart.plot.BubblePlot;
import com.fr.chart.plot.CustomAttr;
import com.fr.chart.plot.CustomPlot;
import com.fr.chart.plot.GanttPlot;
import com.fr.chart.plot.LinePlot;
import com.fr.chart.plot.MapPlot;
import com.fr.chart.plot.MeterPlot;
import com.fr.chart.plot.Pie3DPlot;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.RadarPlot;
import com.fr.chart.plot.RangePlot;
import com.fr.chart.plot.StockPlot;
import com.fr.chart.plot.XYScatterPlot;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ConditionResult;
import com.fr.data.condition.ListCondition;

import java.awt.Color;
import java.text.DecimalFormat;

/**
 * 生成各种图表类型.
 */
public abstract class ChartFactory {

    /**
     * Display names are fetched by key through Inter.getLocText once, at class initialization.
     * Index i names row i of allChartTypes, from the column chart at 0 to the Gantt chart at 13,
     * so both arrays must be extended or reordered together.
     */
    public static String[] allChartNames ={Inter.getLocText("ChartF-Column"),Inter.getLocText("ChartF-Line"),
                                                Inter.getLocText("ChartF-Bar"),Inter.getLocText("ChartF-Pie"),
                                                Inter.getLocText("ChartF-Area"),Inter.getLocText("ChartF-XYScatter"),
                                                Inter.getLocText("Chart_BubbleChart"), Inter.getLocText("ChartF-Radar"),
                                                Inter.getLocText("ChartF-Stock"),Inter.getLocText("ChartF-Meter"),
                                                Inter.getLocText("ChartF-Range_Chart"), Inter.getLocText("ChartF-Comb_Chart"),
                                                Inter.getLocText("Chart-Map"), Inter.getLocText("ChartF-Gantt")}; //图表类型
    /**
     * One row per chart name, each cell a ready Chart built once when the class initializes, so
     * every reader of a cell gets the same shared instance. Row sizes are 7 column, 6 line, 7 bar,
     * 4 pie, 6 area, 3 scatter, 1 bubble, 4 radar, 4 stock, 1 meter, 1 range, 2 combination, 1 map
     * and 4 Gantt variants. Building it runs the factories below, which set the attr*Class caches
     * declared at the end; those fields have no initializer, so the values stored during this
     * build are kept.
     */
    public static Chart[][] allChartTypes = {{createBar2DChart(false, false, false),
                                             createBar2DChart(false, true, false),     //堆叠
                                             createBar2DChart(false, true, true),      //堆叠百分比
                                             createBar3DChart(false, false, false, false),
                                             createBar3DChart(false, false, false, true),
                                             createBar3DChart(false, true, false, false),
                                             createBar3DChart(false, true, true, false)
                                            },
                                            {createLineChart(false, false, false),
                                             createLineChart(true, false, false),
                                             createLineChart(true, false, true),
                                             createLineChart(false, true, false),
                                             createLineChart(true, true, false),
                                             createLineChart(true, true, true)},
                                            {createBar2DChart(true, false, false),    //水平图
                                             createBar2DChart(true, true, false),    //水平图
                                             createBar2DChart(true, true, true),    //水平图
                                             createBar3DChart(true, false, false, false),    //水平图
                                             createBar3DChart(true, false, false, true),
                                             createBar3DChart(true, true, false, false),
                                             createBar3DChart(true, true, true, false)
                                            },
                                            {createPieChart(0),
                                             createPieChart(10), 
                                             createPie3DChart(0),   
                                             createPie3DChart(15)
                                             },
                                            {createAreaChart(false, false),
                                             createAreaChart(true, false),    //堆叠
                                             createAreaChart(true, true),     //堆叠百分比
                                             createArea3DChart(false, false),
                                             createArea3DChart(true, false),    //堆叠
                                             createArea3DChart(true, true),
                                             },
                                             {createXYScatterChart(true, false),
                                             createXYScatterChart(true, true),
                                             createXYScatterChart(false, true),},
                                             {createBubbleChart(),},
                                             {createRadarChart(false, false),
                                              createRadarChart(true, false),
                                              createRadarChart(false, true),
                                              createRadarChart(true, true)},
                                             {createStockChart(0),
                                              createStockChart(1),
                                              createStockChart(2),
                                              createStockChart(3)},
                                             {createMeterChart(),},
                                             {createRangeChart()},
                                             {createCustomChart(false), createCustomChart(true)},
                                             {createMapPlot()},
                                             {createGanttChart(0), createGanttChart(1),
                                             createGanttChart(2), createGanttChart(3),
                                              }
                                             };  //所有图表类型

    /**
     * Applies the common legend look: a rounded gray border of style 1 and forced visibility. A
     * plot without a legend is left untouched. Because this turns visibility on, calling it after
     * hiding a legend would show the legend again.
     */
    private static void setLegendRoundBorder(Plot plot) {
        Legend legend = plot.getLegend();
        if (legend != null) {
            legend.setRoundBorder(true);
            legend.setBorderStyle(1); // border style    
            legend.setBorderColor(Color.GRAY);
            legend.setLegendVisible(true);
        }
    }

    /**
     * 生成2D柱形图.
     *
     * @param isHorizontal 水平
     * @param isStacked 堆叠
     * @param percent 百分比
     * @return 图表
     *
     */
    public static Chart createBar2DChart(boolean isHorizontal, boolean isStacked, boolean percent) {
        Bar2DPlot plot = new Bar2DPlot();
        plot.setHorizontal(isHorizontal);
        plot.setStacked(isStacked);
        // Only stacked plots change the series overlap, to 1.0; unstacked ones keep whatever
        // Bar2DPlot starts with.
        if (isStacked) {
            plot.setSeriesOverlapPercent(1.0);
        }
        Axis axis = plot.getyAxis();
        // Percent mode marks the y axis as a percentage and formats ticks with the pattern 0%,
        // which DecimalFormat multiplies by 100, so 0.25 prints as 25%.
        if (percent) {
            axis.setPercentage(percent);
            axis.setFormat(new DecimalFormat("0%"));
        }
        // The y axis line style of 0 is set in every case, not only in percent mode.
        axis.setLineStyle(0);

        setLegendRoundBorder(plot); // gray cycle

        // Every 2D bar chart gets a gray outer light at 0.8 alpha and size 14; the 3D bar factory
        // adds none.
        OuterLight outLight=new OuterLight();
        outLight.setOuterAlpha(0.8f);
        outLight.setOutSize(14);  
        outLight.setOuterColor(new Color(128,128,128));
        plot.setOuterLight(outLight);

        AttrBorder borderAttr;
        // The border attribute class is loaded by name and cached in attrBorderClass. The
        // assignment inside the call stores it on the first pass, so later calls skip loadClass.
        if (attrBorderClass == null)
        	borderAttr = (AttrBorder)plot
        		.getConditionCollection()
        			.getDefaultAttr()
            		.isContains((attrBorderClass = loadClass("com.fr.chart.condition.AttrBorder")));
        else 
        	borderAttr = (AttrBorder)plot
        					.getConditionCollection()
        					.getDefaultAttr()
        					.isContains(attrBorderClass);

        // A null lookup means the default condition attribute has no border yet, so one is added
        // before it is styled; an existing border is restyled in place.
        if (borderAttr == null) {
        	borderAttr = new AttrBorder();
        	plot.getConditionCollection().getDefaultAttr().addAttr(borderAttr);
        }    

        // Bars get a white border of style 1; the bubble chart uses gray instead.
        borderAttr.setBorderColor(Color.WHITE);
        borderAttr.setBorderStyle(1);
        return new Chart(plot);
    }    

    /**
     * 生成3D柱形图.
     *
     * @param isHorizontal 水平
     * @param isStacked 堆叠
     * @param percent 百分比
     * @param isCategory 分类
     * @return 图表
     *
     */
    public static Chart createBar3DChart(boolean isHorizontal, boolean isStacked, boolean percent,
                                         boolean isCategory) {
        Bar3DPlot plot = new Bar3DPlot();
        plot.setHorizontal(isHorizontal);
        plot.setStacked(isStacked);
        // isCategory drives both the horizontal bar drawing and the overlap. Category mode uses
        // -0.5; otherwise the overlap is 1.0 whether or not the plot is stacked, unlike the 2D
        // factory, which changes it only for stacked plots.
        plot.setHorizontalDrawBar(isCategory);
        if(isCategory) {
            plot.setSeriesOverlapPercent(-0.5);
        } else {
            plot.setSeriesOverlapPercent(1.0);
        }
        // Percent only marks the axis, and stacking is a separate flag. Every percent variant in
        // the type table, for bars, lines and areas, is also stacked.
        if (percent) {
            plot.getyAxis().setPercentage(true);
            plot.getyAxis().setFormat(new DecimalFormat("0%"));
        }

        setLegendRoundBorder(plot);

        return new Chart(plot);
    }

    /**
     * 创建饼图.
     *
     * @param separate 独立百分比
     * @return 图表
     *
     */
    public static Chart createPieChart(int separate) {
        PiePlot plot = new PiePlot();
        // separate is stored as given. The type table uses 0 and 10 for the flat pie and 0 and 15
        // for the 3D pie.
        plot.setSeparatePercent(separate);

        setLegendRoundBorder(plot);
        
        // Only the flat pie gets an outer light, gray at 0.8 alpha and size 16; createPie3DChart
        // skips it.
        OuterLight outLight=new OuterLight();
    	outLight.setOuterAlpha(0.8f);
    	outLight.setOuterColor(Color.gray);
    	outLight.setOutSize(16);
    	plot.setOuterLight(outLight);
        
        // The shared pie condition setup runs last, after the legend and light; createPie3DChart
        // uses it too.
        createPieCondition(plot);
        return new Chart(plot);

    }

    /**
     * 创建饼图条件属性.
     *
     * @param plot Plot
     *
     */
    public static void createPieCondition(Plot plot) {
        // The border lookup and the fill lookup follow the same find-or-add pattern, each with its
        // own cached class. elementCaseClass is a local copy of whichever cache is being checked
        // and is reused for the second lookup.
        ConditionCollection conditionCollection = plot.getConditionCollection();

    	AttrBorder borderAttr;
    	Class elementCaseClass = attrBorderClass;
    	if ( elementCaseClass == null)
    		borderAttr = (AttrBorder) conditionCollection.getDefaultAttr().isContains((attrBorderClass = loadClass("com.fr.chart.condition.AttrBorder")));
    	else
    		borderAttr = (AttrBorder) conditionCollection.getDefaultAttr().isContains(attrBorderClass);
    	
    	if (borderAttr == null) {
    		borderAttr = new AttrBorder();
    		conditionCollection.getDefaultAttr().addAttr(borderAttr);
    	}    

    	// White border of style 1, matching the 2D bars.
    	borderAttr.setBorderColor(Color.WHITE);
    	borderAttr.setBorderStyle(1);   	
    	    	
    	AttrFillStyle fillAttr;
    	
    	elementCaseClass = attrFillStyleClass;
    	if (elementCaseClass == null)
        	fillAttr = (AttrFillStyle) conditionCollection.getDefaultAttr().isContains((attrFillStyleClass = loadClass("com.fr.chart.condition.AttrFillStyle")));
        else
        	fillAttr = (AttrFillStyle) conditionCollection.getDefaultAttr().isContains(attrFillStyleClass);
    	
        if (fillAttr == null) {
        	fillAttr = new AttrFillStyle();
            conditionCollection.getDefaultAttr().addAttr(fillAttr);
        }
        // The fill runs from HSB hue 0 (pure red, at full saturation and brightness) to hue 0.85,
        // which is 306 degrees on the color wheel, just past magenta.
        fillAttr.setStartColor(Color.getHSBColor(0, 1f, 1f));
        fillAttr.setEndColor(Color.getHSBColor(0.85f, 1f, 1f));
    }

    /**
     * 生成3D饼图.
     *
     * @param separate 独立百分比
     * @return 图表
     *
     */
    public static Chart createPie3DChart(int separate) {
        // The Pie3DPlot is held as a PiePlot, so the same separate, legend and condition calls
        // apply to it.
        PiePlot plot = new Pie3DPlot();
        plot.setSeparatePercent(separate);

        setLegendRoundBorder(plot);

        createPieCondition(plot);

        return new Chart(plot);
    }

    /**
     * 产生折线图, 按照属性设置.
     *
     * @param stacked 堆叠
     * @param withAttr 属性
     * @param percent 百分比
     * @return 图表
     *
     */
    public static Chart createLineChart(boolean stacked, boolean withAttr,boolean percent) {
        LinePlot plot = new LinePlot();
        plot.setStacked(stacked);
     	// Without attributes, the condition collection is passed to changeAttrNone with false, the
     	// same flag the scatter factory passes when withSeriesAttr is off.
     	if(!withAttr){
     		ChartXMLCompatibleUtils.changeAttrNone(plot.getConditionCollection(),false);
        }
        if (percent) {
            plot.getyAxis().setPercentage(true);
            plot.getyAxis().setFormat(new DecimalFormat("0%"));
        }

		setLegendRoundBorder(plot);
		// Lines get a fainter outer light than bars or pies: gray, alpha 0.4, size 16.
		OuterLight outLight=new OuterLight();
    	outLight.setOuterAlpha(0.4f);
    	outLight.setOutSize(16);  
    	outLight.setOuterColor(Color.gray);
    	plot.setOuterLight(outLight);

        return new Chart(plot);
    }

    /**
     * 产生自定义图表.
     *
     * @param withSheet 是否显示数据表
     * @return 图表
     *
     */
    public static Chart createCustomChart(boolean withSheet) {
        CustomPlot plot = new CustomPlot();
        // With a data sheet, the sheet is shown, the x axis labels are hidden and the legend
        // position is set to 1. Without one, these keep the plot defaults.
        if(withSheet){
            plot.getDataSheet().setVisible(true);
            plot.getxAxis().setShowAxisLabel(false);
            plot.getLegend().setPosition(1);
        }
        // The series map replaces the default condition attribute, so it must run before anything
        // that styles the default attribute; only the legend is touched afterwards.
        createSeriesMap4CustomPlot(plot);
        setLegendRoundBorder(plot);

        return new Chart(plot);
    }

    /**
     * 产生面积图.
     *
     * @param stacked 是否堆叠
     * @param percent 是否百分比
     * @return 图表
     *
     */
    public static Chart createAreaChart(boolean stacked, boolean percent) {
        AreaPlot plot = new AreaPlot();
        // this plot should change color alpha
        ConditionCollection conditionCollection = plot.getConditionCollection();
        
        // Area fills are made translucent by an AttrAlpha of 0.3 in the default condition
        // attribute, found or added the same way as the border in the bar factory.
        AttrAlpha fillAttr;
    	
    	Class elementCaseClass = attrAlphaClass;
    	if (elementCaseClass == null)
    	 	fillAttr = (AttrAlpha) conditionCollection.getDefaultAttr()
    	 						.isContains((attrAlphaClass = loadClass("com.fr.chart.condition.AttrAlpha")));
    	else 
    		fillAttr = (AttrAlpha) conditionCollection.getDefaultAttr()
    								.isContains(attrAlphaClass);
    	
        if(fillAttr == null){
        	fillAttr = new AttrAlpha();
            conditionCollection.getDefaultAttr().addAttr(fillAttr);
        }
        fillAttr.setAlpha(0.3f);

        plot.setStacked(stacked);

        if (percent) {
            plot.getyAxis().setPercentage(true);
            plot.getyAxis().setFormat(new DecimalFormat("0%"));
        }

        setLegendRoundBorder(plot);

        return new Chart(plot);
    }    

    /**
     * 产生面积图.[3D]
     *
     * @param stacked 是否堆叠
     * @param percent 是否百分比
     * @return 图表
     *
     */
    public static Chart createArea3DChart(boolean stacked, boolean percent) {
        // Unlike the flat area chart, the 3D area gets no AttrAlpha.
        Area3DPlot plot = new Area3DPlot();
        plot.setStacked(stacked);

        if (percent) {
            plot.getyAxis().setPercentage(true);
            plot.getyAxis().setFormat(new DecimalFormat("0%"));
        }

        setLegendRoundBorder(plot);

        return new Chart(plot);
    }
    
    /**
     * 产生仪表图
     *
     * @return 仪表图
     *
     */
    public static Chart createMeterChart() {
    	// The meter legend, if any, is hidden. Calling setLegendRoundBorder here would turn it
    	// back on.
    	Plot plot = new MeterPlot();
    	if(plot.getLegend() != null){
    		plot.getLegend().setLegendVisible(false);	
    	}
    	
    	return new Chart(plot);
    }
    
    /**
     * 产生区间图
     *
     * @return 区间图
     *
     */
    public static Chart createRangeChart() {
        // The range plot is returned with its own defaults and no legend styling.
        Plot plot = new RangePlot();
        return new Chart(plot);
    }

    /**
     * 创建甘特图
     * @param type 类型 
     * @return 2D甘特图
     */
    public static Chart createGanttChart(int type){
    	// type goes straight to the GanttPlot constructor; the type table builds types 0 through
    	// 3.
    	GanttPlot plot = new GanttPlot(type);

    	setLegendRoundBorder(plot);
    	return new Chart(plot);
    }
    
    /**
     * 产生点分布图.
     *
     * @param withSeriesAttr 是否属性面板
     * @param withRangeAttr 是否渐变色
     * @return 图表
     *
     */
    public static Chart createXYScatterChart(boolean withSeriesAttr,boolean withRangeAttr) {
        XYScatterPlot plot = new XYScatterPlot();
        // The two flags are independent. Series attributes off passes false to changeAttrNone,
        // range attributes off passes true, and with both off both calls run. The type table
        // builds (true,false), (true,true) and (false,true), so it never builds the both-off case.
        if(!withSeriesAttr){
            ChartXMLCompatibleUtils.changeAttrNone(plot.getConditionCollection(),false);
        }
        if(!withRangeAttr){
            ChartXMLCompatibleUtils.changeAttrNone(plot.getConditionCollection(),true);
        }
        setLegendRoundBorder(plot);
        return new Chart(plot);
    }


    /**
     * 产生气泡图.
     *
     * @return 图表
     *
     */
    public static Chart createBubbleChart() {
        // Bubbles reuse the find-or-add border lookup of the bar factory but get a gray border,
        // and no legend styling.
        BubblePlot plot = new BubblePlot();
        AttrBorder borderAttr;
        if (attrBorderClass == null) {
        	borderAttr = (AttrBorder) plot.getConditionCollection()
        									.getDefaultAttr()
        									.isContains((attrBorderClass = loadClass("com.fr.chart.condition.AttrBorder")));
        } else
        	borderAttr = (AttrBorder) plot.getConditionCollection()
        							.getDefaultAttr()
        							.isContains(attrBorderClass);
        if (borderAttr == null) {
            borderAttr = new AttrBorder();
            plot.getConditionCollection().getDefaultAttr().addAttr(borderAttr);
        }
        borderAttr.setBorderColor(Color.GRAY);
        borderAttr.setBorderStyle(1);    
        return new Chart(plot);
    }
    
    /**
     * 产生雷达图.
     *
     * @param withAttr    是否属性面板
     * @param isFilled    是否填充
     * @return 图表
     *
     */
    public static Chart createRadarChart(boolean withAttr, boolean isFilled) {
        RadarPlot plot = new RadarPlot();
     	// Steps run in this order: the attribute strip, the fill flag, the 0.6 alpha on the
     	// default attribute, then the series condition, which also applies the legend style.
     	if(!withAttr){
     		ChartXMLCompatibleUtils.changeAttrNone(plot.getConditionCollection(), false);
        }
     	plot.setIsFilled(isFilled);

        // this plot should change color alpha
        Class elementCaseClass = attrAlphaClass;
        AttrAlpha fillAttr;
    	if (elementCaseClass == null) 
    	 	fillAttr = (AttrAlpha) plot.getConditionCollection()
    	 						.getDefaultAttr()
    	 						.isContains((attrAlphaClass = loadClass("com.fr.chart.condition.AttrAlpha")));
    	else 
    		fillAttr = (AttrAlpha) plot.getConditionCollection()
    								.getDefaultAttr()
    								.isContains(attrAlphaClass);
        
        if (fillAttr == null) {
            fillAttr = new AttrAlpha();
            plot.getConditionCollection().getDefaultAttr().addAttr(fillAttr);
        }
        // Radar fills use alpha 0.6, twice the 0.3 of the flat area chart.
        fillAttr.setAlpha(0.6f);

        createCondition4RadarChart(plot);

        return new Chart(plot);
    }
    
    /**
     * 创建雷达图条件属性.
     *
     * @param plot Plot
     *
     */
    public static void createCondition4RadarChart(Plot plot) {
        // Adds a separate named condition that matches series index 1 and gives it line style 2
        // and the first color of CHART_COLOR_ARRAY. The default attribute is left alone.
        ConditionAttr conditionAttr;
        ListCondition listCondition;
        AttrLineStyle lineStyle;
        AttrColor lineColor;

        conditionAttr = new ConditionAttr();
        lineStyle = new AttrLineStyle(2);
        conditionAttr.addAttr(lineStyle);
        lineColor = new AttrColor(ChartCoreConstants.CHART_COLOR_ARRAY[0]);
        conditionAttr.addAttr(lineColor);
        listCondition = new ListCondition();
        listCondition.addJoinCondition(0,
                                       new CommonCondition(ConditionResult.SERIES_INDEX,
                                                           0,
                                                           new Integer(1)));
        conditionAttr.setCondition(listCondition);
        // The name is the localized text followed by the digit 1, joined by string concatenation.
        conditionAttr.setName(Inter.getLocText("Condition_Attributes") + 1);

        plot.getConditionCollection().add(conditionAttr);
        // The legend style is applied here, so createRadarChart does not call setLegendRoundBorder
        // itself.
        setLegendRoundBorder(plot);
    }
    
    /**
     * 产生股价图.
     *
     * @param type 股价图类型
     * @return 股价图实例
     *
     */
    public static Chart createStockChart(int type) {
        StockPlot plot = new StockPlot(type);

        setLegendRoundBorder(plot);

        // Tooltips use the literal template ${VALUE}; the type table builds stock types 0 through
        // 3.
        plot.setHotTooltip("${VALUE}");
        return new Chart(plot);
    }
    
    
    /**
     * 产生工作表形式的股价图
     *
     * @return 股价图实例
     *
     */
    public static Chart createStock4Sheet(){
    	// A type 0 stock plot with its data sheet shown. It is not part of allChartTypes and gets
    	// no legend styling.
    	StockPlot plot= new StockPlot(0);
    	plot.getDataSheet().setVisible(true);
    	return new Chart(plot);
    }

    /**
     * 为自定义图表设置系列1在左轴、系列2在右轴的条件属性.
     *
     * @param plot Plot
     */
    public static void createSeriesMap4CustomPlot(Plot plot) {
        ConditionCollection conditionCollection = plot.getConditionCollection();
        // The default attribute is replaced by a fresh CustomAttr, discarding any set before. Two
        // named conditions then send series index 1 to the LEFT axis and series index 2 to the
        // RIGHT axis.
        conditionCollection.setDefaultAttr(new CustomAttr());
        ConditionAttr cons0 = new CustomAttr(1);
        cons0.addAttr(new AttrAxisPosition("LEFT"));
        ConditionAttr cons1 = new CustomAttr(2);
        cons1.addAttr(new AttrAxisPosition("RIGHT"));
        ListCondition condition0 = new ListCondition();
        condition0.addJoinCondition(0,new CommonCondition(ConditionResult.SERIES_INDEX, 0, new Integer(1)));
        ListCondition condition1 = new ListCondition();
        condition1.addJoinCondition(0,new CommonCondition(ConditionResult.SERIES_INDEX, 0, new Integer(2)));
        cons0.setCondition(condition0);
        // Names are the localized text followed by 1 and by 2, joined by string concatenation.
        cons0.setName(Inter.getLocText("Condition_Attributes") + 1);
        cons1.setCondition(condition1);
        cons1.setName(Inter.getLocText("Condition_Attributes") + 2);
        // cons0 is added before cons1, so the collection holds the left-axis condition first.
        conditionCollection.add(cons0);
        conditionCollection.add(cons1);
    }

    public static Chart createMapPlot()
	{
		// A map plot with its own defaults and no legend or condition setup.
		MapPlot plot = new MapPlot();
		return new Chart(plot);
	}
    
	/**
	 * Caches for the Class objects that the factories look up by name. Each stays null until the
	 * first factory that needs it runs, which happens while allChartTypes is being built. The
	 * fields have no initializer, so those assignments survive the rest of static initialization.
	 */
	static Class  attrBorderClass;
	static Class attrFillStyleClass;
	static Class attrAlphaClass;

	
	/**
	 * Loads a class by its fully qualified name with Class.forName and turns a missing class into
	 * NoClassDefFoundError, an unchecked Error, so callers need no try block.
	 */
	static Class loadClass(String className) {
		try {
		 	return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
