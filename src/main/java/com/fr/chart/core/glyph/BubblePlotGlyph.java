/*
 * Lays out a bubble chart. For each series, every non-null data point becomes a Bubble at the
 * point's x-axis position and start y, sized by the point's size value relative to the largest
 * size in that series. The bubble centres are collected and passed to trend line fitting, and
 * label bounds are registered per point and resolved once after all series. Negative sizes are
 * either drawn at their absolute value in gray or skipped, depending on isShowNegativeBubble. The
 * pixel maximum, the width-or-area mode and the negative flag are the settings that equals and
 * toJSONObject add to the superclass state.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.plot.Bubble;
import com.fr.chart.plot.DataPoint4Bubble;
import com.fr.chart.plot.DataSeries;

import java.awt.Color;
import java.awt.geom.GeneralPath;

public class BubblePlotGlyph extends XYPlotGlyph {
    private static final long serialVersionUID = 1884959072935648888L;
	/**
	 * Pixel size reached by the point whose size equals the series maximum; getRadius scales every
	 * other point against it.
	 */
	private double maxBubblePixel = 30.0;
    //标示所有类别的气泡大小是通过面积或者半径进行控制
    private int seriesEqualsBubbleInWidthOrArea = 1;
    /**
     * When true, negative sizes are drawn at their absolute value. When false, those points get no
     * bubble and are left out of the trend line arrays.
     */
    private boolean isShowNegativeBubble = true;


    public void layoutDataSeriesGlyph(int labelIndex) {
        GeneralPath generalPath = new GeneralPath();
        for (int i = 0; i < this.getSeriesSize(); i++) {
            DataSeries dataSeries = this.getSeries(i);
            int len = 0;
            // The arrays are sized by the count of points that get a bubble. Only those points
            // are written, tracked by k.
            for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                // This test must match the skip rules of the second loop exactly, so that k ends
                // at len; otherwise k would run past the arrays or leave trailing zeros for the
                // trend line to fit.
                if (!dataSeries.getDataPoint(j).isValueIsNull()
                        && (isShowNegativeBubble || ((DataPoint4Bubble) dataSeries.getDataPoint(j)).getSizeValue() >= 0)) {
                    len++;
                }
            }
            double[] xValue = new double[len];
            double[] yValue = new double[len];
            int k = 0;
            for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                DataPoint4Bubble dataPoint4Bubble = (DataPoint4Bubble) dataSeries.getDataPoint(j);
                //TODO: 怎么判断数据点是否合法
                if (!dataPoint4Bubble.isValueIsNull()) {
                    double sizeValue = dataPoint4Bubble.getSizeValue();
                    boolean isNegativeBubble = false;
                    if(sizeValue < 0){
                        if(isShowNegativeBubble){
                            //如果是负气泡且显示负气泡,取绝对值。，否则直接不显示气泡
                            sizeValue = Math.abs(sizeValue);
                            isNegativeBubble = true;
                        }else{
                            // Skipping here leaves the point without a draw implementation and
                            // keeps it out of xValue/yValue, matching the count loop above.
                            continue;
                        }
                    }

                    double x = getxAxisGlyph().getPoint2D(dataPoint4Bubble.getX()).getX();
                    double y = getStartY(dataPoint4Bubble);
                    //获取气泡的直径
                    double radius = getRadius(sizeValue, getMaxSize(dataSeries));
                    Bubble bubble = new Bubble(x, y, radius / 2);
                    dataPoint4Bubble.setDrawImpl(bubble);
                    //TODO: 应该对气泡单独进行扩展条件属性
                    if (this.isPaintInSeries()) {
                        // In series colouring mode, conditions are evaluated against the point
                        // index j; otherwise they are evaluated against the data point itself.
                        bubble.getColorInfo().dealCondition(getConditionCollection(), new Integer(j));
                    } else {
                        bubble.getColorInfo().dealCondition(getConditionCollection(), dataPoint4Bubble);
                    }
                    //处理负值时气泡的颜色，设置大的优先级为SeriesAttrcolor,
                    if(isNegativeBubble){
                        // Applied after the condition step, so the gray colour is not overwritten
                        // by a condition result.
                        bubble.getColorInfo().setSeriesAttrColor(new AttrColor(Color.GRAY));
                    }

                    xValue[k] = x;
                    yValue[k] = y;
                    k++;
                    // Each point's label bounds are added to the path shared by all points.
                    this.dealDataPointLabelBounds(dataPoint4Bubble,generalPath,labelIndex);
                }
            }
            //拟合线，理论上应该通过面积算
            this.trendLineFitting(xValue, yValue, i);
        }
        // Runs once, after every series has registered its label bounds, so labels can be ordered
        // across all series together.
        this.dealLabelBoundsInOrder();
    }

    /**
     * Returns the largest size in the series, never below 0, and null points are scanned too. When
     * negatives are shown, absolute values are compared, so sizes -50 and 20 give 50; otherwise
     * they give 20.
     */
    private double getMaxSize(DataSeries dataSeries) {
        double maxTemp = 0;
        for (int i = 0; i < dataSeries.getDataPointCount(); i++) {
            double tempvalue = ((DataPoint4Bubble) dataSeries.getDataPoint(i)).getSizeValue();
            if (this.isShowNegativeBubble()) {
                maxTemp = Math.max(maxTemp, Math.abs(tempvalue));
            } else {
                maxTemp = Math.max(maxTemp, tempvalue);
            }
        }
        return maxTemp;
    }

    /**
     * Returns 0 when maxSize is not positive, e.g. a series whose sizes are all zero. In area
     * mode, value 10, maxSize 40 and 30 pixels give sqrt(900 * 10 / 40) = 15, so bubble area
     * rather than width grows in proportion to size.
     */
    private double getRadius(double value, double maxSize) {
        if (maxSize <= 0) {
            return 0;
        }
        double radius = 0;
        // 1 表示按宽度控制气泡大小，否则按面积
        if (this.seriesEqualsBubbleInWidthOrArea == 1) {
            radius = this.maxBubblePixel * value / maxSize;
        } else {
            radius = Math.sqrt(this.maxBubblePixel * this.maxBubblePixel * value / maxSize);
        }
        return radius;
    }


    public void setMaxBubblePixel(double maxBubblePixel) {
        this.maxBubblePixel = maxBubblePixel;
    }

    public double getMaxBubblePixel() {
        return this.maxBubblePixel;
    }

    public void setShowNegativeBubble(boolean isShowNegativeBubble) {
        this.isShowNegativeBubble = isShowNegativeBubble;
    }

    public boolean isShowNegativeBubble() {
        return this.isShowNegativeBubble;
    }

    public void setSeriesEqualsBubbleType(int seriesEqualsBubbleInWidthOrArea) {
        this.seriesEqualsBubbleInWidthOrArea = seriesEqualsBubbleInWidthOrArea;
    }

    public int getSeriesEqualsBubbleType() {
        return this.seriesEqualsBubbleInWidthOrArea;
    }
    
    /**
     * Equal only when the pixel size, the negative flag and the width-or-area mode all match and
     * the superclass state is also equal.
     */
    public boolean equals(Object obj) {
    	if(!(obj instanceof BubblePlotGlyph)) {
    		return false;
    	}
    	BubblePlotGlyph plotGlyph = (BubblePlotGlyph)obj;
    	if(this.getMaxBubblePixel() != plotGlyph.getMaxBubblePixel() || plotGlyph.isShowNegativeBubble != this.isShowNegativeBubble
    			|| this.seriesEqualsBubbleInWidthOrArea != plotGlyph.seriesEqualsBubbleInWidthOrArea) {
    		return false;
    	}
    	return super.equals(obj);
    }
    
    public Object clone() throws CloneNotSupportedException {
        return (BubblePlotGlyph)super.clone();
    }
    
    /**
	 * 返回自定义的json对象
	 */
    public JSONObject toJSONObject() throws JSONException {
    	// The three bubble settings are added under their field names on top of the superclass
    	// JSON.
    	JSONObject jo = super.toJSONObject();
    	jo.put("maxBubblePixel", this.getMaxBubblePixel());
    	jo.put("seriesEqualsBubbleInWidthOrArea", this.seriesEqualsBubbleInWidthOrArea);
    	jo.put("isShowNegativeBubble", this.isShowNegativeBubble);
    	return jo;
    }

    public String getPlotGlyphType() {
		return "BubblePlotGlyph";
	}

}
