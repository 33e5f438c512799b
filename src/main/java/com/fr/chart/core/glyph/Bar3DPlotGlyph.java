/*
 * Lays out and paints three-dimensional bar charts. Layout takes the 2D rectangle from
 * BarPlotGlyph for each non-null point and extrudes it into a Cubic that uses this plot's
 * Projection. The depth offset and thickness come from deep, the series count and
 * seriesIntervalPercent. deep is derived from the projection on the first layout while it is still
 * -1. Drawing translates to the plot bounds and paints the 3D frame and axes. It then paints the
 * bars in an order that depends on stacking and horizontalDrawBar, and paints all labels last.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.math.Plot3DGlyph;
import com.fr.chart.math.Projection;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.shape3d.Cubic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class Bar3DPlotGlyph extends BarPlotGlyph implements Plot3DGlyph {
	private static final long serialVersionUID = -8494817723580336519L;
	/**
	 * The gap between series slots as a fraction of one slot's thickness. Half of it is also left
	 * before the first slot.
	 */
	private double seriesIntervalPercent = 0;//系列间距相对于系列宽度的百分比
	/**
	 * -1 means not yet computed. layoutDataSeriesGlyph then derives it once from the projection
	 * and deepBase and keeps it for later layouts.
	 */
	private int deep = -1;//深度
	private int deepBase = -1;//计算深度的基准
	/**
	 * When true, every bar gets depth offset 0 and thickness 100, and non-stacked bars are drawn
	 * point by point across series.
	 */
	private boolean horizontalDrawBar = false;//水平画柱图方法

	private Projection projection = new Projection();
	
	public Bar3DPlotGlyph() {
		super();
	}

	public void layoutAxisGlyph(double width, int defaultTextZ) {
		super.layoutAxisGlyph(width, defaultTextZ);
		this.layout3DAxisGlyph();
	}
	
	/**
	 *  运行计算,计算当前组建绘制图形的x，y坐标。这里还是计算确定深度.
	 */
	public void layoutDataSeriesGlyph(int defaultTextZ) {
        GeneralPath lastShape = new GeneralPath();
	    if (this.deep == -1) {
	        this.deep = this.getProjection().projecteeDeep(getDeepBase());
	    }
	    for (int i = 0; i < this.getSeriesSize(); i++) {//系列
			DataSeries ds = this.getSeries(i);
			for (int j = 0; j < ds.getDataPointCount(); j++) {
				DataPoint unit = ds.getDataPoint(j);
				if (unit.isValueIsNull()) {
					continue;
				}
				
				Cubic cubic = new Cubic();
				cubic.setProjection(this.getProjection());

				//取出格式信息
				cubic.getInfo().dealCondition(this.getConditionCollection(), unit);
				unit.setDrawImpl(cubic);

				//取出shape
				Rectangle2D rect = this.getBarShape(ds, this, j, this.getxAxisGlyph(),
						this.getSeriesAxisGlyph(i), this.getSeriesSize(), i);
				double x_offset = 0.0, y_offset = 0.0;
				double calWidth = 1.0, calDeep = 1.0;
				if (!isStacked()){
				    // Non-stacked series get separate slots along the depth. With deep 60,
				    // interval 0.5 and two series, calWidth is 60/(1.5*2)=20. calDeep is then -5
				    // for series 0 and -0.5*20*1.5-20=-35 for series 1, so slot offsets differ by
				    // (1+interval)*calWidth=30.
				    calWidth = this.deep / ((1 + this.getSeriesIntervalPercent()) * this.getSeriesSize());
				    calDeep = -(this.getSeriesIntervalPercent()) * calWidth * (0.5 + i) -  calWidth * i;
				} else {
				    // Stacked series share one slot. Every point uses thickness deep/(1+interval)
				    // and the same offset of half the interval.
				    calWidth = this.deep / (1 + this.getSeriesIntervalPercent());
				    calDeep = -(this.getSeriesIntervalPercent()) * calWidth * 0.5;
				}
				//横向画柱状图的深度
				if(horizontalDrawBar){
					calDeep = 0.0;
					calWidth = 100;
				}
				cubic.setCubic(rect.getX() + x_offset, rect.getY() + y_offset, calDeep, rect.getWidth(),
						rect.getHeight(), calWidth);

				//定数据点标签位置
				this.dealDataPointLabelBounds(unit, lastShape, defaultTextZ);
			}
		}
	}
	
	/**
     * 处理数据点标签位置
     */
	protected void dealDataPointLabelBounds(DataPoint unit, GeneralPath lastShape4Label, int defaultTextZ){
		TextGlyph dataLabel = unit.getDataLabel();
		// Unlike the 2D version, this ignores the condition-set label position and places the
		// label by orientation alone.
		if(dataLabel == null){
			return;
		}
		Dimension2D ld = dataLabel.preferredDimension(defaultTextZ);
		Rectangle2D rect = unit.getShape().getBounds2D();
		if(this.isHorizontal){//横向放置标签的位置
			dataLabel.setBounds(new Rectangle2D.Double(rect.getX() + rect.getWidth(),
				rect.getY() + (rect.getHeight() - ld.getHeight()) / 2, ld.getWidth(), ld.getHeight()));
		} else {
			// Vertical labels are centred just above the bar's top edge, with the width padded by
			// 4.
			dataLabel.setBounds(new Rectangle2D.Double(rect.getX() + (rect.getWidth() - ld.getWidth()) / 2.0,
					rect.getY() - ld.getHeight(), ld.getWidth() + 4, ld.getHeight()));
		}
		dataLabel.setBounds(this.avoidCoverLabelBounds(lastShape4Label, dataLabel.getBounds()));
	}
	
	public void draw(Graphics gg, int defaultTextZ) {
		Graphics2D g2d = (Graphics2D) gg;
		// Everything below draws in plot-local coordinates. The matching negative translate at the
		// end must run to restore the caller's graphics.
		g2d.translate(this.getBounds().getX(), this.getBounds().getY());
		
		// The 3D frame and the axes are painted before any bar, so the bars drawn afterwards cover
		// them.
		this.draw3DInfo(gg, defaultTextZ);
	    
		if (this.getxAxisGlyph() != null)
		    this.getxAxisGlyph().draw(gg, defaultTextZ);
		if (this.getyAxisGlyph() != null)
		    this.getyAxisGlyph().draw(gg, defaultTextZ);
		if(!this.isStacked()){
		    //3d条形图按数据点序号绘制
		    if(horizontalDrawBar == true){
		    	// Uses point-major order: for each index of series 0's points, every series' bar
		    	// at that index is drawn, so one category is finished before the next starts.
		    	for(int i = 0; getSeries(0) != null && i < getSeries(0).getDataPointCount(); i ++){
			    	for(int j = 0; j < this.getSeriesSize(); j++){
			    		if(this.getSeries(j) != null && this.getSeries(j).getDataPoint(i) != null){
			    			this.getSeries(j).getDataPoint(i).draw(g2d, defaultTextZ);
			    		}
			    	}
			    }
		    } else {
			    // Series are drawn last to first, so where bars of different series overlap,
			    // lower-index series end up on top.
			    for (int i = this.getSeriesSize() - 1; i >= 0; i--) { // 系列
			        if (this.getSeries(i) != null) {
					this.getSeries(i).draw(gg, defaultTextZ);
			        }
			    }
		    }
		    // Labels follow every bar so that no bar is painted over a label.
		    for (int i = this.getSeriesSize() - 1; i >= 0; i--) { // 系列
		        if (this.getSeries(i) != null) {
					this.getSeries(i).drawLabel(gg, defaultTextZ);
				}
            }
		} else{
		    for(int i = 0; getSeriesSize() > 0 && i < getSeries(0).getDataPointCount(); i ++){
		    	// Collects the bar of every series at category i; a missing series leaves a null
		    	// slot.
		    	DataPoint[] dps = new DataPoint[getSeriesSize()];
		    	for(int k = 0; k < getSeriesSize(); k++){
				    if (this.getSeries(k) != null) {
						dps[k] = this.getSeries(k).getDataPoint(i);
				    }
				}
			
		    	// Bubbles each negative-valued point toward the front so negatives are drawn
		    	// before the rest. For example, [A=3, B=-2, C=4] becomes [B, A, C], while several
		    	// negatives end up in reverse series order.
		    	for(int p = 0; p < getSeriesSize(); p++){
			    	for(int pp = getSeriesSize() - 1; pp > p; pp--){
			    		if(dps[pp] != null && !dps[pp].isValueIsNull() && dps[pp].getValue() < 0){
			    			DataPoint ds = dps[pp];
			    			dps[pp] = dps[pp - 1];
			    			dps[pp - 1] = ds;
			    		}
			    	}
			    }

			    for(int k = 0; k < getSeriesSize(); k++){
					if(dps[k] != null){
					    dps[k].draw(gg, defaultTextZ);		    			
					}
			    }
			}
			// Labels of every series are drawn only after all categories' bars.
			for(int i = 0, size = getSeriesSize(); i < size; i++){
				if(this.getSeries(i) != null){
			    	this.getSeries(i).drawLabel(gg, defaultTextZ);
			    }
			}
		}
		
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
	}

	public void setSeriesIntervalPercent(double percent) {
        this.seriesIntervalPercent = percent;
    }
	
	public double getSeriesIntervalPercent() {
        return this.seriesIntervalPercent;
    }
	
	/**
	 * 设置深度.
	 */
	public void setDeep(int deep) {
        // Passing -1 makes the next layout recompute the depth from the projection and deepBase;
        // any other value is used as is.
        this.deep = deep;
    }
	
	/**
	 * 返回深度.
	 */
	public int getDeep() {
        return this.deep;
    }
	
	/**
	 * 设置深度计算的基准值.
	 */
	public void setDeepBase(int deepBase) {
        this.deepBase = deepBase;
    }
	
	/**
	 * 返回深度计算的基准值.
	 */
	public int getDeepBase() {
        return this.deepBase;
    }

	/**
	 * 是否水平画图,true则水平画图，false则竖直画图，默认竖直画图
	 * 
	 * @param b 是否水平画图
	 */
	public void setHorizontalDrawBar(boolean b) {
		this.horizontalDrawBar = b;
	}
	public boolean isHorizontalDrawBar() {
		return this.horizontalDrawBar;
	}
	
	/**
	 * 返回三维投影参数
	 */
	public Projection getProjection() {
        return projection;
    }
	
	/**
	 * 设置三维投影参数.
	 */
	public void setProjection(Projection p) {
       this.projection = p;
    }

	public boolean equals(Object o) {	
		if(! (o instanceof Bar3DPlotGlyph)){
			return false;
		}
		Bar3DPlotGlyph bg = (Bar3DPlotGlyph)o;
		return bg.deep == this.deep && 
				bg.seriesIntervalPercent == this.seriesIntervalPercent && ComparatorUtils.equals(bg.projection, this.projection) &&
				super.equals(bg);
	}

	public Object clone() throws CloneNotSupportedException {
		Bar3DPlotGlyph bg = (Bar3DPlotGlyph)super.clone();
		// The projection is cloned so the copy can change its view without affecting this plot.
		if(this.projection != null){
			bg.projection = (Projection)this.projection.clone();
		}
		return bg;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("deep", deep);
		jo.put("seriesIntervalPercent", seriesIntervalPercent);
		jo.put("horizontalDrawBar", horizontalDrawBar);
		if(this.projection != null){
			jo.put("projection", projection.toJSONObject());
		}
		return jo;
	}
	public String getPlotGlyphType() {
		return "Bar3DPlotGlyph";
	}
}
