/*
 * Combines six sub-plots (bar, line and area, each plain and stacked) into one category chart,
 * where each series picks a renderer code through a CustomAttr in the condition collection.
 * createPlotGlyph builds a glyph from every sub-plot, then sizes the x axis, the left value axis
 * and, when enabled, the right value axis. The axis range scans share four transient accumulators
 * that resteValue clears for each category, so stacked series sum while unstacked ones keep their
 * extreme. readXML restores the sub-plots written by writeXML and also turns per-series maps into
 * CustomAttr clones conditioned on series index.
 */
package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.A.A;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartFactory;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.condition.AttrAxisPosition;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.condition.AttrLineStyle;
import com.fr.chart.condition.AttrMarkerType;
import com.fr.chart.core.ChartXMLCompatibleUtils;
import com.fr.chart.core.glyph.AreaPlotGlyph;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.Bar2DPlotGlyph;
import com.fr.chart.core.glyph.CustomPlotGlyph;
import com.fr.chart.core.glyph.LinePlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.MarkerFactory;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ConditionResult;
import com.fr.data.condition.ListCondition;

/**
 * Some series are drawn as area, some series are drawn as line. This plot one Axis, and
 * one SecondAxis.
 */
public class CustomPlot extends CategoryPlot {

    private static final long serialVersionUID = 4202124515267193546L;

    /** Histogram. */
    public static final int BAR_RENDERER = 1;

    /** Point || Curve. */
    public static final int LINE_RENDERER = 2;

    /** Area. */
    public static final int AREA_RENDERER = 4;

    /** Stacked Bar. */
    public static final int BAR_STACK = 3;

    /** Stacked Curve. */
    public static final int LINE_STACK = 5;

    /** Stacked  Area. */
    public static final int AREA_STACK = 6;

    /** Left Axis Value. */
    public static final String Axis_LEFT = "LEFT";

    /** Right Axis Value. */
    public static final String Axis_RIGHT = "RIGHT";

    //分别包含的二维柱图,面积图,线图和它们的堆积图.
    private Bar2DPlot bar2DPlot = new Bar2DPlot();
    private Bar2DPlot bar2DPlotStack = new Bar2DPlot(true);
    private LinePlot linePlot = new LinePlot();
    private LinePlot linePlotStack = new LinePlot(true);
    private AreaPlot areaPlot = new AreaPlot();
    private AreaPlot areaPlotStack = new AreaPlot(true);

    /**
     * Scratch accumulators for one category during an axis range scan. The three stack fields sum
     * the values of their stacked renderer, and pointMaxMinValue keeps the largest or smallest
     * value of every other renderer. They mean something only inside getAxisMinValueFromData or
     * getAxisMaxValueFromData.
     */
    private transient double pointMaxMinValue;
    private transient double lineStackMaxMinValue;
    private transient double barStackMaxMinValue;
    private transient double areaStackMaxMinValue;

    private static final String[] customCate = { "Mon", "Tom", "Cat", "Dog", "Mouse", "Woo" };
    private static final String[] customSeries = { "Rect", "Line" };
    private static final String[][] customValue = { { "4", "7", "6", "8", "9.5", "9", }, { "5",
            "8", "7", "9", "10", "9.5" }, };

    /**
     * Sample data of two series over six categories, returned by defaultChartData; every caller
     * receives this same static instance.
     */
    public static final ReportChartData customChartData = new ReportChartData(customCate,
            customSeries, customValue);

    {
        // Every instance starts with a value axis as its second axis and a CustomAttr with
        // renderer 1 as the default condition attribute.
        setSecondAxis(new ValueAxis(4));

        getConditionCollection().setDefaultAttr(new CustomAttr());
    }
    
    public CustomPlot() {
		super();
	}

	/**
     * 设置二维柱状图.
     *
     * @param b 二维柱状图
     */
    public void setBar2DPlot(Bar2DPlot b) {
        bar2DPlot = b;
    }

    /**
     * 得到二维柱状图.
     *
     * @return 二维柱状图
     */
    public Bar2DPlot getBar2DPlot() {
        return bar2DPlot;
    }

    /**
     * 设置柱状堆积图.
     *
     * @param b 堆积图
     */
    public void setBar2DPlotStack(Bar2DPlot b) {
        bar2DPlotStack = b;
    }

    /**
     * 得到柱状堆积图.
     *
     * @return 堆积图
     */
    public Bar2DPlot getBar2DPlotStack() {
        return bar2DPlotStack;
    }

    /**
     * 设置线图.
     *
     * @param l 线图
     */
    public void setLinePlot(LinePlot l) {
        linePlot = l;
    }

    /**
     * 得到线图.
     *
     * @return 线图.
     */
    public LinePlot getLinePlot() {
        return linePlot;
    }

    /**
     * 设置线的堆积图.
     *
     * @param l 线图
     */
    public void setLinePlotStack(LinePlot l) {
        linePlotStack = l;
    }

    /**
     * 得到线的堆积图.
     *
     * @return 线图.
     */
    public LinePlot getLinePlotStack() {
        return linePlotStack;
    }

    /**
     * 设置面积图.
     *
     * @param a 面积图
     */
    public void setAreaPlot(AreaPlot a) {
        areaPlot = a;
    }

    /**
     * 得到面积图.
     *
     * @return 面积图
     */
    public AreaPlot getAreaPlot() {
        return areaPlot;
    }

    /**
     * 设置面积的堆积图.
     *
     * @param a 面积图
     */
    public void setAreaPlotStack(AreaPlot a) {
        areaPlotStack = a;
    }

    /**
     * 得到面积的堆积图.
     *
     * @return 面积图
     */
    public AreaPlot getAreaPlotStack() {
        return areaPlotStack;
    }

    /**
     * Create this plot's plot glyph.
     *
     * @return create the plot glyph.
     */
    public PlotGlyph createPlotGlyph(ChartData cd) {
        CustomPlotGlyph customplotGlyph  = new CustomPlotGlyph();

        // The glyph is returned even when A.I.E() is false, but then it carries no sub-plot or
        // axis glyphs.
        if (A.I.E()) {
            install4PlotGlyph(customplotGlyph, cd);
            this.installAxisGlyph(customplotGlyph, cd);
        }

        return customplotGlyph;
    }


    /**
     * Create data series.
     *
     * @return Returns a data series.
     */
    protected DataSeries createDataSeries(int i) {
        // The attribute resolved for series i decides the series class. Area and stacked-area
        // codes (4 and 6) get DataSeries4Area; every other code gets a plain DataSeries. The cast
        // expects the condition collection to yield a CustomAttr for every index.
        CustomAttr customAttr = (CustomAttr) getConditionCollection().getAttr(new Integer(i));
        
        if (customAttr.getRenderer() == CustomPlot.AREA_RENDERER
                || CustomPlot.AREA_STACK == customAttr.getRenderer()) {
            return new DataSeries4Area(i);
        } else {
        	return new DataSeries(i);
        }
    }

    /**
     * Install Plot Glyph form Data.
     *
     * @param p plot glyph
     * @param cd chart data
     */
    public void install4PlotGlyph(CustomPlotGlyph p, ChartData cd) {
        // The superclass install runs first. Then each of the six sub-plots builds its own glyph
        // from the same chart data, so all layers read one data set.
        super.install4PlotGlyph(p, cd);

        //柱状图.
        Bar2DPlotGlyph bar2DPlotGlyph = (Bar2DPlotGlyph) bar2DPlot.createPlotGlyph(cd);
        p.setBar2DPlotGlyph(bar2DPlotGlyph);

        //柱状的堆积图.
        Bar2DPlotGlyph bar2DPlotGlyphStack = (Bar2DPlotGlyph) bar2DPlotStack.createPlotGlyph(cd);
        p.setBar2DPlotGlyphStack(bar2DPlotGlyphStack);

        //线图.
        LinePlotGlyph linePlotGlyph = (LinePlotGlyph) linePlot.createPlotGlyph(cd);
        p.setLinePlotGlyph(linePlotGlyph);

        //线的堆积图.
        LinePlotGlyph linePlotGlyphStack = (LinePlotGlyph) linePlotStack.createPlotGlyph(cd);
        p.setLinePlotGlyphStack(linePlotGlyphStack);

        //面积图.
        AreaPlotGlyph areaPlotGlyph = (AreaPlotGlyph) areaPlot.createPlotGlyph(cd);
        p.setAreaPlotGlyph(areaPlotGlyph);

        //面积的堆积图.
        AreaPlotGlyph areaPlotGlyphStack = (AreaPlotGlyph) areaPlotStack.createPlotGlyph(cd);
        p.setAreaPlotGlyphStack(areaPlotGlyphStack);
    }
    
    private void installAxisGlyph(CustomPlotGlyph p, ChartData cd){
    	// The x axis is set to draw between ticks and gets no computed range, unlike the value
    	// axes below.
    	AxisGlyph xAxisGlyph = getxAxis().createAxisGlyph(cd);
        p.setxAxisGlyph(xAxisGlyph);
        xAxisGlyph.setAxisType("xAxis");
        xAxisGlyph.setDrawBetweenTick(true);

        AxisGlyph yAxisGlyph = getyAxis().createAxisGlyph(cd);
        p.setyAxisGlyph(yAxisGlyph);
        yAxisGlyph.setAxisType("yAxis");
        // The left axis range covers only series whose AttrAxisPosition is LEFT. The minimum
        // honours the glyph's log flag; the maximum scan does not take it.
        yAxisGlyph.initMinMaxValue(this.getAxisMinValueFromData(cd, CustomPlot.Axis_LEFT, yAxisGlyph
                .isLog()), this.getAxisMaxValueFromData(cd, CustomPlot.Axis_LEFT));

        // The right axis is built only when isUseSecondAxis is true, and its range comes from
        // series positioned RIGHT, so moving a series between axes changes both ranges.
        if (isUseSecondAxis()) {
            AxisGlyph secondAxisGlyph = this.getSecondAxis().createAxisGlyph(cd);
            p.setSecondAxisGlyph(secondAxisGlyph);
            secondAxisGlyph.setAxisType("secondAxis");
            secondAxisGlyph.initMinMaxValue(
                    this.getAxisMinValueFromData(cd, CustomPlot.Axis_RIGHT, secondAxisGlyph
                            .isLog()), this.getAxisMaxValueFromData(cd, CustomPlot.Axis_RIGHT));
        }

        // axisExtends is called only after every axis glyph and its range are in place.
        p.axisExtends(p.getxAxisGlyph());    	
    }

    /**
     * 得到最小值
     *
     * @param cd the ChartData
     * @param position the position
     * @param logTag logTag
     * @return min value.
     * @see 因为bar，area，line层叠，故分层次计算最小值
     */
    private double getAxisMinValueFromData(ChartData cd, String position, boolean logTag) {
        // A linear axis starts min at 0 and counts only negative values, so the result is never
        // above 0. A log axis starts min at Double.MAX_VALUE and considers only values below 1.
        // Linear example: one category has LEFT series -3 and -2 as BAR_STACK and -5 as
        // LINE_RENDERER. barStackMaxMinValue sums to -5 and pointMaxMinValue becomes min(0, -5) =
        // -5, so min is -5.
        double min = 0;
        double logAxixLimit = 0;        /* 只统计小于此界限的值 */

        if (logTag) {
            min = Double.MAX_VALUE;     /* min 需要取所有值中的最小值 */
            logAxixLimit = 1;           /* 对数坐标轴从 1 开始 */
        }

        // The accumulators restart for each category, so stacks sum within one category only and
        // the axis takes the most extreme category.
        for (int i = 0; i < cd.getCategoryLabelCount(); i++) {

            //每个分类下都初始化一次最小值。
            resteValue(logTag);

            for (int j = 0; j < cd.getSeriesCount(); j++) {
                // Null cells are skipped, so gaps neither widen nor narrow the range.
                if (cd.getValueAt(j, i) == null) {
                    continue;
                }

                double value = cd.getValueAt(j, i).doubleValue();
                CustomAttr customAttr = (CustomAttr) getConditionCollection().getAttr(new Integer(j));
                AttrAxisPosition axisPositionAttr = (AttrAxisPosition) getConditionCollection().getConditionAttr(AttrAxisPosition.class, new Integer(j));

                // A linear scan keeps only values below 0 and a log scan only values below 1;
                // larger values are left to the max scan.
                if (value >= logAxixLimit) {
                    continue;
                }
                // Only series on the requested axis feed the accumulators. On a log axis min also
                // tracks the smallest such value directly, because the accumulators are not folded
                // in that mode.
                if (axisPositionAttr.getAxisPosition().equals(position)) {
                    addValueInRender(customAttr.getRenderer(), false, value);

                    //获取对数轴的最小值
                    min = (logTag && value < logAxixLimit && min > value) ? value : min;
                }
            }

            // In linear mode each category's lowest layer result, the most negative stack sum or
            // single value, is folded into min.
            if (!logTag) {
                min = Math.min(
                        min,
                        Math.min(
                                Math.min(this.lineStackMaxMinValue, this.barStackMaxMinValue),
                                Math.min(this.areaStackMaxMinValue, this.pointMaxMinValue)));
            }
        }

        //如果没有任何一个最小值被设置，直接返回对数轴的最小值
        if (min == Double.MAX_VALUE) {
            // Reached only on a log axis with no value below 1, which gives that axis a lower
            // bound of 1. A linear min starts at 0 and can never equal Double.MAX_VALUE.
            return 1;
        }
        return min;
    }

    /**
     * Get the max value.
     *
     * @param cd data
     * @param position position
     * @return Returns the max value.
     * @see 因为bar，area，line层叠，所用分层次的计算最大值
     */
    private double getAxisMaxValueFromData(ChartData cd, String position) {
        // max starts at 0 and negative values are skipped, so the result is never below 0.
        // Example: one category has RIGHT series 4 and 7 as BAR_STACK and 9 as LINE_RENDERER.
        // barStackMaxMinValue is 11 and pointMaxMinValue is 9, so max is 11.
        double max = 0;

        for (int i = 0; i < cd.getCategoryLabelCount(); i++) {
            // false keeps pointMaxMinValue at 0 rather than 1, matching the zero start of max.
            resteValue(false);

            for (int j = 0; j < cd.getSeriesCount(); j++) {
                if (cd.getValueAt(j, i) != null) {
                    double value = cd.getValueAt(j, i).doubleValue();
                    CustomAttr customAttr = (CustomAttr) getConditionCollection().getAttr(new Integer(j));
                    AttrAxisPosition axisPositionAttr = (AttrAxisPosition) getConditionCollection().getConditionAttr(AttrAxisPosition.class, new Integer(j));

                    if (value < 0) {
                        continue;
                    }

                    if (axisPositionAttr.getAxisPosition().equals(position)) {
                        addValueInRender(customAttr.getRenderer(), true, value);
                    }
                }
            }

            max = Math.max(
                    max,
                    Math.max(
                            Math.max(this.lineStackMaxMinValue, this.barStackMaxMinValue),
                            Math.max(this.areaStackMaxMinValue, this.pointMaxMinValue)));
        }

        //如果最大值等于最小值，则最大值加10
        if (max == getAxisMinValueFromData(cd, position, false)) {
            // Runs when max equals the linear min of the same axis. Since min is never above 0 and
            // max never below 0, that means both are 0, for example when the axis has no data, and
            // the range becomes 0 to 10. The min scan overwrites the accumulators, but only after
            // max is fixed.
            max += 10;
        }
        return max;
    }

    /*
     * according the type of report to add value
     */
    private void addValueInRender(int renderType, boolean isMax, double value) {
        // Stacked codes (5, 3, 6) add the value to their own running sum. Any other code, plain
        // bar, line and area included, is treated as unstacked and keeps only the largest value
        // (isMax) or the smallest value seen.
        if (renderType == CustomPlot.LINE_STACK) {
            this.lineStackMaxMinValue += value;
        } else if (renderType == CustomPlot.BAR_STACK) {
            this.barStackMaxMinValue += value;
        } else if (renderType == CustomPlot.AREA_STACK) {
            this.areaStackMaxMinValue += value;
        } else {
            if (isMax) {
                this.pointMaxMinValue = Math.max(this.pointMaxMinValue, value);
            } else {
                this.pointMaxMinValue = Math.min(this.pointMaxMinValue, value);
            }
        }
    }

    /**
     * Clears all four accumulators; with flag true pointMaxMinValue starts at 1, the log axis
     * origin.
     */
    private void resteValue(boolean flag) {
        this.pointMaxMinValue = 0;
        this.lineStackMaxMinValue = 0;
        this.barStackMaxMinValue = 0;
        this.areaStackMaxMinValue = 0;

        //对数轴的从1开始
        if (flag) {
            this.pointMaxMinValue = 1;
        }
    }

    /**
     * 线图和线的堆积图的图例使用线型、颜色和标记点.
     *
     * @param ds data series
     * @return a line marker icon
     */
    protected LineMarkerIcon getLineMarkerIcon(DataSeries ds) {
        LineMarkerIcon lineMarkerIcon = new LineMarkerIcon();

        CustomAttr customAttr = (CustomAttr) getConditionCollection().getAttr(ds);
        // Only line and stacked-line series get line style, colour and marker. Bars and areas keep
        // a default icon, and every icon still passes through dealCondition.
        if (customAttr.getRenderer() == CustomPlot.LINE_RENDERER
                || customAttr.getRenderer() == CustomPlot.LINE_STACK) {
            AttrColor attrColor = (AttrColor) getConditionCollection()
                    .getConditionAttr(AttrColor.class, ds);
            AttrLineStyle attrLineStyle = (AttrLineStyle) getConditionCollection()
                    .getConditionAttr(AttrLineStyle.class, ds);

            lineMarkerIcon.setLineStyle(attrLineStyle.getLineStyle());
            lineMarkerIcon
                    .setBackground(ColorBackground.getInstance(attrColor
                            .getSeriesColor()));
            
            Marker marker = MarkerFactory.createMarker(((AttrMarkerType) getConditionCollection()
                    .getConditionAttr(AttrMarkerType.class, ds)).getMarkerType());
            // The marker is drawn at 60% of its factory size and filled with the series colour.
            marker.setSize(marker.getSize() * 0.6);
            marker.setBackground(ColorBackground.getInstance(attrColor.getSeriesColor()));
            lineMarkerIcon.setMarker(marker);
        }

        this.dealCondition(lineMarkerIcon, ds);

        return lineMarkerIcon;
    }

    public void resetSwitchAttr(Plot plot) {
        // The superclass reset runs before ChartFactory.createSeriesMap4CustomPlot receives this
        // plot.
        super.resetSwitchAttr(plot);
        ChartFactory.createSeriesMap4CustomPlot(this);
    }

    /**
     * Chart chart data.
     *
     * @return Chart data.
     */
    public ChartData defaultChartData() {
        return customChartData;
    }

    /**
     * Read XML.
     *
     * @param reader XMLableReader.
     */
    public void readXML(XMLableReader reader) {
        // Dispatches on the current child tag. The six Custom* tags restore the sub-plots that
        // writeXML emits. Attr, Plot, PlotMap, SeriesAxisMap and SecondValueAxis carry other
        // layouts and are turned into sub-plot settings or per-series CustomAttr entries.
        super.readXML(reader);

        if (reader.isChildNode()) {
	        String tagName = reader.getTagName();
	        if (tagName.equals("CustomLine")) {
	            linePlot = (LinePlot) reader.readXMLObject(new LinePlot());
	        } else if (tagName.equals("CustomLineStack")) {
	            linePlotStack = (LinePlot) reader.readXMLObject(new LinePlot());
	        } else if (tagName.equals("CustomArea")) {
	            areaPlot = (AreaPlot) reader.readXMLObject(new AreaPlot());
	        } else if (tagName.equals("CustomAreaStack")) {
	            areaPlotStack = (AreaPlot) reader.readXMLObject(new AreaPlot());
	        } else if (tagName.equals("CustomBar")) {
	            bar2DPlot = (Bar2DPlot) reader.readXMLObject(new Bar2DPlot());
	        } else if (tagName.equals("CustomBarStack")) {
	            bar2DPlotStack = (Bar2DPlot) reader.readXMLObject(new Bar2DPlot());
	        } else if ("Attr".equals(tagName)) {
	        	// 兼容旧格式中是否显示线和标记点的设置.
	            if (!reader.getAttrAsBoolean("isShowLine", true)) {
	            	// true is passed for the line flag and false for the marker flag, and each
	            	// call works on the whole condition collection rather than one series.
	            	ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), true);
	            }
	            if (!reader.getAttrAsBoolean("isShowMarker", true)) {
	            	ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), false);
	            }
	            
	            getLinePlot().setNullValueBreak(reader.getAttrAsBoolean("isLineNullValueBreak", true));
	            getAreaPlot().setNullValueBreak(reader.getAttrAsBoolean("isAreaNullValueBreak", true));
	            // Missing attributes fall back to an interval of 1, an overlap of -0.15 and
	            // simulated 3D on for plain bars, whereas the stacked bar overlap below defaults
	            // to 1.
	            getBar2DPlot().setCategoryIntervalPercent(reader.getAttrAsDouble("categoryIntervalPercent", 1));
	            getBar2DPlot().setSeriesOverlapPercent(reader.getAttrAsDouble("seriesOverlapPercent", -0.15));
	            getBar2DPlot().setSimulation3D(reader.getAttrAsBoolean("isSimulation3D", true));

	            //针对于自定义图表中堆积图表的处理
	            if (!reader.getAttrAsBoolean("isShowLine_stack", true)) {
	            	// The _stack flags lead to the same changeAttrNone calls as the plain flags,
	            	// so either flag being false affects the whole condition collection.
	            	ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), true);
	            }
	            if (!reader.getAttrAsBoolean("isShowMarker_stack", true)) {
	            	ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), false);
	            }

	            getBar2DPlotStack().setSimulation3D(reader.getAttrAsBoolean("isSimulation3D_stack", true));
	            getBar2DPlotStack().setCategoryIntervalPercent(reader.getAttrAsDouble("categoryIntervalPercent_stack", 1));
	            getBar2DPlotStack().setSeriesOverlapPercent(reader.getAttrAsDouble("seriesOverlapPercent_stack", 1));
	            
	            //是否是曲线图
	            getAreaPlot().setCurve(reader.getAttrAsBoolean("isCurveArea", false));
	            getAreaPlotStack().setCurve(reader.getAttrAsBoolean("isCurveAreaStack", false));
	            getLinePlot().setCurve(reader.getAttrAsBoolean("isCurveLine",false));
	            getLinePlotStack().setCurve(reader.getAttrAsBoolean("isCurveLineStack", false));
	        }else if("Plot".equals(tagName)){
	        	String plotClass = null;
	            if ((plotClass =reader.getAttrAsString("class", null)) != null) {
	            	// Bar2DPlot is the fallback when the class cannot be instantiated, and the
	            	// exception is dropped. The default attribute's renderer then follows the
	            	// resulting plot type through CustomAttr.setRenderer.
	            	Plot plot = new Bar2DPlot();
	            	try {
						plot = (Plot)(com.fr.base.core.A.B(plotClass).newInstance());
					} catch (Exception e) {
					}
					((CustomAttr)this.getConditionCollection().getDefaultAttr()).setRenderer(plot);					
	            }
	        }else if("PlotMap".equals(tagName)){
			    reader.readXMLObject(new XMLReadable() {
			    
			    	public void readXML(XMLableReader reader) {
			    		
			    		if(!reader.isChildNode()) {
			    			return;
			    		}
			    		
			    		final int index;
			    		String tagName = reader.getTagName();
			    		// Each Entry names a series index and nests a Plot element. An entry
			    		// without an index reads as -1 and is skipped.
			    		if("Entry".equals(tagName)) {
			    			String key = reader.getAttrAsString("index", null);
			    			// A non-numeric index makes Integer.parseInt throw
			    			// NumberFormatException out of the read.
			    			index = key != null?Integer.parseInt(key):-1;
			    		} else {
			    			index = -1;
			    		}
			    		
			    		if(index == -1) {
			    			return;
			    		}

			    		reader.readXMLObject(new XMLObject(new Integer(index)) {
					        
					    	public void readXML(XMLableReader reader) {			    		
					    		if(reader.isChildNode() && "Plot".equals(reader.getTagName())) {
					    			String plotClass = null;
						            if ((plotClass =reader.getAttrAsString("class", null)) != null) {
						            	Plot plot = null;
						            	try {
											// Unlike the single Plot tag, a failed instantiation
											// here is logged before falling back to Bar2DPlot.
											plot = (Plot)(com.fr.base.core.A.B(plotClass).newInstance());
										} catch (Exception e) {
											plot = new Bar2DPlot();
											FRContext.getLogger().error(e.getMessage(),e);
										}
										// obj is read back as text and parsed as the series index.
										// That series gets a clone of its current attribute, tied
										// to that index, with a renderer matching the plot class,
										// and the clone is added to the condition collection.
										CustomAttr customAttr = CustomPlot.this.getCustomAttrClone(Integer.parseInt(obj.toString()));
										customAttr.setRenderer(plot);
										CustomPlot.this.getConditionCollection().add(customAttr);
									}
					    		}
					    	}
			    		});
			    	}
	    		});
	        }else if("SeriesAxisMap".equals(tagName)) {
	            reader.readXMLObject(new XMLReadable() {
		           
		           public void readXML(XMLableReader reader) {
			            if(reader.isChildNode() && "Entry".equals(reader.getTagName())){
			           		int index = reader.getAttrAsInt("index", -1);
			                String axisPos = null;
			                // An entry takes effect only with both an index and an axisPos. The
			                // series' cloned attribute gains an AttrAxisPosition, which the axis
			                // range scans later match against LEFT or RIGHT.
			                if((axisPos = reader.getAttrAsString("axisPos", null)) != null && index != -1){
			                	CustomAttr customAttr = CustomPlot.this.getCustomAttrClone(index);
			                	customAttr.addAttr(new AttrAxisPosition(axisPos));
								CustomPlot.this.getConditionCollection().add(customAttr);
			                }
			            }
			        }
			         
		        });
		    } else if("SecondValueAxis".equals(tagName)) {
	            String valueClass = null;
	             // The second axis is replaced only when the class attribute ends with .ValueAxis;
	             // any other class keeps the axis set in the instance initializer.
	             if((valueClass = reader.getAttrAsString("class", null)) != null && valueClass.endsWith(".ValueAxis")) {
	                 this.setSecondAxis((ValueAxis) reader.readXMLObject(new ValueAxis()));
	             }
	        }
            
	       
        }
    }

    /**
     * 克隆对应序列的CustomAttr, 并以该序列号作为条件设置一个ListCondition.
     * @param i series的索引
     * @return clone 得到的CustomAttr
     */
    private CustomAttr getCustomAttrClone(int i){
    	CustomAttr customAttr = null;
    	try {
			// getAttr returns whichever attribute currently applies to series i, possibly the
			// default; the clone, not that attribute, is what gets changed and added.
			customAttr = (CustomAttr)this.getConditionCollection().getAttr(new Integer(i)).clone();
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
		ListCondition listCondition = new ListCondition();
		// The ListCondition holds one condition on ConditionResult.SERIES_INDEX with value i,
		// which ties the new attribute to series i.
		listCondition.addJoinCondition(0, (new CommonCondition(ConditionResult.SERIES_INDEX, 0, new Integer(i))));
		customAttr.setCondition(listCondition);
    	return customAttr;
    }
    
    /**
     * Write XML.
     *
     * @param writer XMLPrintWriter.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Sub-plots are written after the inherited content under the six Custom* tags that
        // readXML recognises; renaming a tag on either side stops that sub-plot from being read
        // back.
        writer.startTAG("Plot");
        super.writeXML(writer);
        BaseXMLUtils.writeXMLable(writer, bar2DPlot, "CustomBar");
        BaseXMLUtils.writeXMLable(writer, bar2DPlotStack, "CustomBarStack");
        BaseXMLUtils.writeXMLable(writer, linePlot, "CustomLine");
        BaseXMLUtils.writeXMLable(writer, linePlotStack, "CustomLineStack");
        BaseXMLUtils.writeXMLable(writer, areaPlot, "CustomArea");
        BaseXMLUtils.writeXMLable(writer, areaPlotStack, "CustomAreaStack");
        writer.end();
    }

    /**
     * Whether the plot is equal to the plot.
     *
     * @param object Plot.
     * @return return true if is is equal the plot.
     */
    public boolean equals(Object object) {
        // All six sub-plots must match under ComparatorUtils.equals before the superclass
        // comparison decides.
        if (!(object instanceof CustomPlot)) {
            return false;
        }

        CustomPlot customPlot = (CustomPlot) object;

        //柱状物相等且
        if (ComparatorUtils.equals(customPlot.bar2DPlot, this.bar2DPlot)
                && ComparatorUtils.equals(customPlot.bar2DPlotStack, this.bar2DPlotStack)
        //线和面积相等
        && ComparatorUtils.equals(customPlot.linePlot, this.linePlot)
                && ComparatorUtils.equals(customPlot.linePlotStack, this.linePlotStack)
                && ComparatorUtils.equals(customPlot.areaPlot, this.areaPlot)
                && ComparatorUtils.equals(customPlot.areaPlotStack, this.areaPlotStack)) {
            return super.equals(customPlot);
        }

        return false;
    }

    /**
     * Clone.
     *
     * @return customPlot
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Each non-null sub-plot is cloned, so the copy's layers can be changed without touching
        // this plot's layers.
        CustomPlot customPlot = (CustomPlot) super.clone();

        //克隆线和面积图
        if (linePlot != null) {
            customPlot.linePlot = (LinePlot) linePlot.clone();
        }
        if (linePlotStack != null) {
            customPlot.linePlotStack = (LinePlot) linePlotStack.clone();
        }
        if (areaPlot != null) {
            customPlot.areaPlot = (AreaPlot) areaPlot.clone();
        }
        if (areaPlotStack != null) {
            customPlot.areaPlotStack = (AreaPlot) areaPlotStack.clone();
        }

        //克隆柱状图
        if (bar2DPlot != null) {
            customPlot.bar2DPlot = (Bar2DPlot) bar2DPlot.clone();
        }

        if (bar2DPlotStack != null) {
            customPlot.bar2DPlotStack = (Bar2DPlot) bar2DPlotStack.clone();
        }

        return customPlot;
    }
}
