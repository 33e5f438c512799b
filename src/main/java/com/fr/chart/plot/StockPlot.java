/*
 * Models a stock (price-range) chart with four subtypes that decide how many data series it
 * expects and how they are read: close, high and low, plus optionally open and/or volume.
 * createPlotGlyph is the entry point. It copies the style fields onto a StockPlotGlyph, builds one
 * series of DataPoint4Stock points whose values are picked by position counted from the last
 * series, and sizes the price axis and the optional volume axis. It then attaches an error message
 * when the series count does not fit the subtype. Built-in sample data per subtype, XML
 * persistence of the style fields and a field-by-field equals complete the type.
 */
package com.fr.chart.plot;

import com.fr.base.Inter;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.LineStyleInfo;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.RadarAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.condition.AttrTrendLine;
import com.fr.chart.condition.ConditionTrendLine;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.LegendGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.StockPlotGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.legend.Legend;
import com.fr.chart.legend.LegendItem;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class StockPlot extends RectanglePlot {
	
	private final static long serialVersionUID = 1;

	public static final int HIGH_LOW_CLOSE = 0;
	public static final int OPEN_HIGH_LOW_CLOSE = 1;
	public static final int VOLUME_HIGH_LOW_CLOSE = 2;
	public static final int VOLUME_OPEN_HIGH_LOW_CLOSE = 3;

	/**
	 * Selects which of the four layouts above is used. It drives series mapping in
	 * addSeriesByIndex, axis creation, the expected series count and the default sample data.
	 */
	private int subType = HIGH_LOW_CLOSE;

	//其他的一些属性
	private int highLowLineStyle = 1;
	private Color highLowLineColor = Color.gray;

	private int upBarBorderLineStyle = 1;
	private Color upBarBorderLineBackground = new Color(0xFE, 0x94, 0x94); //绘制的边框颜色
	private Color upBarBackground = new Color(0xFE, 0x94, 0x94); //绘制的柱形图的颜色

	private int downBarBorderLineStyle = 1;
	private Color downBarBorderLineBackground = new Color(0, 0xa8, 0); //绘制的边框颜色
	private Color downBarBackground = new Color(0, 0xa8, 0); //绘制的柱形图的颜色

	/**
	 * Leaves the x, y and second axes unset, unlike the int constructor, so callers using this
	 * form must supply axes another way, for example through readXML.
	 */
	public StockPlot() {
		setLegend(null);
	}

	/**
	 * Builds the category x axis, the price y axis and the volume second axis up front, even for
	 * subtypes without volume; installAxisGlyph only uses the second axis for the two volume
	 * subtypes.
	 */
	public StockPlot(int st) {
		this.subType = st;

		setxAxis(new CategoryAxis(3));
		setyAxis(new ValueAxis(2));
		this.setSecondAxis(new ValueAxis(4));
		setLegend(null);
	}

	/**
	 * 判断Plot是否相同
	 * @param plot Plot
	 * @return 是否相同
	 *
	 */
	public boolean match4GUI(com.fr.chart.plot.Plot plot) {
		// The && short-circuits, so the cast to StockPlot only runs after the superclass match
		// succeeds; two stock plots with different subtypes never match.
		return super.match4GUI(plot) && ((StockPlot) plot).getSubType() == this.getSubType();
	}

	public void resetSwitchAttr(Plot oldPlot) {
		// The superclass reset runs first, then resetNullLegendAttr applies on top of whatever it
		// copied from the old plot.
		super.resetSwitchAttr(oldPlot);

		resetNullLegendAttr();
	}

	public int getSubType() {
		return this.subType;
	}

	/**
	 * 设置Stock子类型
	 * @param s 子类型
	 *
	 */
	public void setSubType(int s) {
		this.subType = s;
	}

	/**
	 * 获得High-Low线型
	 * @return 线型
	 */
	public int getHighLowLineStyle() {
		return this.highLowLineStyle;
	}

	/**
	 * 设置High-Low线型
	 * @param s 线型
	 */
	public void setHighLowLineStyle(int s) {
		this.highLowLineStyle = s;
	}

	/**
	 * 获得High-Low 线型颜色
	 * @return 颜色
	 */
	public Color getHighLowLineColor() {
		return this.highLowLineColor;
	}

	/**
	 * 设置High-Low 线型颜色
	 * @param hc 颜色
	 */
	public void setHighLowLineColor(Color hc) {
		this.highLowLineColor = hc;
	}

	/**
	 *
	 * 获得上涨所用Bar的边框线型
	 * @return 线型
	 */
	public int getUpBarBorderLineStyle() {
		return this.upBarBorderLineStyle;
	}

	/**
	 * 设置上涨所用Bar的边框线型
	 * @param ulst 线型
	 */
	public void setUpBarBorderLineStyle(int ulst) {
		this.upBarBorderLineStyle = ulst;
	}

	/**
	 *
	 * 设置上涨所用Bar的边框颜色
	 * @param c 边框颜色
	 */
	public void setUpBarBorderLineBackground(Color c) {
		this.upBarBorderLineBackground = c;
	}

	/**
	 * 获得上涨所用Bar的边框颜色
	 * @return 颜色
	 */
	public Color getUpBarBorderLineBackground() {
		return this.upBarBorderLineBackground;
	}

	/**
	 * 获得上涨所用Bar的背景色
	 * @return 颜色
	 */
	public Color getUpBarBackground() {
		return upBarBackground;
	}

	/**
	 * 设置上涨所用Bar的背景色
	 * @param upBarBackground a color
	 */
	public void setUpBarBackground(Color upBarBackground) {
		this.upBarBackground = upBarBackground;
	}

	/**
	 * 获得下跌所用Bar 的边框线型
	 * @return 线型
	 */
	public int getDownBarBorderLineStyle() {
		return this.downBarBorderLineStyle;
	}

	/**
	 * 设置下跌所用Bar的边框线型
	 * @param dw 线型
	 */
	public void setDownBarBorderLineStyle(int dw) {
		this.downBarBorderLineStyle = dw;
	}

	/**
	 * 设置下跌所用Bar的边框颜色
	 * @param dc 颜色
	 */
	public void setDownBarBorderLineBackground(Color dc) {
		this.downBarBorderLineBackground = dc;
	}

	/**
	 * 获得下跌所用Bar的边框颜色
	 * @return 颜色
	 */
	public Color getDownBarBorderLineBackground() {
		return this.downBarBorderLineBackground;
	}

	/**
	 * 获得下跌所用Bar的填充颜色
	 * @return 颜色
	 */
	public Color getDownBarBackground() {
		return downBarBackground;
	}

	/**
	 * 设置下跌所用Bar的填充颜色
	 * @param downBarBackground a color
	 */
	public void setDownBarBackground(Color downBarBackground) {
		this.downBarBackground = downBarBackground;
	}

	/**
	 * 获取第二坐标轴最大值
	 * @return double 类型最大值
	 */
	private double getMaxVolumeValue(ChartData ccds) {
		// Starts at zero, so a chart whose volumes are all negative or all null yields a maximum
		// of 0.
		double maxVolume = 0.0d;

		// Volume is read only from series 0, the first column. Other subtypes have no volume, so
		// the result for them is 0.
		if (subType == VOLUME_HIGH_LOW_CLOSE || subType == VOLUME_OPEN_HIGH_LOW_CLOSE) {
			for (int i = 0; i < ccds.getCategoryLabelCount(); i++) {
				Number v = ccds.getValueAt(0, i);//volume situated in first column data
				if (v != null) {
					maxVolume = v.doubleValue() > maxVolume ? v.doubleValue() : maxVolume;
				}
			}
		}

		// Scaling the largest volume by four sets the second axis maximum; with a zero axis
		// minimum the tallest volume bar then spans a quarter of the axis height. Example: sample
		// volumes peak at 82, so the axis maximum becomes 328.
		return maxVolume * 4;//更改volume最大值为其他最大值的四倍
	}

	/**
	 * 获取主坐标轴最大值
	 * @return double 类型最大值
	 */
	private double getMaxPriceValue(ChartData ccds) {
		double maxPrice = 0.0d;

		// Without volume every series is a price, so the generic left-axis maximum is used instead
		// of the loop below.
		if (subType != VOLUME_HIGH_LOW_CLOSE && subType != VOLUME_OPEN_HIGH_LOW_CLOSE) {
			return getMaxValueFromData(ccds, "LEFT");
		}

		// For volume subtypes series 0 holds volume and is skipped, so volume values cannot
		// stretch the price axis. Example: volume 500 with a high of 110 still gives 110. The
		// running maximum starts at 0, so all-negative prices give 0.
		for (int i = 0; i < ccds.getCategoryLabelCount(); i++) {
			for (int j = 1; j < ccds.getSeriesCount(); j++) {//主坐标上的最大值只需要从（High,Low,Close,或者Open,High,Low,Close）中得出
				Number v = ccds.getValueAt(j, i);
				if (v != null) {
					maxPrice = v.doubleValue() > maxPrice ? v.doubleValue() : maxPrice;
				}
			}
		}

		return maxPrice;
	}

	/**
	 * 新建一个数据点
	 * @return 数据点
	 */
	protected DataPoint createDataPoint() {
		return new DataPoint4Stock();
	}

	/**
	 * Create legend glyph.
	 * @param plotGlyph
	 * @return
	 */
	public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
		List itemList = new ArrayList();
		int index = 0;

		// Trend lines are looked up only through the condition attributes of series 0. That
		// matches addSeriesByIndex, which builds a single series.
		AttrTrendLine attr = (AttrTrendLine) getConditionCollection().getConditionAttr(AttrTrendLine.class, plotGlyph.getSeries(0));

		//绘制该图表图例.
		if (attr != null && attr.getTrendLineList() != null) {
			for (int i = 0; i < attr.getTrendLineList().size(); i++) {
				ConditionTrendLine condition = (ConditionTrendLine) attr.getTrendLineList().get(i);
				LegendItem legendItem = new LegendItem(condition.getLine().getTrendLineName());//指标线名称.
				LineStyleInfo lineInfo = ((ConditionTrendLine) condition).getLine().getLineStyleInfo();

				legendItem.setLineMarkerIcon(new LineMarkerIcon(ColorBackground.getInstance(lineInfo.getAttrLineColor().getSeriesColor()), 1, null));//指标线颜色
				itemList.add(legendItem);
				// Counts the added items and so always equals itemList's size; it sizes the array
				// passed to the legend below.
				index++;
			}
		}

		if (index == 0) {
			// With no trend lines the chart draws no legend at all, since the price series itself
			// never gets a legend item.
			return null; //没有指标线时不绘制图例;
		}

		// The legend is created lazily the first time a trend line needs one; both constructors
		// start with no legend.
		if (legend == null) {
			setLegend(new Legend());
		}

		return legend.createLegendGlyph((LegendItem[]) itemList.toArray(new LegendItem[index]), isPaintInSeries());
	}

	/**
	 * Create PlotGlyph for plot.
	 * @param data
	 * @return
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		StockPlotGlyph plotGlyph = new StockPlotGlyph();

		// The order matters: install4PlotGlyph runs the superclass setup, which presumably adds
		// the data series, before axis and error glyphs are attached. The error glyph is added
		// last and does not stop the chart from being built.
		install4PlotGlyph(plotGlyph, data);

		installAxisGlyph(plotGlyph, data);

		createErrTextGlyph(plotGlyph, data);

		return plotGlyph;
	}

	/**
	 * 安装plotGlyph
	 */
	public void install4PlotGlyph(StockPlotGlyph plotGlyph, ChartData data) {
		// Runs the superclass installation first, then pushes every stock-specific style field
		// onto the glyph. A new style field must be copied here too, or it will not reach drawing.
		super.install4PlotGlyph(plotGlyph, data);

		plotGlyph.setSubType(subType);
		plotGlyph.setHighLowLineColor(highLowLineColor);
		plotGlyph.setHighLowLineStyle(highLowLineStyle);
		plotGlyph.setDownBarBackground(downBarBackground);
		plotGlyph.setDownBarBorderLineBackground(downBarBorderLineBackground);
		plotGlyph.setDownBarBorderLineStyle(downBarBorderLineStyle);
		plotGlyph.setUpBarBackground(upBarBackground);
		plotGlyph.setUpBarBorderLineBackground(upBarBorderLineBackground);
		plotGlyph.setUpBarBorderLineBackground(upBarBorderLineBackground);
		plotGlyph.setUpBarBorderLineStyle(upBarBorderLineStyle);
	}

	/**
	 * Builds exactly one series, index 0, with one DataPoint4Stock per category. Each point
	 * carries all five values taken from the data series by position.
	 */
	protected void addSeriesByIndex(int paintXStart, int paintXEnd, PlotGlyph plotGlyph, ChartData data) {
		//首先加入一个表示高值，低值，开盘值的序列，而该序列的颜色要完全由所在的类来计算
		DataSeries ds = createDataSeries(0);
		ds.setSeriesName(com.fr.base.Inter.getLocText("ChartF-Close"));
		// The series is added before the size check, so with fewer than three series the glyph
		// still gets this series, just with no points.
		plotGlyph.addSeries(ds);
		// paintNum is only a count; the loop below reads series 0 to paintNum - 1, not from
		// paintXStart.
		int paintNum = paintXEnd - paintXStart;

		int i, j;
		if (paintNum < 3) {
			return;
		}
		for (i = 0; i < data.getCategoryLabelCount(); i++) {
			//索引号为0的序列。
			DataPoint4Stock datapoint = new DataPoint4Stock();

			datapoint.setSubType(subType);
			datapoint.setCategoryIndex(i);
			datapoint.setSeriesIndex(0); //该点只是属于作为第一序列的High序列
			double volume = 0.0d, openvalue = 0.0d, highvalue = 0.0d, lowvalue = 0.0d, closevalue = 0.0d;
			// Series are mapped counting back from the last one: last is close, then low, then
			// high. For paintNum 5 (volume-open subtype) j=4 close, 3 low, 2 high, 1 open, 0
			// volume. For paintNum 4, j=0 is volume only under VOLUME_HIGH_LOW_CLOSE, otherwise
			// open. Null cells and series beyond the fifth from the end leave the value at 0.
			for (j = paintNum - 1; j >= 0; j--) {
				Number value = data.getValueAt(j, i);
				if (value != null) {
					if (j == paintNum - 1) {
						//如果说是最后一个序列肯定是Close值
						closevalue = value.doubleValue();
					} else if (j == paintNum - 2) {
						//如果说是倒数第二个序列肯定是Low,
						lowvalue = value.doubleValue();
					} else if (j == paintNum - 3) {
						//如果说是倒数第三个序列肯定是High值
						highvalue = value.doubleValue();
					} else if (j == paintNum - 4) {
						if (subType == VOLUME_HIGH_LOW_CLOSE) {
							//如果subType为VOLUME_HIGH_LOW_CLOSE,那么倒数第四个序列肯定是volume值
							volume = value.doubleValue();
						} else {
							openvalue = value.doubleValue();
						}
					} else if (j == paintNum - 5) {
						//如果subType为VOLUME_OPEN_HIGH_LOW_CLOSE, 倒数第五个序列肯定是volume
						volume = value.doubleValue();
					}
				}
			}

			// All five values are passed even when the subtype lacks open or volume; those stay 0.
			datapoint.initValues(volume, openvalue, highvalue, lowvalue, closevalue);

			if (i < data.getCategoryLabelCount()) {
				datapoint.setCategoryName(Utils.objectToString(data.getCategoryLabel(i)));
			}

			// Every point gets the same localized series name, since all points share one series.
			datapoint.setSeriesName(Inter.getLocText("ChartF-Series_Name"));
			ds.addDataPoint(datapoint);

			//绘制数据标签
			createDataLabel(datapoint);
		}
	}

	/**
	 * 安装坐标轴glyph
	 * @param plotGlyph Stock图表
	 * @param data 图表数据
	 */
	public void installAxisGlyph(StockPlotGlyph plotGlyph, ChartData data) {

		//x轴
		AxisGlyph xAxisRef = getxAxis().createAxisGlyph(data);
		plotGlyph.setxAxisGlyph(xAxisRef);
		xAxisRef.setAxisType("xAxis");

		//y轴
		AxisGlyph yAxisRef = getyAxis().createAxisGlyph(data);
		// The minimum comes from the generic left-axis data scan, which for volume subtypes also
		// covers the volume column. The maximum comes from getMaxPriceValue, which excludes
		// volume.
		yAxisRef.initMinMaxValue(getMinValueFromData(data, yAxisRef.isLog(), "LEFT"), getMaxPriceValue(data));
		//初始化y轴坐标的最大值跟最小值
		yAxisRef.setAxisType("yAxis");
		plotGlyph.setyAxisGlyph(yAxisRef);

		// The second axis glyph is created only for the two volume subtypes; otherwise the glyph
		// gets no second axis even though the int constructor created one.
		if (subType == VOLUME_HIGH_LOW_CLOSE || subType == VOLUME_OPEN_HIGH_LOW_CLOSE) {
			//第二y轴
			AxisGlyph secondAxisRef = getSecondAxis().createAxisGlyph(data);
			// Uses the same left-data minimum as the price axis, paired with four times the
			// largest volume as the maximum.
			secondAxisRef.initMinMaxValue(getMinValueFromData(data, secondAxisRef.isLog(), "LEFT"), getMaxVolumeValue(data));
			//初始化y轴坐标的最大值跟最小值
			secondAxisRef.setAxisType("secondAxis");
			plotGlyph.setSecondAxisGlyph(secondAxisRef);
		}

		// Called after both y axes are set on the glyph, with the x axis glyph as argument.
		plotGlyph.axisExtends(xAxisRef);
	}

	/**
	 * stock图表不支持数据序列条件属性
	 * @return 是否支持
	 */
	public boolean isSurpportDataSeriesCondition() {
		return false;
	}

	/**
	 * 建构错误信息
	 * @param plotGlyph 图表glyph
	 * @param data 图表数据
	 */
	private void createErrTextGlyph(StockPlotGlyph plotGlyph, ChartData data) {
		int size = data.getSeriesCount();

		// Expected series counts are 3 for high-low-close, 4 for open-high-low-close or
		// volume-high-low-close, and 5 for volume-open-high-low-close. Any other pairing,
		// including an unknown subtype, gets an error text glyph.
		if ((size == 3 && getSubType() == HIGH_LOW_CLOSE) ||
			(size == 4 && (getSubType() == OPEN_HIGH_LOW_CLOSE || getSubType() == VOLUME_HIGH_LOW_CLOSE)) ||
			(size == 5 && (getSubType() == VOLUME_OPEN_HIGH_LOW_CLOSE))) {
			return;
		}

		plotGlyph.setErrTextGlyph(new TextGlyph(getDataErrorText(getSubType()), new TextAttr()));
	}

	/**
	 * 返回提示文字
	 * @param subType 子类型
	 * @return 提示文字
	 */
	private String getDataErrorText(int subType) {
		// The message is a localized prefix followed by the expected series order joined with
		// hyphens, for example volume, open, then the high-low-close text. An unknown subtype gets
		// the prefix alone.
		StringBuffer sb = new StringBuffer(com.fr.base.Inter.getLocText("Chart_Stock_Error_Data_Order"));

		if (subType == HIGH_LOW_CLOSE) {
			sb.append(Inter.getLocText("ChartF-High-Low-Close"));
		} else if (subType == OPEN_HIGH_LOW_CLOSE) {
			sb.append(Inter.getLocText("ChartF-Stock-Open")).append("-").append(Inter.getLocText("ChartF-High-Low-Close"));
		} else if (subType == VOLUME_HIGH_LOW_CLOSE) {
			sb.append(Inter.getLocText("ChartF-Stock-Volume")).append("-").append(Inter.getLocText("ChartF-High-Low-Close"));
		} else if (subType == VOLUME_OPEN_HIGH_LOW_CLOSE) {
			sb.append(Inter.getLocText("ChartF-Stock-Volume")).append("-").append(Inter.getLocText("ChartF-Stock-Open")).append("-").append(Inter.getLocText("ChartF-High-Low-Close"));
		}

		return sb.toString();
	}

	/**
	 * The 32 sample category labels. Each sample value array below must have the same number of
	 * entries, one per category.
	 */
	private static final String[] cate = new String[] {"2010-08-23", "2010-08-24", "2010-08-25",
		"2010-08-26", "2010-08-27", "2010-08-28", "2010-08-29", "2010-08-30", "2010-08-31", "2010-09-01",
		"2010-09-02", "2010-09-03", "2010-09-04", "2010-09-05", "2010-09-06", "2010-09-07",
		"2010-09-08", "2010-09-09", "2010-09-10", "2010-09-11", "2010-09-12", "2010-09-13",
		"2010-09-14", "2010-09-15", "2010-09-16", "2010-09-17", "2010-09-18", "2010-09-19", "2010-09-20",
		"2010-09-21", "2010-09-22", "2010-09-23"};
	//Stock 图表的图表数据
	private static final Object[] openValue = new Object[] {"10", "18", "24", "28", "30", "31", "31", "50", "28", "26", "30",
		"25", "30", "50", "60", "77", "80", "82", "82", "80", "77", "78", "79", "60", "50",
		"40", "80", "40", "30", "20", "10", "30"};

	private static final Object[] highValue = new Object[] {"20", "28", "34", "38", "40", "41", "41", "70", "48", "66",
		"50", "45", "50", "70", "80", "97", "100", "92", "92", "110", "97", "88", "99",
		"70", "60", "50", "84", "47", "39", "25", "20", "39"};

	private static final Object[] lowValue = new Object[] {"8", "18", "24", "24", "25", "21", "11", "20", "18", "16",
		"10", "15", "10", "30", "50", "67", "70", "72", "62", "60", "57", "58", "69",
		"50", "45", "30", "70", "30", "20", "10", "3", "20"};

	private static final Object[] closeValue = new Object[] {"18", "20", "28", "30", "31", "31", "20", "28", "26", "30", "25",
		"30", "50", "60", "77", "80", "82", "82", "80", "77", "78", "79", "75", "50", "55",
		"50", "70", "35", "33", "13", "15", "34"};

	/**
	 * Values are strings, not numbers; they reach the chart through ReportChartData like any other
	 * cell content.
	 */
	private static final Object[] volumeValue = new Object[] {"18", "14", "28", "30", "31", "31", "20", "28", "26", "30", "25",
		"30", "50", "60", "77", "80", "82", "82", "80", "77", "78", "79", "60", "50", "55",
		"50", "70", "35", "33", "13", "15", "34"};

	/**
	 * Series names are localized once, when the class loads, because these are static final
	 * arrays.
	 */
	private static final String[] highLowSeries = new String[] {
		Inter.getLocText("ChartF-Stock-High"),
		Inter.getLocText("ChartF-Stock-Low"),
		Inter.getLocText("ChartF-Stock-Close")};

	/**
	 * Every sample series order below puts volume first and close last, which is the positional
	 * order addSeriesByIndex and getMaxVolumeValue expect.
	 */
	private static final Object[][] highLowValue = new Object[][] {highValue, lowValue, closeValue};

	public static final ReportChartData highLowChartData = new ReportChartData(cate, highLowSeries, highLowValue);

	private static final String[] openHighLowSeries = new String[] {
		Inter.getLocText("ChartF-Stock-Open"),
		Inter.getLocText("ChartF-Stock-High"),
		Inter.getLocText("ChartF-Stock-Low"),
		Inter.getLocText("ChartF-Stock-Close")};

	private static final Object[][] openHighLowValue = new Object[][] {openValue, highValue, lowValue, closeValue};

	public static final ReportChartData openHighLowChartData = new ReportChartData(cate, openHighLowSeries, openHighLowValue);

	private static final String[] volumeHighLowSeries = new String[] {
		Inter.getLocText("ChartF-Stock-Volume"),
		Inter.getLocText("ChartF-Stock-High"),
		Inter.getLocText("ChartF-Stock-Low"),
		Inter.getLocText("ChartF-Stock-Close")};

	private static final Object[][] volumeHighLowValue = new Object[][] {volumeValue, highValue, lowValue, closeValue};

	/**
	 * Same sample data with volume in front of high, low and close, giving the four series
	 * volume-high-low-close expects.
	 */
	private static final ReportChartData volumeHighLowChartData = new ReportChartData(cate, volumeHighLowSeries, volumeHighLowValue);

	private static final String[] volumeOpenSeries = new String[] {
		Inter.getLocText("ChartF-Stock-Volume"),
		Inter.getLocText("ChartF-Stock-Open"),
		Inter.getLocText("ChartF-Stock-High"),
		Inter.getLocText("ChartF-Stock-Low"),
		Inter.getLocText("ChartF-Stock-Close")};

	private static final Object[][] volumeOpenValue = new Object[][] {volumeValue, openValue, highValue,
		lowValue, closeValue};

	/**
	 * Five series in the full order; it passes the size-5 check in createErrTextGlyph.
	 */
	public static final ReportChartData volumeOpenChartData = new ReportChartData(cate, volumeOpenSeries, volumeOpenValue);

	/**
	 * 返回默认的表格数据
	 * @return 表格数据
	 */
	@Override
	public ChartData defaultChartData() {
		// Returns the shared static sample set for the current subtype; the default branch also
		// serves high-low-close and any unrecognized subtype value.
		switch (getSubType()) {
			case StockPlot.VOLUME_HIGH_LOW_CLOSE:
				return volumeHighLowChartData;
			case StockPlot.VOLUME_OPEN_HIGH_LOW_CLOSE:
				return volumeOpenChartData;
			case StockPlot.OPEN_HIGH_LOW_CLOSE:
				return openHighLowChartData;
			default:
				return highLowChartData;
		}
	}

	public void readXML(XMLableReader reader) {
		// The superclass handles its own tags first. The checks below then act only on child nodes
		// and on tag names this class knows.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String attr = null;

			// Each attribute is optional; a missing one keeps the current field value. Present
			// values are parsed with Integer.parseInt, which throws NumberFormatException on
			// non-numeric text.
			if (tagName.equals("StockAttr")) {
				if ((attr = reader.getAttrAsString("stockType", null)) != null) {
					subType = Integer.parseInt(attr);
				}
				if ((attr = reader.getAttrAsString("highLowLineStyle", null)) != null) {
					highLowLineStyle = Integer.parseInt(attr);
				}
				if ((attr = reader.getAttrAsString("highLowLineColor", null)) != null) {
					// The true flag keeps the alpha byte, matching writeXML, which stores
					// Color.getRGB as a packed ARGB int.
					highLowLineColor = new Color(Integer.parseInt(attr), true);
				}
				if ((attr = reader.getAttrAsString("upColor", null)) != null) {
					upBarBackground = new Color(Integer.parseInt(attr), true);
				}
				if ((attr = reader.getAttrAsString("upLineColor", null)) != null) {
					upBarBorderLineBackground = new Color(Integer.parseInt(attr), true);
				}
				if ((attr = reader.getAttrAsString("downColor", null)) != null) {
					downBarBackground = new Color(Integer.parseInt(attr), true);
				}
				if ((attr = reader.getAttrAsString("downLineColor", null)) != null) {
					downBarBorderLineBackground = new Color(Integer.parseInt(attr), true);
				}
			} else if ("CategoryAxis".equals(tagName)) {
				// Reads a nested CategoryAxis element as the x axis; other child tags inside are
				// ignored.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("CategoryAxis")) {
							setxAxis((com.fr.chart.axis.CategoryAxis) reader.readXMLObject(new com.fr.chart.axis.CategoryAxis()));
						}
					}
				});
			} else if ("PriceAxis".equals(tagName)) {
				// A PriceAxis element wraps a ValueAxis element that becomes the y axis.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("ValueAxis")) {
							setyAxis((com.fr.chart.axis.ValueAxis) reader.readXMLObject(new com.fr.chart.axis.ValueAxis()));
						}
					}
				});
			} else if ("VolumeAxis".equals(tagName)) {
				// A VolumeAxis element wraps a ValueAxis element that becomes the second axis.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("ValueAxis")) {
							setSecondAxis((com.fr.chart.axis.ValueAxis) reader.readXMLObject(new com.fr.chart.axis.ValueAxis()));
						}
					}
				});
			} else if ("Type".equals(tagName)) {
				// Another source of the subtype besides stockType; whichever tag is read later
				// wins.
				if ((attr = reader.getAttrAsString("value", null)) != null) {
					subType = Integer.parseInt(attr);
				}
			} else if ("BG".equals(tagName)) {
				//color.
				if ((attr = reader.getAttrAsString("color", null)) != null) {
					// A BG color becomes the vertical interval background color, keeping alpha as
					// above.
					this.setVerticalIntervalBackgroundColor(new Color(Integer.parseInt(attr), true));
				}
			}
		}
	}

	/**
	 * 返回日期坐标轴
	 * @return 坐标轴
	 */
	public CategoryAxis getDateAxis() {
		return null;
	}

	/**
	 * Radar专属
	 */
	/**
	 * 返回雷达坐标轴
	 * @return 坐标轴
	 */
	public RadarAxis getRadarAxis() {
		return null;
	}

	/**
	 * 返回第二坐标轴
	 * @return 坐标轴
	 */
	public ValueAxis getSecondValueAxis() {
		if (subType == VOLUME_HIGH_LOW_CLOSE) {
		} else if (subType == VOLUME_OPEN_HIGH_LOW_CLOSE) {
		}
		return null;
	}

	/**
	 * 是否有坐标轴
	 * @return 是则返回true, 否则返回false
	 */
	public boolean isHaveAxis() {
		return true;
	}

	public boolean isSurpportDataSheet() {
		return true;//控制图表支持数据表格设置
	}

	/**
	 * Write xml.
	 * @param writer xml print writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Wraps the superclass output and the StockAttr element inside one Plot element. The two
		// end() calls at the bottom close StockAttr and then Plot, in that order.
		writer.startTAG("Plot");

		super.writeXML(writer);

		writer.startTAG("StockAttr");

		writer.attr("stockType", subType);
		writer.attr("highLowLineStyle", highLowLineStyle);
		// Null colors are skipped rather than written, so on reading they keep their constructor
		// defaults instead of becoming null.
		if (highLowLineColor != null)
			writer.attr("highLowLineColor", highLowLineColor.getRGB());

		if (upBarBackground != null) {
			writer.attr("upColor", upBarBackground.getRGB());
		}
		if (upBarBorderLineBackground != null) {
			writer.attr("upLineColor", upBarBorderLineBackground.getRGB());
		}
		if (downBarBackground != null) {
			writer.attr("downColor", downBarBackground.getRGB());
		}
		if (downBarBorderLineBackground != null) {
			writer.attr("downLineColor", downBarBorderLineBackground.getRGB());
		}

		writer.end();

		writer.end();
	}

	public boolean equals(Object obj) {
		boolean isEquals = true;
		if (!(obj instanceof StockPlot)) {
			return false;
		}

		StockPlot plot = (StockPlot) obj;

		// The superclass comparison runs first; each stock field after it must also match, and the
		// first difference returns false.
		if (!super.equals(plot)) {
			return false;
		}
		if (plot.getSubType() != this.getSubType()) {
			return false;
		}
		if (!ComparatorUtils.equals(plot.getHighLowLineColor(), this.getHighLowLineColor())) {
			return false;
		}
		if (plot.getHighLowLineStyle() != this.getHighLowLineStyle()) {
			return false;
		}
		if (!ComparatorUtils.equals(plot.getUpBarBackground(), this.getUpBarBackground())) {
			return false;
		} else if (!ComparatorUtils.equals(plot.getUpBarBorderLineBackground(), this.getUpBarBorderLineBackground())) {
			return false;
		} else if (plot.getUpBarBorderLineStyle() != this.getUpBarBorderLineStyle()) {
			return false;
		} else if (plot.getDownBarBorderLineStyle() != this.getDownBarBorderLineStyle()) {
			return false;
		} else if (!ComparatorUtils.equals(plot.getDownBarBackground(), this.getDownBarBackground())) {
			return false;
		} else if (!ComparatorUtils.equals(plot.getDownBarBorderLineBackground(), this.getDownBarBorderLineBackground())) {
			return false;
		}
		return isEquals;
	}

	public Object clone() throws CloneNotSupportedException {
		StockPlot plot = null;

		// A shallow copy is enough here: the stock fields are ints and java.awt.Color objects,
		// which are immutable, so copies may share them.
		plot = (StockPlot) super.clone();

		return plot;
	}

	/**
	 * 全部的公式计算
	 * @param calculator 计算器
	 */
	public void dealFormula(Calculator calculator) {

	}

	public void modFormulaString(MOD_COLUMN_ROW action) {
	}
}
