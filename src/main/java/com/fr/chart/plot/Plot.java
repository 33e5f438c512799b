/*
 * Holds the settings shared by every chart plot and turns chart data into a drawable plot glyph.
 * These settings are per-series condition styles, hotspot links and tooltip, interaction flags,
 * shadow, outer light, legend and data sheet. A subclass builds its glyph in createPlotGlyph;
 * install4PlotGlyph then loads series and points from ChartData, builds their data labels and
 * copies these settings onto the glyph. Legend and data sheet glyphs are built afterwards from the
 * glyph's series, so the plot glyph must be filled first. The class also scans ChartData for axis
 * value and date ranges, resolving each series' axis through the condition collection, and
 * supports XML reading and writing, deep cloning and field-by-field equality.
 */
package com.fr.chart.plot;

import com.fr.base.FRFont;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartHyperlink;
import com.fr.chart.DataLabelInfo;
import com.fr.chart.GeneralInfo;
import com.fr.chart.LineStyleInfo;
import com.fr.chart.axis.Axis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.AttrAxisPosition;
import com.fr.chart.condition.AttrBackground;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.condition.AttrFillStyle;
import com.fr.chart.condition.AttrLineStyle;
import com.fr.chart.condition.AttrMarkerType;
import com.fr.chart.condition.AttrTrendLine;
import com.fr.chart.condition.ConditionAttr;
import com.fr.chart.condition.ConditionCollection;
import com.fr.chart.condition.ConditionTrendLine;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.DataSheet;
import com.fr.chart.core.OuterLight;
import com.fr.chart.core.Shadow;
import com.fr.chart.core.glyph.DataSheetGlyph;
import com.fr.chart.core.glyph.LegendGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.legend.Legend;
import com.fr.chart.legend.LegendItem;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.MarkerFactory;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;
import com.fr.web.JavaScript;
import com.fr.web.NameJavaScriptGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the glyph, the axes and the default design-time data; this base class keeps
 * the shared settings and the series-building and range logic they reuse.
 */
public abstract class Plot extends GeneralInfo{

	/**
	 * Fixed serial id, so serialized plots stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 6362269816037714449L;

	public static final String XML_TAG = "Plot";

	
	// 条件样式集合
	private ConditionCollection conditionCollection = new ConditionCollection();	

	/**
	 * May be null; getChartHyperlink, modFormulaString, writeXML and clone all check for null
	 * before using it.
	 */
	private NameJavaScriptGroup hotHyperLink;	//热点超链接
	
	// hotTooltip 提示信息
	private String hotTooltip = "${VALUE}";
	// hotTooltip style
	private AttrContents hotTooltipStyle = new AttrContents();

	//交互各属性
	private boolean interactiveBorder = true;
	/**
	 * Stored, written to XML and compared in equals, with the same defaults that readXML falls
	 * back to when an attribute is missing.
	 */
	private boolean interactiveHighlight = false;
	private boolean interactiveOuterlight = true;
	/**
	 * Zero by default; it is only stored, serialized and handed to the plot glyph, and this class
	 * sets no range on it.
	 */
	private int autoRefreshPerSecond = 0;
	
	//数据都以系列为单位分布
	private boolean paintInSeries = false;
	
	// 值为空检测.
	private boolean isNullValueBreak = true;
	
	/**
	 * Handed to the plot glyph unchanged; readXML defaults it to true when the attribute is
	 * absent.
	 */
	private boolean isHighChart = true;

	/**
	 * Both effect objects can be replaced with null through their setters; writeXML and clone skip
	 * them when null.
	 */
	private Shadow shadow = new Shadow();
	private OuterLight outerLight = new OuterLight();


	/**
	 * 图例
	 */
	protected Legend legend = null;

	/**
	 * 数据表格
	 */
	private DataSheet dataSheet = new DataSheet();

	/**
	 * The three keys accepted by getAxis and setAxis; any other key yields null or is ignored.
	 */
	public static final String xAxis = "xAxis";
	public static final String yAxis = "yAxis";
	public static final String secondAxis = "secondAxis";     //双轴图

	/**
	 * A fresh plot always starts with a legend, so a legend glyph is built unless
	 * resetNullLegendAttr or setLegend(null) removes it.
	 */
	public Plot(){
		super();

		legend = new Legend();		
	}

	/**
	 * 设置图例样式
	 * @param legend， 需要设置的图例样式
	 */
	public void setLegend(Legend legend){
		this.legend = legend;	
	}

	/**
	 * 返回图例样式
	 * @return 目前图表的默认图例样式
	 */
	public Legend getLegend(){
		return this.legend;
	}

	/**
	 * 设置数据表格
	 * @param dataSheet， 想要设置的图表的数据表格
	 */
	public void setDataSheet(DataSheet dataSheet)
	{
		this.dataSheet = dataSheet;
	}

	/**
	 * 返回数据表格
	 * @return dataSheet， 需要取出的图表的数据表格
	 */
	public DataSheet getDataSheet()
	{
		return this.dataSheet;
	}

	/**
	 * 设置热点超链接
	 * @param _iHotHyperLink, 热点超链接组
	 */
	public void setHotHyperLink(NameJavaScriptGroup _iHotHyperLink){
		hotHyperLink = _iHotHyperLink;
	}

	/**
	 * 返回热点超链接
	 * @return 热点超链接组
	 */
	public NameJavaScriptGroup getHotHyperLink(){
		return this.hotHyperLink;
	}
	
	/**
	 * Returns a new list holding only those scripts of the hyperlink group that are ChartHyperlink
	 * instances, in group order; with no group the list is empty, never null.
	 */
	public List getChartHyperlink(){
		List list = new ArrayList();
		if(hotHyperLink != null){
			int size = hotHyperLink.size();
			for(int i = 0; i < size; i++){
				JavaScript javaScript = hotHyperLink.getNameHyperlink(i).getJavaScript();
				if(javaScript instanceof ChartHyperlink){
					list.add(javaScript);
				}
			}
		}
		return list;
	}

    
	/**
	 * 设置图表的热点提示信息
	 * @param hotTooltip， 热点提示信息
	 */
	public void setHotTooltip(String hotTooltip){
		this.hotTooltip = hotTooltip;
	}

	/**
	 * 返回图表的热点提示信息
	 * @return label, 图表的热点提示信息
	 */
	public String getHotTooltip(){
		return this.hotTooltip;
	}
	/**
	 * 设置图表的热点提示信息样式;
	 */
	public void setHotTooltipStyle(AttrContents hotTooltipStyle){
		this.hotTooltipStyle = hotTooltipStyle;
	}

	/**
	 * 返回图表的热点提示信息样式
	 * @return 图表的热点提示信息样式
	 */
	public AttrContents getHotTooltipStyle(){
		return this.hotTooltipStyle;
	}

    /**
     * 设置空值是否中断
     * @param isBreak： 空值是否中断
     */
    public void setNullValueBreak(boolean isBreak)
    {
        this.isNullValueBreak = isBreak;
    }

    /**
     * 判断是否为空值中断
     * @return 空值是否中断
     */
    public boolean isNullValueBreak(){
        return this.isNullValueBreak;
    }

	/**设置样式集合， 例如： 样式集合A， 满足<=90 为deepblue，70-80 为blue， 77-85 在2系列为red
	 * @param cc， 想要设置的样式集合(ConditionCollection)
	 */
	public void setConditionCollection(ConditionCollection cc){
		conditionCollection = cc;
	}

	/**
	 * 返回图表的样式集合
	 * @return conditionCollection， 样式集合(ConditionCollection)
	 */
	public ConditionCollection getConditionCollection(){
		return this.conditionCollection;
	}

	public abstract PlotGlyph createPlotGlyph(ChartData data);
	
	/* PlotGlyph中，系列个数、序列画图、热点区域等公共配置项的安装 */
	public void install4PlotGlyph(PlotGlyph plotGlyph, ChartData data){
		//设置所有的系列
		addSeries2PlotGlyph(plotGlyph, data);
		
		plotGlyph.setInfo(this);
		// The glyph receives this plot's own condition collection, so the fill style read on the
		// next steps is this plot's default attribute.
		plotGlyph.setConditionCollection(this.getConditionCollection());
		plotGlyph.setHotHyperLink(hotHyperLink);
		plotGlyph.setHotTooltip(hotTooltip);
		plotGlyph.setHotTooltipStyle(hotTooltipStyle);
		plotGlyph.setIsNullValueBreak(isNullValueBreak);
		plotGlyph.setHighChart(isHighChart);
		plotGlyph.setShadow(shadow);
		plotGlyph.setOuterLight(outerLight);
		plotGlyph.setInteractiveBorder(interactiveBorder);
		plotGlyph.setInteractiveHighlight(interactiveHighlight);
		plotGlyph.setInteractiveOuterlight(interactiveOuterlight);
		plotGlyph.setPaintInSeries(paintInSeries);
		plotGlyph.setAutoRefreshPerSecond(autoRefreshPerSecond);
		// Picks the size of the fill-color array: with paintInSeries each category gets its own
		// color, otherwise each series does, e.g. 3 series over 5 categories gives 5 colors in
		// series mode and 3 otherwise.
		AttrFillStyle attrFillStyle = (AttrFillStyle) plotGlyph.getConditionCollection().getDefaultAttr().isContains(AttrFillStyle.class);
		if(isPaintInSeries() == true){
			ChartUtils.createFillColorArray(attrFillStyle, plotGlyph.getCategoryCount());
		}else{
			ChartUtils.createFillColorArray(attrFillStyle, plotGlyph.getSeriesSize());
		}
	}
	
	/**
	 * Returns null when the legend has been removed; otherwise the legend builds the glyph from
	 * the same items that the data sheet uses.
	 */
	public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph){
		LegendGlyph legendGlyph = null;
		// 是否存在图例
		if (legend != null) {
			legendGlyph = legend.createLegendGlyph(createLegendItems(plotGlyph), paintInSeries);
		}
		return legendGlyph;
	}
	
	/**
	 * No data sheet is drawn when there is no sheet or when the plot paints by series.
	 */
	public DataSheetGlyph createDataSheetGlyph(PlotGlyph plotGlyph){
		if(dataSheet == null || isPaintInSeries()){
			return null;
		}
		return dataSheet.createDataSheetGlyph(plotGlyph, createLegendItems(plotGlyph));
	}
    
    /**
     * A null glyph gives an empty array instead of failing.
     */
    public LegendItem[] createLegendItems(PlotGlyph plotGlyph){
    	if(plotGlyph == null){
    		return new LegendItem[0];
    	}
    	return createLegendItems(plotGlyph, plotGlyph.getSeriesSize());
    }
	
	/*
	 * 创建legend的条目数组，条目数组来源于PlotGlyph中的系列数组
	 */
	public LegendItem[] createLegendItems(PlotGlyph plotGlyph, int seriesSize){
		// The array holds one slot per series followed by one per trend line, e.g. 3 series with
		// series 1 having 2 trend lines gives 5 slots: 0–2 for series and 3–4 for trend lines.
		LegendItem[] legendItems = new LegendItem[seriesSize + getTrendLineNumber(plotGlyph)];
		for (int i = 0, j = 0; i < plotGlyph.getSeriesSize(); j++, i++) {
			legendItems[j] = new LegendItem(plotGlyph.getSeries(i).getSeriesName());
			legendItems[j].setLineMarkerIcon(getLineMarkerIcon(plotGlyph.getSeries(i)));
			// The legend text color follows the series' content font only when AttrContents, its
			// text attribute and its font are all present; otherwise the item keeps its default
			// color.
			AttrContents attrContents = 
				(AttrContents)conditionCollection.getConditionAttr(AttrContents.class, plotGlyph.getSeries(i));
			if(attrContents != null && attrContents.getTextAttr() != null &&
					attrContents.getTextAttr().getFRFont() != null) {
				FRFont frFont = attrContents.getTextAttr().getFRFont();
				legendItems[j].setFontColor(frFont.getForeground());
			}
		}
		// Runs after the series loop because it writes the trend-line items into the slots that
		// follow the series.
		addTrendLine2LegendItem(plotGlyph, legendItems);
		return legendItems;
	}
	
	protected int getTrendLineNumber(PlotGlyph plotGlyph) {
		return getTrendLineNumber(plotGlyph, 1);
	}
	
	/**
	 * Checks series 0, increase, 2·increase, and so on, adding the length of each one's trend-line
	 * list; e.g. increase 2 over 5 series checks series 0, 2 and 4.
	 */
	protected int getTrendLineNumber(PlotGlyph plotGlyph, int increase) {
		int tn = 0;
		for(int i = 0; i < plotGlyph.getSeriesSize(); i+=increase) {
			AttrTrendLine attrTrendLine = 
					(AttrTrendLine) conditionCollection.getConditionAttr(AttrTrendLine.class, plotGlyph.getSeries(i));
			if(attrTrendLine != null && attrTrendLine.getTrendLineList() != null) {
				for(int j = 0; j < attrTrendLine.getTrendLineList().size(); j++) {
					tn++;
				}
			}
		}
		
		return tn;
	}
	
	/* 对有趋势线的系列增加相应的趋势线LegendItem */
	protected void addTrendLine2LegendItem(PlotGlyph plotGlyph, LegendItem[] legendItem) {
		// j starts at the series count so trend-line items go after the series items, in series
		// order and then list order, matching the count from getTrendLineNumber with step 1.
		for(int i = 0, j = plotGlyph.getSeriesSize(); i < plotGlyph.getSeriesSize(); i++) {
			AttrTrendLine attrTrendLine = 
				(AttrTrendLine) conditionCollection.getConditionAttr(AttrTrendLine.class, plotGlyph.getSeries(i));
			if(attrTrendLine != null && attrTrendLine.getTrendLineList() != null) {
				for(int m = 0; m < attrTrendLine.getTrendLineList().size(); m++) {
					ConditionTrendLine conditionTrendLine = (ConditionTrendLine)attrTrendLine.getTrendLineList().get(m);
					legendItem[j] = new LegendItem(conditionTrendLine.getLine().getTrendLineName());
					LineStyleInfo lineStyleInfo = conditionTrendLine.getLine().getLineStyleInfo();
					// The icon uses the trend line's own color as a plain color background and has
					// no marker.
					legendItem[j].setLineMarkerIcon(new LineMarkerIcon(ColorBackground.getInstance(lineStyleInfo.getAttrLineColor().getSeriesColor()), 
							1, null));
					j++;
				}
			}
		}
	}
	
	public void setHighChart(boolean isHighChart) {
		this.isHighChart = isHighChart;
	}

	public boolean isHighChart() {
		return this.isHighChart;
	}

	/**
	 * Only the condition collection evaluates formulas here; hyperlinks are left alone.
	 */
	public void dealFormula(Calculator calculator){
		if(conditionCollection != null)
		{
			conditionCollection.dealFormula(calculator);
		}
	}

	/**
	 * Keeps formula references in conditions and hyperlinks in step when report columns or rows
	 * are inserted or removed.
	 */
	public void modFormulaString(MOD_COLUMN_ROW modFlag){
		if(conditionCollection != null)
		{
			conditionCollection.modFormulaString(modFlag);
		}
		if(hotHyperLink != null)
		{
			hotHyperLink.modFormulaString(modFlag);
		}
	}
	
	/**
	 * Fills the legend icon the same way the series is filled, with the background and
	 * transparency its conditions give for obj.
	 */
	protected void dealCondition(LineMarkerIcon legendIcon, Object obj){
		legendIcon.setBackground(((AttrBackground)getConditionCollection().getConditionAttr(AttrBackground.class, obj)).getSeriesBackground());
		legendIcon.setAlpha(((AttrAlpha)getConditionCollection().getConditionAttr(AttrAlpha.class, obj)).getAlpha());
	}
	
	/**
	 * Same as dealCondition but takes a plain color from AttrColor instead of a full background.
	 */
	protected void dealColorCondition(LineMarkerIcon legendIcon ,Object obj){
		legendIcon.setBackground(ColorBackground.getInstance(((AttrColor)getConditionCollection().getConditionAttr(AttrColor.class, obj)).getSeriesColor()));
		legendIcon.setAlpha(((AttrAlpha)getConditionCollection().getConditionAttr(AttrAlpha.class, obj)).getAlpha());
	}
	
	/**
	 * Builds a line-chart legend icon: series color, line style and a marker of the series' marker
	 * type, drawn at 60% of its normal size so it fits the legend.
	 */
	private void dealMarkerStyle(LineMarkerIcon legendIcon , DataSeries obj){
		AttrColor attrColor = (AttrColor)getConditionCollection().getConditionAttr(AttrColor.class, obj);
		legendIcon.setBackground(ColorBackground.getInstance(attrColor.getSeriesColor()));
		legendIcon.setLineStyle(((AttrLineStyle)getConditionCollection().getConditionAttr(AttrLineStyle.class, obj)).getLineStyle());
		Marker marker = MarkerFactory.createMarker(((AttrMarkerType)getConditionCollection().getConditionAttr(AttrMarkerType.class, obj)).getMarkerType());
		// Shrinks the marker to 0.6 of its size, e.g. a size of 10 becomes 6.
		marker.setSize(marker.getSize() * 0.6);	//standard size;
		marker.setBackground(ColorBackground.getInstance(attrColor.getSeriesColor()));
		legendIcon.setMarker(marker);
	}
	
	/**
	 * Default legend icon used by createLegendItems; subclasses can return a different icon for
	 * their chart type.
	 */
	protected LineMarkerIcon getLineMarkerIcon(DataSeries obj){
		LineMarkerIcon legendIcon = new LineMarkerIcon();
		dealCondition(legendIcon ,obj);//series condition
		return legendIcon;
	}
	
	/**
	 * Marker and line style are set first; dealLineCondition then sets the background and alpha,
	 * so an override of dealLineCondition has the last word on those two.
	 */
	protected LineMarkerIcon getLineMarkerIcon4Line(DataSeries obj){
		LineMarkerIcon legendIcon = new LineMarkerIcon();
		dealMarkerStyle(legendIcon ,obj);//series condition
		dealLineCondition(legendIcon ,obj);//series condition
		return legendIcon;
	}
	
	protected void dealLineCondition(LineMarkerIcon legendIcon , DataSeries obj){
		legendIcon.setBackground(ColorBackground.getInstance(((AttrColor)getConditionCollection().getConditionAttr(AttrColor.class, obj)).getSeriesColor()));
		legendIcon.setAlpha(((AttrAlpha)getConditionCollection().getConditionAttr(AttrAlpha.class, obj)).getAlpha());
	}
	
	/**
	 * Factory hooks, so subclasses can fill the glyph with their own point and series types
	 * without rewriting addSeriesByIndex.
	 */
	protected DataPoint createDataPoint(){
		return new DataPoint();
	}
	
	protected DataSeries createDataSeries(int seriesIndex){
		return new DataSeries(seriesIndex);
	}
	
	protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData){
		// Loads every series of the data, or none when chartData is null.
		addSeriesByIndex(0, chartData.getSeriesCount(), plotGlyph, chartData);
	}
	
	/**
	 * Loads series fromIndex up to but not including toIndex, capped at the data's series count,
	 * and renumbers them from 0; e.g. from 2 to 4 over 5 series loads data series 2 and 3 as glyph
	 * series 0 and 1.
	 */
	protected void addSeriesByIndex(int fromIndex, int toIndex, PlotGlyph plotGlyph, ChartData chartData){
		int iSize = chartData == null? 0 : chartData.getSeriesCount();
		for(int i = fromIndex; i < toIndex && i < iSize; i++){
			DataSeries dataSeries = createDataSeries(i - fromIndex);
			dataSeries.setSeriesName(Utils.objectToString(chartData.getSeriesLabel(i)));
			plotGlyph.addSeries(dataSeries);
			for(int j = 0; j < chartData.getCategoryLabelCount(); j++){
				DataPoint dataPoint = createDataPoint();
				dataPoint.setCategoryIndex(j);
				dataPoint.setSeriesIndex(i - fromIndex);
				// A missing value becomes 0 and is flagged null; the flag lets
				// createDataPointLabel skip it, and isNullValueBreak is handed separately to the
				// glyph.
				double value = 0;
				if( i < chartData.getSeriesCount() && j < chartData.getCategoryLabelCount()) {
					Number tempValue = chartData.getValueAt(i, j);
					if (tempValue != null) {
						value = tempValue.doubleValue();
					} else {
						dataPoint.setValueIsNull(true);
					}
					dataPoint.setValue(value);
				}				
				if(j < chartData.getCategoryLabelCount()){
					dataPoint.setCategoryName(Utils.objectToString(chartData.getCategoryLabel(j)));
				}
				if(i < chartData.getSeriesCount()){
					dataPoint.setSeriesName(Utils.objectToString(chartData.getSeriesLabel(i)));
				}
				dataSeries.addDataPoint(dataPoint);
			}			
		}
		// Labels are built for every series already on the glyph, not just those added in this
		// call, so they are built only once all points exist.
		createDataPointLabel(plotGlyph);
	}
	
	/**
	 * Points whose value is null get no data label.
	 */
	protected void createDataPointLabel(PlotGlyph plotGlyph){
		for(int i = 0, ilen = plotGlyph.getSeriesSize(); i < ilen; i++){
			DataSeries dataSeries = plotGlyph.getSeries(i);
			for(int j = 0; j < dataSeries.getDataPointCount(); j++){
				DataPoint dataPoint = dataSeries.getDataPoint(j);
				if (!dataPoint.isValueIsNull()) {
					createDataLabel(dataPoint);
				}
			}
		}
	}
	
	/**
	 * The label's settings come from the conditions that apply to this point.
	 */
	protected void createDataLabel(DataPoint dataPoint){
		DataLabelInfo dataLabelInfo = new DataLabelInfo();
		dataLabelInfo.dealCondition(getConditionCollection(), dataPoint);
		TextGlyph textGlyph = new TextGlyph();
		textGlyph.dealCondition(getConditionCollection(), dataPoint);
		String text = dataLabelInfo.createLabelText(dataPoint);
		// The text is set only when the label info gives a non-empty string; otherwise setText is
		// not called.
		if(text != null && text.length() > 0){
			textGlyph.setText(text);
		}
		// This runs after textGlyph.dealCondition, so the text attribute passed here is the last
		// one set on the glyph.
		textGlyph.setTextAttr(dataLabelInfo.getTextAttr());
		dataPoint.setDataLabel(textGlyph);
	}
	/**
	 * set shadow.
	 */
	public void setShadow(Shadow s){
		shadow = s;
	}
	/**
	 * get shadow. 
	 */
	public Shadow getShadow(){
		return this.shadow;
	}

	/**
	 * set outerLight
	 */
	public void setOuterLight(OuterLight ol){
		outerLight = ol;
	}
	/**
	 * get outerLight.
	 */
	public OuterLight getOuterLight(){
		return this.outerLight;
	}
	/**
	 * Plain interaction flags; install4PlotGlyph copies them to the glyph, and readXML, writeXML
	 * and equals cover all three.
	 */
	public void setInteractiveHighlight(boolean is){
		this.interactiveHighlight = is;
	}
	public boolean isInteractiveHighlight() {
		return interactiveHighlight;
	}
	public void setInteractiveBorder(boolean is) {
		this.interactiveBorder = is;
	}
	public boolean isInteractiveBorder() {
		return interactiveBorder;
	}
	public void setInteractiveOuterlight(boolean is){
		this.interactiveOuterlight = is;
	}

	public boolean isInteractiveOuterlight() {
		return interactiveOuterlight;
	}

	/**
	 * 只显示了日期轴.
	 * @return 
	 */
	public boolean isOnlyDatePane() {
		return false;
	}
	
	/**
	 * 得到各个系列某一分类下最大数据值.
	 * @param chartData 图表数据
	 * @param c 分类
	 * @param axisPosition 坐标轴位置
	 * @return 最大值
	 */
	public double getMaxValueFromCateData(ChartData chartData, int c, String axisPosition){
		double max = 0;

		for (int j = 0; j < chartData.getSeriesCount(); j++) {
			Number tempValue = chartData.getValueAt(j, c);
			if (tempValue != null) {
				if(j == 0){
					max = tempValue.doubleValue();
				}else{
					max = tempValue.doubleValue() > max ? tempValue.doubleValue() : max;
				}
			}

		}
		//最大值等于最小值时加10
		double tmpMin = getMinValueFromData(chartData, false, axisPosition);
		if(max == tmpMin){
			max += 10;
		}

		return max;
	}
	
	/**
	 * 得到各个系列某一分类下最小数据值.
	 * @param chartData 图表数据
	 * @param c 分类
	 * @return 最小值
	 */
	public double getMinValueFromaCateData(ChartData chartData, int c) {
		double min = 0;
		for (int j = 0; j < chartData.getSeriesCount(); j++) {
			Number tempValue = chartData.getValueAt(j, c);
			if (tempValue != null) {
				min = tempValue.doubleValue() < min ? tempValue.doubleValue() : min;
			}

		}
		return min;
	}
	

	public double getMaxValueFromData(ChartData chartData, String axisPosition) {
		return getMaxValueFromData(chartData, 0, chartData.getSeriesCount(), axisPosition);
	} 
	
	/**
	 * 是否要使用第2个Y轴
	 */
	public boolean isUseSecondAxis(){
		boolean isUseSecondAxis = false;
		AttrAxisPosition attrAxisPosition = (AttrAxisPosition) getConditionCollection().getDefaultAttr().isContains(AttrAxisPosition.class);
		if(attrAxisPosition != null){
			isUseSecondAxis = attrAxisPosition.getAxisPosition().equals("RIGHT");
		}
		List attrList = getConditionCollection().getAttrList();
		for(int i = 0; i < attrList.size() && !isUseSecondAxis; i++){
			attrAxisPosition = (AttrAxisPosition)((ConditionAttr)attrList.get(i)).isContains(AttrAxisPosition.class);
			if(attrAxisPosition != null && "RIGHT".equals(attrAxisPosition.getAxisPosition())){
				isUseSecondAxis = true;
				break;
			}
		}
		return isUseSecondAxis;
	}
	/*
	 * 得到数据中的最大值
	 */
	public double getMaxValueFromData(ChartData chartData, int fromSeries, int toSeries, String axisPosition) {
		double maxValue = 0;
		for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
			for (int j = fromSeries; j < chartData.getSeriesCount() && j < toSeries; j++) {
				Number tempValue = chartData.getValueAt(j, i);
				AttrAxisPosition attrAxisPosition = (AttrAxisPosition) getConditionCollection().getConditionAttr(AttrAxisPosition.class, new Integer(j));
				if(tempValue != null && attrAxisPosition.getAxisPosition().equals(axisPosition)){
					
					// The running maximum starts at 0, so the result is at least 0 before the
					// adjustment below.
					maxValue = tempValue.doubleValue() > maxValue ? tempValue.doubleValue() : maxValue;
				}
			}
		}

		//最大值等于最小值时加10
		double tmpMin = getMinValueFromData(chartData, false, axisPosition);
		if(maxValue == tmpMin){
			maxValue += 10;
		}

		return maxValue;
	}

	
	/*
	 * standardScope为true时，只考虑0～1之间的数.
	 */
	public double getMinValueFromData(ChartData chartData, boolean standardScope, String axisPosition) {
		return getMinValueFromData(chartData, standardScope, 0, chartData.getSeriesCount(), axisPosition);	
	}
	
	/**
	 * With standardScope only values strictly between 0 and 1 are kept, starting from
	 * Double.MAX_VALUE; otherwise the search starts at 0, so the result is never above 0.
	 */
	public double getMinValueFromData(ChartData chartData, boolean standardScope, int fromSeries, int toSeries, String axisPosition){
		double minValue = 0;
		if (standardScope) {
			minValue = Double.MAX_VALUE;
		}
		for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
			for (int j = fromSeries; j < chartData.getSeriesCount()
					&& j < toSeries; j++) {
				Number tempValue = chartData.getValueAt(j, i);
				AttrAxisPosition attrAxisPosition = (AttrAxisPosition) getConditionCollection().getConditionAttr(AttrAxisPosition.class, new Integer(j));
				if (tempValue != null && attrAxisPosition.getAxisPosition().equals(axisPosition)) {
					if (standardScope) {
						// E.g. values 0.2, 0.5 and 3 give 0.2; values 2 and 5 leave the start
						// value.
						minValue = (tempValue.doubleValue() < minValue
								&& tempValue.doubleValue() < 1d && tempValue
								.doubleValue() > 0d) ? tempValue.doubleValue()
								: minValue;
					} else {
						minValue = tempValue.doubleValue() < minValue ? tempValue.doubleValue() : minValue;
					}
				}
			}
		}
		// Reached only in standard scope when no value fell inside (0, 1); 1 is returned in that
		// case.
		if (minValue == Double.MAX_VALUE) {
			return 1d;
		}
		return minValue;
	}

	/**
	 * Converts each category label that parses as a date with ChartUtils.date2Int and pads the
	 * range by 1 on each side; labels that are null or not dates are skipped.
	 */
	public double[] getDateRange(ChartData chartData) {
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		int count = chartData.getCategoryLabelCount();
		for(int i=0; i<count; i++) {
			if (chartData.getCategoryLabel(i) == null) {
				continue;
			}
			Date d = DateUtils.object2Date(chartData.getCategoryLabel(i), true);
			if (d == null) {
				continue;
			}
			double value = ChartUtils.date2Int(d, 6);
			if (value < min) {
				min = value;
			}
			if (value > max) {
				max = value;
			}
		}
		// With no usable labels this yields {Double.MAX_VALUE, 1.0}: subtracting 1 from
		// Double.MAX_VALUE leaves it unchanged, and Double.MIN_VALUE is the smallest positive
		// double, so adding 1 gives 1.0.
		return new double[]{min - 1, max + 1};
	}

	/**
	 * Two plots match for the designer when they are of the same concrete class and both show or
	 * both hide the data sheet; this plot's data sheet must be non-null.
	 */
	public boolean match4GUI(Plot cp){
		if(cp == null){
			return false;
		}
		return ComparatorUtils.equals(getClass().getName(), cp.getClass().getName())
		&& (dataSheet.isVisible() == cp.dataSheet.isVisible());
	}
	/*
	 * 针对每次转型、boolean属性的变化，对切换的属性重新设置
	 */
	public void resetSwitchAttr(Plot cp){				

		getConditionCollection().clear();
		setPaintInSeries(false);
		if(cp == null){
			return;
		}
		// The legend instance of cp is taken over as it is, not cloned; a fresh legend replaces a
		// missing one, so the result always has a legend.
		if(cp.getLegend() != null) {
			setLegend(cp.getLegend());
		} else {
			setLegend(new Legend());
		}
	}
	
	/**
	 * 重置图例
	 */
	public void resetNullLegendAttr() {
		setLegend(null);
	}
	
	public abstract boolean isHaveAxis();

	/**
	 * Maps an axis key to the subclass's axis getter; unknown keys return null.
	 */
	public Axis getAxis(String axis){
		if(xAxis.equals(axis)){
			return getxAxis();
		}else if(yAxis.equals(axis)){
			return getyAxis();
		}else if(secondAxis.equals(axis)){
			return getSecondAxis();
		}
		return null;
	}

	/**
	 * Unknown keys are ignored; axis must be non-null because equals is called on it.
	 */
	public void setAxis(Axis newAxis, String axis){
		if(axis.equals(xAxis)){
			setxAxis(newAxis);
		}else if(axis.equals(yAxis)){
			setyAxis(newAxis);
		}else if(axis.equals(secondAxis)){
			setSecondAxis(newAxis);
		}
	}

	public abstract Axis getxAxis();
	public abstract void setxAxis(Axis axis);
	public abstract Axis getyAxis();
	public abstract void setyAxis(Axis axis);
	public abstract Axis getSecondAxis();
	public abstract void setSecondAxis(Axis _secondAxis);
	
	/**
	 * 图表的图表是否支持表格
	 * @return
	 */
	public boolean isSurpportDataSheet(){
		return false;
	}
	/**
	 * 图表的数据系列是否支持属性控制
	 * @return
	 */
	public boolean isSurpportDataSeriesAttr(){
		return true;
	}
	/**
	 * 图表的数据系列是否支持条件控制
	 * @return
	 */
	public boolean isSurpportDataSeriesCondition(){
		return true;
	}
	/**
	 * 图表是否支持3维显示
	 * @return
	 */
	public boolean isSurpport3D(){
		return false;
	}
	
	/**
	 * 设置数据系列按系列显示
	 */
	public void setPaintInSeries(boolean is){
		this.paintInSeries = is;
	}
	public boolean isPaintInSeries() {
		return paintInSeries;
	}
	
	/**
	 * 设置画图的时间间隔参数.
	 */
	public void setAutoRefreshPerSecond(int time){
		this.autoRefreshPerSecond = time;
	}
	public int getAutoRefreshPerSecond(){
		return this.autoRefreshPerSecond;
	}

	/**
	 * 用于图表设计界面显示的默认数据
	 * @return
	 */
	public abstract ChartData defaultChartData();

	/*
	 * 读取 XML
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			// Both tag names load the same condition collection, and three tag names load the
			// hyperlink group, so files using any of these names read the same way.
			if ("NewSeriesCollection".equals(tagName)) {
				conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
			} else if("ConditionCollection".equals(tagName)) {
				conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
			} else if ("Legend".equals(tagName)) {
				legend = (Legend) reader.readXMLObject(new Legend());
			} else if ("DataSheet".equals(tagName)) {
				dataSheet = (DataSheet) reader.readXMLObject(new DataSheet());
			} else if ("NameJavaScriptGroup".equals(tagName) 
					|| "NameHyperlinks".equals(tagName) 
					|| "HyperlinkMap".equals(tagName)) {
				hotHyperLink = (NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup());
			}else if (tagName.equals("Attr")) {
				// The tooltip is replaced only when the attribute is present; the boolean and int
				// fields below fall back to their field defaults when absent.
				String htt = null;
				if ((htt = reader.getAttrAsString("hotTooltip", null)) != null) {
					hotTooltip = htt;
				}
				isNullValueBreak = reader.getAttrAsBoolean("isNullValueBreak", true);
				isHighChart = reader.getAttrAsBoolean("isHighChart", true);

				interactiveBorder = reader.getAttrAsBoolean("interactiveBorder", true);
				interactiveHighlight = reader.getAttrAsBoolean("interactiveHighlight", false);
				interactiveOuterlight = reader.getAttrAsBoolean("interactiveOuterlight", true);
				autoRefreshPerSecond = reader.getAttrAsInt("autoRefreshPerSecond", 0);

				if(reader.getAttrAsString("isPaintInSeries",null)!=null){
					setPaintInSeries(reader.getAttrAsBoolean("isPaintInSeries", false));
				}

				// Both attribute names are accepted; when both are present, "paintInSeries" is
				// read last and wins.
				if(reader.getAttrAsString("paintInSeries",null)!=null){
					setPaintInSeries(reader.getAttrAsBoolean("paintInSeries", false));
				}

			}else if(tagName.equals("Shadow")){
				shadow = (Shadow) reader.readXMLObject(new Shadow());
			}else if(tagName.equals("OuterLight")){
				outerLight = (OuterLight) reader.readXMLObject(new OuterLight());
			} else if (tagName.equals("HotTooltipStyle")) {
				// The tooltip style sits inside a wrapper tag, so this reader reads each child
				// node of the wrapper as AttrContents, and the last one is kept.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							hotTooltipStyle = (AttrContents) reader.readXMLObject(new AttrContents());
						}
					}
				});
			}

		}
	}

	/*
	 * 写出 XML
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// xml 中的标签大小写注意下.
		writer.startTAG("Attr").attr("hotTooltip", hotTooltip)
			.attr("isNullValueBreak", isNullValueBreak)
			.attr("isHighChart", isHighChart)
			.attr("interactiveBorder", interactiveBorder)
			.attr("interactiveHighlight", interactiveHighlight)
			.attr("interactiveOuterlight", interactiveOuterlight)
			.attr("isPaintInSeries", isPaintInSeries())
			.attr("autoRefreshPerSecond", autoRefreshPerSecond).end();
		
		if (hotTooltipStyle != null) {
			// The wrapper tag matches the nested reader in readXML that unwraps the style.
			writer.startTAG("HotTooltipStyle");
			hotTooltipStyle.writeXML(writer);
			writer.end();
		}
	
		if (conditionCollection != null) {
			conditionCollection.writeXML(writer);
		}
		if (legend != null) {
			legend.writeXML(writer);
		}
		if (dataSheet != null) {
			dataSheet.writeXML(writer);
		}
		if (hotHyperLink != null) {
			hotHyperLink.writeXML(writer);
		}
		
		if(outerLight != null){
			outerLight.writerXML(writer);
		}
		
		if(shadow != null){
			shadow.writerXML(writer);
		}

	}

	/*
	 * 拷贝
	 */
	public Object clone() throws CloneNotSupportedException {	
		Plot cp = (Plot) super.clone();
		if (getConditionCollection() != null) {
			cp.setConditionCollection((ConditionCollection)getConditionCollection().clone());
		}
		if (legend != null) {
			cp.legend = (Legend) legend.clone();
		}
		if (hotHyperLink != null) {
			cp.hotHyperLink = (NameJavaScriptGroup) hotHyperLink.clone();
		}
		if (dataSheet != null) {
			cp.dataSheet = (DataSheet) dataSheet.clone();
		}
		if (shadow != null) {
			cp.shadow = (Shadow) shadow.clone();
		}
		if (outerLight != null) {
			cp.outerLight = (OuterLight) outerLight.clone();
		}
		if (hotTooltipStyle != null) {
			cp.hotTooltipStyle = (AttrContents) hotTooltipStyle.clone();
		}
		return cp;
	}

	/*
	 * 比较
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Plot)) {
			return false;
		}
		Plot cp = (Plot) obj;
		if (!super.equals(cp)) {
			return false;
		}
		// The hyperlink group is checked only once conditions, the high-chart flag, shadow and
		// outer light match; any mismatch returns false.
		if(    ComparatorUtils.equals(cp.conditionCollection, conditionCollection)
			&& isHighChart == cp.isHighChart
			&& ComparatorUtils.equals(cp.shadow, shadow)
			&& ComparatorUtils.equals(cp.outerLight, outerLight)) {
			if(!ComparatorUtils.equals(cp.hotHyperLink, hotHyperLink)){
				return false;
			}
		}else {
			return false;
		}
		
		// The legend is compared only once the tooltip text and series-painting mode match.
		if (ComparatorUtils.equals(hotTooltip, cp.hotTooltip)
				&& cp.isPaintInSeries() == isPaintInSeries()) {
			if (!ComparatorUtils.equals(cp.getLegend(), getLegend())) {
				return false;
			}
		}else {
			return false;
		}
		
		if (!ComparatorUtils.equals(cp.getDataSheet(), getDataSheet())) {
			return false;
		}
		
		if (!ComparatorUtils.equals(hotTooltipStyle, cp.hotTooltipStyle)) {
			return false;
		}
		
		// The remaining flags and the refresh interval must all match for the plots to be equal.
		if ( isNullValueBreak == cp.isNullValueBreak
				&& interactiveBorder == cp.interactiveBorder
				&& interactiveHighlight == cp.interactiveHighlight
				&& interactiveOuterlight == cp.interactiveOuterlight
				&& autoRefreshPerSecond == cp.autoRefreshPerSecond) {
			return true;
		}	
		
		return false;
	}
}
