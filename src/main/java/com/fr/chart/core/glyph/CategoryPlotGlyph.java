/*
 * Base for category plots; it covers stacking, percentage scaling and 3D axis layout. Stacked
 * drawing uses getPreSum4Area, getPreSum4Line or getPreSum4Bar to get the running total of all
 * earlier series at one point. Each value first passes through getDataPointPercentValue, which
 * divides it by the sum of absolute values across all series at that point when the y axis is a
 * percentage axis. layout3DAxisGlyph builds one Cubic shared by both axes. draw3DInfo later draws
 * that Cubic through the x axis, so layout must run first.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.math.Plot3DGlyph;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.shape3d.Cubic;

import java.awt.Graphics;

public abstract class CategoryPlotGlyph extends RectanglePlotGlyph {
	private static final long serialVersionUID = 4363652839224475272L;
	private boolean isStacked = false;

    /**
     * 生成坐标轴图形组件
     */
    public void layout3DAxisGlyph() {
        // The plot must also implement Plot3DGlyph, or this cast throws ClassCastException.
        Plot3DGlyph p_3DGlyph = (Plot3DGlyph) this;

        double width = this.getBounds().getWidth();
        double height = this.getBounds().getHeight();
        Cubic cubic = new Cubic(0, 0, width, height);

        int currentdeep = p_3DGlyph.getDeep();


        // A depth of -1 means no fixed depth was set, so it is derived from the projection and the
        // base depth.
        if (currentdeep == -1) {
            currentdeep = p_3DGlyph.getProjection().projecteeDeep(p_3DGlyph.getDeepBase());
        }

        // Horizontal 3D bars ignore the computed depth and use a fixed 100.
        if ((this instanceof Bar3DPlotGlyph)&& ((Bar3DPlotGlyph) this).isHorizontalDrawBar()) {
            //宽深一样
            currentdeep = 100;
        }
        cubic.setDeep(currentdeep);

        cubic.setProjection(p_3DGlyph.getProjection());
        cubic.setInfo(this.getInfo());
        //设定哪些面遮盖
        cubic.setCovers(new byte[]{5, 2, 1});

        //两个轴传递的是同一个cubic
        this.getxAxisGlyph().setCubic(cubic);
        this.getyAxisGlyph().setCubic(cubic);
    }

    /**
     * 画3D信息
     *
     * @param g          the Graphics.
     * @param pageIndex  页面索引
     */
    public void draw3DInfo(Graphics g, int pageIndex) {
        // If layout3DAxisGlyph has not run there is no cube to draw, but the background grid is
        // still drawn.
        if (this.getxAxisGlyph().getCubic() != null) {
            this.getxAxisGlyph().getCubic().draw(g, pageIndex);
        }
        this.drawBackgroundGrid(g);
    }

    /**
     * 线 得到到不同的seriesIndex
     * to calculate the preSum value of a dataPoint
     *
     * @return
     */
    public double getPreSum4Line(int seriesIndex, int pointIndex) {
        return getPreSum4Area(seriesIndex, pointIndex);
    }

    /**
     * 折线图累计
     *
     * @param seriesIndex
     * @param pointIndex
     * @return
     */
    public double getPreSum4Area(int seriesIndex, int pointIndex) {
        // Sums the earlier series at this point. With values 2, 3 and 5, series index 2 gets 2 + 3
        // = 5 as the base of its segment.
        double sum = 0;
        for (int i = seriesIndex - 1; i >= 0; i--) {
            DataSeries series = this.getSeries(i);
            sum += getDataPointPercentValue(series, pointIndex);
        }
        return sum;
    }

    /**
     * Positive and negative values are totalled separately, so bars above and below zero each
     * stack from their own side. A zero value goes into the negative sum but adds nothing.
     */
    public double getPreSum4Bar(int seriesIndex, int pointIndex, boolean isNegative) {
        double positiveSum = 0;
        double negativeSum = 0;
        for (int i = seriesIndex - 1; i >= 0; i--) {
            DataSeries series = this.getSeries(i);
            double value = getDataPointPercentValue(series, pointIndex);
            if (value > 0) {//大于0的累计
                positiveSum += value;
            } else {
                negativeSum += value;
            }
        }
        return isNegative ? negativeSum : positiveSum;
    }

    /**
     * 返回百分比以后的值
     * 根据seriesIndex跟pointIndex获得DataPoint
     */
    public double getDataPointPercentValue(int seriesIndex, int pointIndex) {
        DataSeries series = this.getSeries(seriesIndex);
        return getDataPointPercentValue(series, pointIndex);
    }

    /**
     * The y axis must be a ValueAxisGlyph. With percentage on, values 2, -3 and 5 sum to 10 in
     * absolute value, so the second series yields -0.3. A point that is zero in every series
     * returns 0 instead of dividing by zero.
     */
    private double getDataPointPercentValue(DataSeries series, int pointIndex) {
        double sum = 0;
        //先判断是否需要百分比，不需要直接返回原值
        double value = series.getDataPoint(pointIndex).getValue();
        if (!((ValueAxisGlyph) getyAxisGlyph()).isPercentage()) {
            return value;
        }

        for (int i = 0; i < this.getSeriesSize(); i++) {
            DataSeries dataSeries = this.getSeries(i);
            double data = dataSeries.getDataPoint(pointIndex).getValue();
            sum += Math.abs(data);
        }

        if (sum == 0) {
            return 0;
        }
        return value / sum;
    }


    public boolean isStacked() {
        return this.isStacked;
    }

    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }
    
    public boolean equals(Object obj) {
    	if(!(obj instanceof CategoryPlotGlyph)) {
    		return false;
    	}
    	CategoryPlotGlyph categoryPlotGlyph = (CategoryPlotGlyph)obj;
    	if(categoryPlotGlyph.isStacked != this.isStacked) {
    		return false;
    	}
    	return super.equals(obj);
    }
    
    public Object clone() throws CloneNotSupportedException {
        return (CategoryPlotGlyph)super.clone();
    }
    
    /**
	 * 返回自定义的json对象
	 */
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = super.toJSONObject();
    	// The stacking flag is added to the superclass JSON as isStacked.
    	jo.put("isStacked", this.isStacked);
    	return jo;
    }

}
