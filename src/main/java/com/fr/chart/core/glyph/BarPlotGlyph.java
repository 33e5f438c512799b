/*
 * Provides the base geometry for bar-shaped plots. Each category unit is split into equal bar
 * slots, separated by the series overlap and padded on both sides by the category interval. A
 * point's value is mapped onto the value axis to get one rectangle per bar, either vertical or
 * horizontal. Stacked bars start at the pre-sum given by getPreSum4Bar for the value's sign, while
 * unstacked bars run between the value and the axis cross value. A Gantt variant builds horizontal
 * bars from two date values.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.plot.DataSeries;

import java.awt.geom.Rectangle2D;

/**
 * 柱图基类
 * 可以构造出2D柱状图，2D横向条形图，
 */
public abstract class BarPlotGlyph extends CategoryPlotGlyph {
	private static final long serialVersionUID = 6835951801934449612L;
	protected boolean isHorizontal = false;//柱图画法,true则水平柱图，false则竖直柱图
	/**
	 * Negative values leave a gap; the default -0.2 puts a fifth of a bar width between
	 * neighbouring series bars.
	 */
	protected double seriesOverlapPercent = -0.2;//系列重叠百分比，默认-0.2
	/**
	 * Measured in bar widths; half of it pads each side of a category's group of bars.
	 */
	protected double categoryIntervalPercent = 2;//类型间隔百分比，默认2

	/**
	 * 返回柱状形
	 * @param seriesNumber 系列的个数，数据数目
	 * @return Rectangle2D 得到的柱子
	 */
	protected Rectangle2D getBarShape(DataSeries ds, CategoryPlotGlyph bpg, 
			int i, AxisGlyph categoryAxis, AxisGlyph seriesAxis, 
			int seriesNumber, int seriesIndex) {
		//seriesNumber + (seriesNumber - 1) * overlap + space = 1
		double barWidth = getBarPercent(seriesNumber);
		
		//获得X轴上的位置 
		double x = barWidth * (1 - getSeriesOverlapPercent()) * seriesIndex 
				+ (barWidth	* getCategoryIntervalPercent() * 0.5)
				+  categoryAxis.getTickIndex4Value(i);
		// y is the point's plotted value. With one series and the defaults, x above is tickIndex +
		// 1/3, so the bar covers the middle third of its category.
		double y = bpg.getDataPointPercentValue(ds.getSeriesIndex(), i);
		Rectangle2D rg = null;
		double x_first = seriesAxis.getCrossValueInPlot();
		double w;
		double h = categoryAxis.getUnitLen() * barWidth;
		double startPointX = 0;
		double startPointY = 0;
		
		// For horizontal bars the category position becomes the rectangle's y, taken at the slot's
		// far edge x + barWidth.
		if(this.getIsHorizontal()){
			startPointY = categoryAxis.getPointInBounds(x + barWidth).getY();
		} else {
			startPointX = categoryAxis.getPointInBounds(x).getX();
		}
		if(isStacked()){
		    //大于0的累加
			if (y >= 0) {
				double xxx = bpg.getPreSum4Bar(ds.getSeriesIndex(), i, false);
				if(this.getIsHorizontal()){
					startPointX = seriesAxis.getPointInBounds(xxx).getX();
				} else {
					startPointY = seriesAxis.getPointInBounds(xxx + y).getY();
				}
				w = seriesAxis.get2ValueLength(xxx, xxx + y);
			//小于0的累加
			} else {
				double x2 = bpg.getPreSum4Bar(ds.getSeriesIndex(), i, true); 
				if(this.getIsHorizontal()){
					startPointX = seriesAxis.getPointInBounds(x2 + y).getX();
				} else {
					startPointY = seriesAxis.getPointInBounds(x2).getY();
				}
				w = seriesAxis.get2ValueLength(x2 + y, x2);
			}
		} else {
			// Unstacked bars span from the cross value to y. For example, cross 0 and y 5 give a
			// vertical bar whose top is at the pixel of 5 and whose height is the axis length
			// between 0 and 5.
			if (y > x_first) {
				if(this.getIsHorizontal()){
					startPointX = seriesAxis.getPointInBounds(x_first).getX();
				} else {
					startPointY = seriesAxis.getPointInBounds(y).getY();
				}
			} else {
				if(this.getIsHorizontal()){
					startPointX = seriesAxis.getPointInBounds(y).getX();
				} else {
					startPointY = seriesAxis.getPointInBounds(x_first).getY();
				}
			}
			w = seriesAxis.get2ValueLength(y, x_first);
		}
		if(this.getIsHorizontal()){
			rg = new Rectangle2D.Double(startPointX, startPointY, w, h);
		} else {
			// For vertical bars h becomes the rectangle width and w its height.
			rg = new Rectangle2D.Double(startPointX, startPointY, h, w);
		}
		return rg;
	}
	
	/**
	 * Solves n*w + (n-1)*(-overlap)*w + interval*w = 1 for the bar width w as a fraction of one
	 * category unit. With the defaults and n=3, w = 1/(3+0.4+2) ≈ 0.185.
	 */
	protected double getBarPercent(int seriesNumber){
		return 1 / (seriesNumber - (seriesNumber - 1) * getSeriesOverlapPercent() 
				 + getCategoryIntervalPercent());
	}
	
	//甘特图用的柱形
	protected Rectangle2D getBarShape4GanttPlot(double startX, double endX, 
			int i, AxisGlyph categoryAxis, AxisGlyph seriesAxis, 
			int seriesNumber, int seriesIndex) {
		//seriesNumber + (seriesNumber - 1) * overlap + space = 1
		double barWidth = getBarPercent(seriesNumber);
		
		//获得X轴上的位置 
		double x = barWidth * (1 - getSeriesOverlapPercent()) * seriesIndex 
				+ categoryAxis.getTickIndex4Value(i)
				+ (barWidth	* getCategoryIntervalPercent() * 0.5);
		Rectangle2D rg = null;
		// Both ends are converted with the date axis's main type, so seriesAxis must be a
		// DateAxisGlyph or this cast throws.
		double start = ChartUtils.date2Int(ChartUtils.int2Date((long)startX, 6), ((DateAxisGlyph)seriesAxis).getMainType());
		double end = ChartUtils.date2Int(ChartUtils.int2Date((long)endX, 6), ((DateAxisGlyph)seriesAxis).getMainType());
		
		double startPointX = seriesAxis.getPointInBounds(start).getX();
		double startPointY = categoryAxis.getPointInBounds(x).getY();
		// Gantt bars are always laid out horizontally regardless of isHorizontal. Their width is
		// the pixel distance from start to end.
		double w = seriesAxis.getPointInBounds(end).getX() - startPointX;
		double h = categoryAxis.getUnitLen() * barWidth;
		rg = new Rectangle2D.Double(startPointX, startPointY, w, h);
		return rg;
	}
	
	public void setIsHorizontal(boolean b) {
		this.isHorizontal = b;
	}
	
	public boolean getIsHorizontal(){
		return this.isHorizontal;
	}

	public void setSeriesOverlapPercent(double overlap) {
		this.seriesOverlapPercent = overlap;
	}
	
	public double getSeriesOverlapPercent() {
		return this.seriesOverlapPercent;
	}
	
	public void setCategoryIntervalPercent(double interval) {
		this.categoryIntervalPercent = interval;
	}
	
	public double getCategoryIntervalPercent() {
		return this.categoryIntervalPercent;
	}

	public boolean equals(Object o) {
		if(!(o instanceof BarPlotGlyph)){
			return false;
		}
		BarPlotGlyph bg = (BarPlotGlyph)o;
		if(!super.equals(bg)){
			return false;
		}
		if(bg.isHorizontal != this.isHorizontal){
			return false;
		}
		if(bg.seriesOverlapPercent != this.seriesOverlapPercent){
			return false;
		}
		if(bg.categoryIntervalPercent != this.categoryIntervalPercent){
			return false;
		}
		return true;
	}

	public Object clone() throws CloneNotSupportedException {
		BarPlotGlyph bg = (BarPlotGlyph)super.clone();
		return bg;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("seriesOverlapPercent", seriesOverlapPercent);
		jo.put("isHorizontal", isHorizontal);
		jo.put("categoryIntervalPercent", categoryIntervalPercent);
		return jo;
	}
}
