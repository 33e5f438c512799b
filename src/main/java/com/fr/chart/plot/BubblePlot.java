/*
 * Bubble chart plot: an XY plot whose table data holds X values in series 0, Y values in the
 * following series and bubble sizes after those. createPlotGlyph builds a BubblePlotGlyph, runs
 * the inherited setup on it, copies the three bubble settings across, writes each data point's X
 * and size, then installs the axes. With one series the X becomes the category number, and with
 * one or two series every size is 1.0. The same settings take part in equals and round-trip
 * through a BubblePlotAttr XML element.
 */
package com.fr.chart.plot;

import com.fr.base.FRFont;
import com.fr.base.background.ColorBackground;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.core.glyph.BubblePlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.legend.LegendItem;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.marker.CircleFilledMarker;
import com.fr.chart.marker.Marker;

/**
 * 气泡图, 继承自 XYPlot
 */
public class BubblePlot extends XYPlot {

    public static final String XML_TAG = "BubblePlot";

    public static final int BubbleWidth = 1;
    public static final int BubbleArea = 2;
    private double maxBubblePixel = 30;
    /**
     * Holds BubbleWidth or BubbleArea; it is stored and passed to the glyph without checking.
     */
    private int seriesEqualsBubbleInWidthOrArea = BubbleWidth; // 代表系列数值相同时做出相同宽度
    private boolean isShowNegativeBubble = true;   // 在x轴下面画负的气泡

    private static final String bubbleSeriesName[] = new String[]{"气泡x值", "气泡y值", "气泡大小"}; // 气泡x值,气泡y值,气泡大小,...
    private static final String bubbleCategoryName[] = new String[]{"苹果", "西瓜", "香蕉", "土豆", "番茄", "爆米花", "李子"};// 气泡种类名
    private static final String xyValue[][] = new String[][]{
            {"8", "11", "16", "13", "4", "9", "5"},
            {"17", "28", "14", "20", "12", "6", "23"},
            {"13", "26", "10", "28", "27", "16", "30"}
    }; // 气泡x值,气泡y值,气泡大小

    /**
     * Sample table of 7 categories and 3 series (X, Y, size), kept as one static instance that
     * defaultChartData returns every time.
     */
    public static final ReportChartData bubblelotChartData = new ReportChartData(bubbleCategoryName, bubbleSeriesName, xyValue);

    public void setMaxBubblePixel(double maxBubblePixel) {
        this.maxBubblePixel = maxBubblePixel;
    }

    public double getMaxBubblePixel() {
        return maxBubblePixel;
    }

    public void setSeriesEqualsBubbleInWidthOrArea(int seriesEqualsBubbleInWidthOrArea) {
        this.seriesEqualsBubbleInWidthOrArea = seriesEqualsBubbleInWidthOrArea;
    }

    public int getSeriesEqualsBubbleInWidthOrArea() {
        return this.seriesEqualsBubbleInWidthOrArea;
    }

    public void setShowNegativeBubble(boolean isShowNegativeBubble) {
        this.isShowNegativeBubble = isShowNegativeBubble;
    }

    public boolean isShowNegativeBubble() {
        return isShowNegativeBubble;
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        PlotGlyph pltg = new BubblePlotGlyph();
        // addSizeValue4Bubble reads data points off the glyph's series, so it runs after this
        // setup and before the axes are installed.
        install4PlotGlyph((BubblePlotGlyph) pltg, data);
        addSizeValue4Bubble(pltg, data);
        installAxisGlyph((BubblePlotGlyph) pltg, data);

        return pltg;
    }

    public double getCateValue(ChartData data, int cateIndex) {
        // 数据只有一个系列时没有X值,直接从1开始编号
        Number num = null;
        if (data.getSeriesCount() == 1) {
            // One series has no X column, so category index 2 is placed at X 3. Otherwise a null X
            // reads as 0.0.
            num = new Double(cateIndex + 1); // 气泡没有X坐标
        } else {
            num = (Number) (data.getValueAt(0, cateIndex));
        }

        return num == null ? 0.0 : num.doubleValue();
    }

    public double getMinValueFromData(ChartData data, boolean isLog, String which) {
        // The index range starts at 1, past the X series, and uses integer division. 3 series give
        // 1 to 2, 4 give 1 to 2, and 5 give 1 to 3.
        return getMinValueFromData(data, isLog, 1, 1 + (data.getSeriesCount() - 1) / 2, which);
    }

    public double getMaxValueFromData(ChartData data, String which) {
        return getMaxValueFromData(data, 1, 1 + (data.getSeriesCount() - 1) / 2, which);
    }

    protected DataPoint createDataPoint() {
        return new DataPoint4Bubble();
    }

    private void addSizeValue4Bubble(PlotGlyph plotGly, ChartData data) {
        // One or two table series fill only glyph series 0, and every point gets size 1.0. In the
        // two-series case a null X leaves the point's X as it was.
        if (data.getSeriesCount() == 1 || data.getSeriesCount() == 2) {
            for (int i = 0; i < data.getCategoryLabelCount(); i++) {
                DataPoint4Bubble pnt = (DataPoint4Bubble) plotGly.getSeries(0).getDataPoint(i);
                if (data.getSeriesCount() == 1) {
                    pnt.setX(i + 1); // 气泡没有X坐标
                } else {
                    Number num = (Number) (data.getValueAt(0, i));
                    if (num != null) {
                        pnt.setX(num.doubleValue());
                    }
                }

                pnt.setSizeValue(1.0); // 气泡大小
            }
        } else {
            int nTableSeriesCount = data == null ? 0 : data.getSeriesCount();
            // With S glyph series, glyph series j reads its sizes from table series j + S + 1 and
            // is skipped once j + S reaches the table series count. With 5 table series and S = 2,
            // series 0 takes sizes from table series 3 and series 1 from 4. Null sizes leave the
            // point's value unchanged.
            for (int j = 0; j < plotGly.getSeriesSize(); j++) {
                if (j + plotGly.getSeriesSize() >= nTableSeriesCount) {
                    continue;
                }
                DataSeries series = (DataSeries) plotGly.getSeries(j);

                for (int i = 0; i < data.getCategoryLabelCount(); i++) {
                    DataPoint4Bubble pnt = (DataPoint4Bubble) series.getDataPoint(i);
                    int nSize = j + plotGly.getSeriesSize() + 1;
                    if (nSize < data.getSeriesCount() && i < data.getCategoryLabelCount()) {
                        Number sizeNum = (Number) data.getValueAt(nSize, i);
                        if (sizeNum != null) {
                            pnt.setSizeValue(sizeNum.doubleValue());
                        }
                    }

                    // Each point's X comes from table series 0 for its category; nulls are
                    // ignored.
                    Number num = (Number) (data.getValueAt(0, i));
                    if (num != null) {
                        pnt.setX(num.doubleValue());
                    }
                }
            }
        }
    }

    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        if (data.getSeriesCount() == 1) {
            addSeriesByIndex(0, 1, plotGlyph, data); // 气泡没有X坐标
        } else {
            // Y series start at table index 1. 3 table series give 1 + ceil(1.0) = 2, and 4 give 1
            // + ceil(1.5) = 3.
            int nYseriesCount = 1 + (int) Math.ceil((data.getSeriesCount() - 1) / 2.0);
            addSeriesByIndex(1, nYseriesCount, plotGlyph, data); // 第一个系列是x值, 从第二个开始是y值
        }
    }

    public void install4PlotGlyph(BubblePlotGlyph plotGly, ChartData data) {
        super.install4PlotGlyph(plotGly, data);
        plotGly.setMaxBubblePixel(maxBubblePixel);
        plotGly.setSeriesEqualsBubbleType(seriesEqualsBubbleInWidthOrArea);
        plotGly.setShowNegativeBubble(isShowNegativeBubble());
    }

    public LegendItem[] createLegendItems(PlotGlyph plotGlyph) {
        // With paint-in-series on, each category gets a legend entry whose marker color is looked
        // up by category index. Otherwise there is one entry per glyph series.
        if (isPaintInSeries()) {
            return createLegendItems4Cate(plotGlyph, plotGlyph.getCategoryCount());
        } else {
            return createLegendItems(plotGlyph, plotGlyph.getSeriesSize());
        }
    }

    public LegendItem[] createLegendItems4Cate(PlotGlyph pltGly, int length) {
        // paintInSeries时按分类名做图例
        LegendItem[] items = new LegendItem[length + getTrendLineNumber(pltGly)];
        int i = 0, j = 0;
        while (i < pltGly.getCategoryCount()) {
            items[j] = new LegendItem(((DataSeries) pltGly.getSeries(0)).getDataPoint(i).getCategoryName());
            // The first series is read for each category i, so categories may outnumber series.
            items[j].setLineMarkerIcon(getLineMarkerIcon((DataSeries) pltGly.getSeries(0), i));

            // The condition class is loaded once and cached in a static field. When a text color
            // is set on series 0's content condition, it colors every category entry.
            AttrContents attrContent = (AttrContents) getConditionCollection().getConditionAttr(
                    attrContentsClass == null ? attrContentsClass = loadClass("com.fr.chart.condition.AttrContents") : attrContentsClass,
                    pltGly.getSeries(0));
            if (attrContent != null && attrContent.getTextAttr() != null && attrContent.getTextAttr().getFRFont() != null) {
                FRFont frFont = attrContent.getTextAttr().getFRFont();
                items[j].setFontColor(frFont.getForeground());
            }
            i++;
            j++;
        }
        addTrendLine2LegendItem(pltGly, items);
        return items;
    }

    protected LineMarkerIcon getLineMarkerIcon(DataSeries series) {
        return getLineMarkerIcon(series, 0);
    }

    private LineMarkerIcon getLineMarkerIcon(DataSeries series, int index) {
        LineMarkerIcon lineMarkerIcon = new LineMarkerIcon();
        Object para = series;
        if (isPaintInSeries()) {
            // In paint-in-series mode, conditions are looked up by category index instead of by
            // series object.
            para = new Integer(index);
        }
        Marker marker = new CircleFilledMarker();
        // The legend marker is a filled circle of size 10 in the condition's series color.
        marker.setSize(10.0);
        AttrColor condition = (AttrColor) getConditionCollection().getConditionAttr(
                attrColorClass == null ? attrColorClass = loadClass("com.fr.chart.condition.AttrColor") : attrColorClass, para);
        marker.setBackground(ColorBackground.getInstance(condition.getSeriesColor()));
        lineMarkerIcon.setMarker(marker);
        dealCondition(lineMarkerIcon, para);
        return lineMarkerIcon;
    }

    public ChartData defaultChartData() {
        return bubblelotChartData;
    }

    /**
     * 判断二个对象是否相等
     * @param obj 比较的对象
     * @return  equal返回true; 否则，返回false
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof BubblePlot)) {
            return false;
        }
        BubblePlot bp = (BubblePlot) obj;
        if (bp.maxBubblePixel != this.maxBubblePixel
                || bp.seriesEqualsBubbleInWidthOrArea != this.seriesEqualsBubbleInWidthOrArea
                || bp.isShowNegativeBubble != this.isShowNegativeBubble
                || bp.isPaintInSeries() != this.isPaintInSeries()) {
            return false;
        }
        return super.equals(bp);
    }

    public void readXML(XMLableReader r) {
        super.readXML(r);

        if (r.isChildNode()) {
            // Only a BubblePlotAttr child is read here. Missing attributes fall back to the same
            // values the fields start with.
            if (r.getTagName().equals("BubblePlotAttr")) {
                setMaxBubblePixel(r.getAttrAsDouble("bubbleSize", 30.0));
                setSeriesEqualsBubbleInWidthOrArea(r.getAttrAsInt("bubbleType", BubblePlot.BubbleWidth));
                setShowNegativeBubble(r.getAttrAsBoolean("isNegative", true));
            }
        }
    }

    public void writeXML(XMLPrintWriter w) {
        // Bubble plot内容放在BubblePlot,其余放在Plot
        w.startTAG(BubblePlot.XML_TAG);
        super.writeXML(w);
        // Nested inside the BubblePlot element after the base content. The first end closes
        // BubblePlotAttr and the second closes BubblePlot.
        w.startTAG("BubblePlotAttr")
                .attr("bubbleSize", maxBubblePixel)
                .attr("bubbleType", getSeriesEqualsBubbleInWidthOrArea())
                .attr("isNegative", this.isShowNegativeBubble);
        w.end();
        w.end();
    }

    static Class attrContentsClass, attrColorClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lazy lookups at
     * the call sites need no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException er) {
            throw new NoClassDefFoundError(er.getMessage());
        }
    }

    private static final long serialVersionUID = -3833935118473182843L;
}
