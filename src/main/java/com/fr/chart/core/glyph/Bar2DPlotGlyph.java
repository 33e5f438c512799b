/*
 * Lays out flat bar charts. For each series it builds one rectangle per non-null data point using
 * the bar geometry from BarPlotGlyph. It attaches that rectangle to the point as a ShapeGlyph
 * carrying condition formatting, shadow, outer light and an optional gradient fill, and then
 * positions the point's label. A single GeneralPath is passed through every series, so each label
 * is placed against the labels laid out before it. dealLabelBoundsInOrder runs once after all
 * series are done. The value-end coordinates of each series' bars feed trend line fitting.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.GradientBackground;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.DataLabelInfo;
import com.fr.chart.condition.AttrBackground;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.HighLightChart;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class Bar2DPlotGlyph extends BarPlotGlyph {
	private static final long serialVersionUID = -5822126857464796926L;
	/**
	 * When true, bars whose background is not set by a condition get a top-to-bottom gradient from
	 * a brighter series colour to the series colour. It defaults to false and is written to JSON.
	 */
	private boolean isSimulation3D = false;

	public Bar2DPlotGlyph() {
	}
	
	/**
	 * 设置类3D效果
	 * @param sim 是否设成2D
	 */
	public void setSimulation3D(boolean sim) {
		this.isSimulation3D = sim;
	}
	
	/**
	 * 是否是2D类3D效果
	 * @return 是，返回true
	 */
	public boolean isSimulation3D() {
		return isSimulation3D;
	}
	
	/**
	 *  运行计算,计算当前组建绘制图形的x，y坐标。
	 */
	public void layoutDataSeriesGlyph(int defaultTextZ) {
        // Created once per layout and shared by every series, so overlap avoidance also sees
        // labels from earlier series.
        GeneralPath lastShape = new GeneralPath();
		int seriesNumber = this.getSeriesSize();
		for (int i = 0; i < seriesNumber; i++) {
			DataSeries ds = this.getSeries(i);
			dealShape4Bar(ds, this, this.getxAxisGlyph(),
				this.getSeriesAxisGlyph(i), seriesNumber, i, lastShape, defaultTextZ);
		}
        dealLabelBoundsInOrder();
	}
	
	public void dealShape4Bar(DataSeries ds, CategoryPlotGlyph bpg, 
			AxisGlyph categoryAxis, AxisGlyph seriesAxis, 
			int seriesNumber, int seriesIndex, GeneralPath lastShape4Label, int defaultTextZ) {
		// The first pass counts non-null points, so the trend arrays hold exactly one entry per
		// drawn bar.
		int realNumber = 0;
		for (int pointIndex = 0; pointIndex < ds.getDataPointCount(); pointIndex++) {
			DataPoint unit = ds.getDataPoint(pointIndex);
			if (unit.isValueIsNull()) {
				continue;
			}
			realNumber++;
		}
		double[] xArr = new double[realNumber];
		double[] yArr = new double[realNumber];
		// pcnt advances only for non-null points, which keeps xArr and yArr dense and in point
		// order.
		int pcnt = 0;
		for (int pointIndex = 0; pointIndex < ds.getDataPointCount(); pointIndex++) {
			DataPoint unit = ds.getDataPoint(pointIndex);
			if (unit.isValueIsNull()) {
				continue;
			}
			//取出格式信息
			ShapeGlyph uiforDataPoint = new ShapeGlyph();
			unit.setDrawImpl(uiforDataPoint);
			Rectangle2D shp = getBarShape(ds, bpg, pointIndex, categoryAxis, seriesAxis, seriesNumber, seriesIndex);
			uiforDataPoint.setShape(shp);
			uiforDataPoint.getInfo().dealCondition(this.getConditionCollection(), unit);
    
			double percent = bpg.getDataPointPercentValue(ds.getSeriesIndex(), pointIndex);
			Rectangle2D rect = (Rectangle2D)shp;
            // Takes the value end of a vertical bar: the top edge for a positive percent and the
            // bottom edge otherwise. For example, a bar at y 40 with height 60 gives 40 when
            // positive and 100 when zero or negative.
            if(percent > 0.0) {
                xArr[pcnt] = rect.getCenterX();
                yArr[pcnt++] = rect.getY();
            } else {
                xArr[pcnt] = rect.getCenterX();
                yArr[pcnt++] = (rect.getY() + rect.getHeight());
            }
			if (isSimulation3D()) {
				// A background set through the condition collection takes precedence over the
				// simulated gradient.
				if (this.getConditionCollection().getAttr(unit).isContains(AttrBackground.class) == null) {
					Color colorFrom = (Color) ChartUtils.getObject(
					ds.getSeriesIndex(), ChartCoreConstants.CHART_FILL_COLOR_ARRAY);
					GradientBackground gb = new GradientBackground(colorFrom
							.brighter(), colorFrom, GradientBackground.TOP2BOTTOM);
					uiforDataPoint.getInfo().getSeriesAttrBackground().setSeriesBackground(gb);
				}
			}

			if(this.getShadow() != null) {
				uiforDataPoint.getInfo().setShadow(this.getShadow());
			}
			if (this.getOuterLight() != null) {
				uiforDataPoint.getInfo().setOutLight(this.getOuterLight());
			}
			
			// Each bar's rectangle is registered as a highlight region that carries the current
			// orientation.
			if(isHighChart()) {
				HighLightChart highLight = new HighLightChart(shp);
				highLight.setHorizontal(isHorizontal);
				addHighLightChart(highLight);
			} 

			dealDataPointLabelBounds(unit, lastShape4Label, defaultTextZ);
		}
		// Trend lines are fitted only for side-by-side vertical bars; stacked or horizontal
		// layouts skip them.
		if(!this.isStacked() && !this.isHorizontal){
			trendLineFitting(xArr,yArr,ds.getSeriesIndex());
		}
	}
	
	/**
	 * 处理数据点标签位置
	 */
	protected void dealDataPointLabelBounds(DataPoint unit, GeneralPath lastShape4Label, int defaultTextZ){
		TextGlyph dataLabel = unit.getDataLabel();
		// Also returns when the point has no label, since instanceof is false for null.
		if(!(dataLabel instanceof TextGlyph)){
			return;
		}
		TextGlyph label = (TextGlyph)dataLabel;
		AttrContents ac = (AttrContents)this.getConditionCollection().getConditionAttr(AttrContents.class, unit);
		int position = ac.getPosition();
		Rectangle2D lb = DataLabelInfo.preferredLabelBounds(label, unit, position, defaultTextZ);
		label.setBounds(lb);
		//横向柱图时重设标签位置
		if(this.getIsHorizontal()){
			this.resetDataLabelBounds(label, position, unit.getShape().getBounds2D(), defaultTextZ);
		}
		label.setBounds(this.avoidCoverLabelBounds(lastShape4Label, label.getBounds()));
	}
	
	/**
	 * Positions 7, 5 and 6 centre the label vertically on the bar. They place it at the bar's left
	 * edge, flush inside its right edge, or just past its right edge, respectively. Any other
	 * position leaves the bounds unchanged.
	 */
	private void resetDataLabelBounds(TextGlyph label, int position, Rectangle2D rect, int defaultTextZ){
		Dimension2D ld = label.preferredDimension(defaultTextZ);
		if(position == 7){
			label.setBounds(new Rectangle2D.Double(rect.getX(), 
				rect.getY() + (rect.getHeight() - ld.getHeight()) / 2, ld.getWidth(), ld.getHeight()));
		} else if(position == 5){
			label.setBounds(new Rectangle2D.Double(rect.getX() + rect.getWidth() - ld.getWidth(), 
				 rect.getY() + (rect.getHeight() - ld.getHeight()) / 2, ld.getWidth(), ld.getHeight()));
		} else if(position == 6){
			label.setBounds(new Rectangle2D.Double(rect.getX() + rect.getWidth(), 
				rect.getY() + (rect.getHeight() - ld.getHeight()) / 2, ld.getWidth(), ld.getHeight()));
		}
	}
	
	public boolean equals(Object rhs) {
		
	    if (!(rhs instanceof Bar2DPlotGlyph)) {
	        return false;
	    }
		// Equality rests entirely on the inherited comparison.
		if(!super.equals((Bar2DPlotGlyph)rhs)){
			return false;
		}
		return true;
	}

	public Object clone() throws CloneNotSupportedException {
		Bar2DPlotGlyph bg = (Bar2DPlotGlyph)super.clone();
		return bg;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		// isSimulation3D is the only field added on top of the inherited JSON.
		jo.put("isSimulation3D", isSimulation3D);
		return jo;
	}
	public String getPlotGlyphType() {
		return "Bar2DPlotGlyph";
	}
}
