/*
 * Base for XY plots in which both coordinates are numeric: it lays out the x, y and second axes
 * together and turns a data point's category and value into screen positions.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.plot.DataPoint;
import com.fr.util.Utils;

public abstract class XYPlotGlyph extends RectanglePlotGlyph{
	
	private static final long serialVersionUID = 5533627754305145174L;
	
	@Override
	public void layoutAxisGlyph(double legendHeight, int xy){
		layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), 
				legendHeight, xy);
	}
	

	
	/**
	 * The category name, trimmed, is parsed as a number on the x axis; names that are not numeric
	 * are placed at the x-axis position of 0.
	 */
	protected double getStartX(DataPoint dp) {
		double startX;
		Number categoryNumber = Utils.string2Number(dp.getCategoryName().trim());
		if(categoryNumber == null){//如果不是数字
			startX = getxAxisGlyph().getPoint2D(0).getX();
		} else {
			startX = getxAxisGlyph().getPoint2D(categoryNumber.doubleValue()).getX();
		}
		return startX;
	}

	/**
	 * Uses the axis of the point's own series, so points on a second axis map through that axis.
	 * The axis bounds' y is added to the point's y within the axis.
	 */
	protected double getStartY(DataPoint dp) {
		//计算系列所在轴的y位置
		return getSeriesAxisGlyph(dp.getSeriesIndex()).getBounds().getY() +
		getSeriesAxisGlyph(dp.getSeriesIndex()).getPoint2D(dp.getValue()).getY();
	}
	
	
	/**
	 * Adds no fields of its own; equality is whatever RectanglePlotGlyph decides once the type
	 * matches.
	 */
	public boolean equals(Object obj) {
    	if(!(obj instanceof XYPlotGlyph))
    		return false;
    	if(!super.equals((XYPlotGlyph)obj)){
    		return false;
    	}    	
    	return true;
    }

	public Object clone() throws CloneNotSupportedException  {
		XYPlotGlyph glyph = (XYPlotGlyph)super.clone();	
		return glyph;	
	}
	
    /**
     * 返回JSON格式的对象
     * 
     * @exception JSONException
     *                JSON生成异常
     * @return JSONObject 返回JSON对象
     */
    public JSONObject toJSONObject() throws JSONException 
    {
        JSONObject jo = super.toJSONObject();
        
        
        return jo;
    }
}
