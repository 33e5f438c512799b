/*
 * Holds one chart series: an index, a name, an ordered list of data points, a list of trend-line
 * glyphs and an optional drawImpl glyph for the series' own graphics. Drawing happens in separate
 * passes that the caller invokes: draw paints drawImpl and then each point, while drawLabel and
 * drawTrendLine each handle their own layer. getShape merges drawImpl and the point shapes into
 * one path, and toJSONObject adds the points, index and name to the base glyph's JSON.
 */
package com.fr.chart.plot;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.core.glyph.TrendLineGlyph;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * 本类继承自SoloGlyph,为每一组数据的基类
 *
 */
public class DataSeries extends SoloGlyph {
	
	private static final long serialVersionUID = 6421947917220147755L;
	
    /**
     * Position of this series; it is compared in equals and written to JSON as seriesIndex.
     */
    private int seriesIndex;
	private String seriesName;
    //本组数据所含的数据点
    private List points = new ArrayList();
    //本组数据所含的趋势线集合
    private List trendLineList = new ArrayList();
    //对本组数据素图形的封装
    protected Glyph drawImpl;
    
    public DataSeries(){
        super();
    }
    
    public DataSeries(int seriesIndex){
        super();
        this.seriesIndex = seriesIndex;
    }
    

	public int getSeriesIndex() {
		return this.seriesIndex;
	}
	

	public void setSeriesIndex(int seriesIndex) {
		this.seriesIndex = seriesIndex;
	}
    
    public void setSeriesName(String seriesName){
        this.seriesName = seriesName;
    }
    
    public String getSeriesName(){
        return this.seriesName;
    }
    
    /**
     * Stores the given list itself rather than a copy; drawTrendLine casts every element to
     * TrendLineGlyph, and a null list makes drawing do nothing.
     */
    public void setTrendLineList(List trendLineList){
    	this.trendLineList = trendLineList;
    }
    
    public List getTrendLineList(){
    	return this.trendLineList;
    }
    
    /** 设置drawImpl */
    public void setDrawImpl(Glyph drawImpl){
        this.drawImpl = drawImpl;
    }
    
    
    public Glyph getDrawImpl(){
    	return this.drawImpl;
    }
    
    /** 添加一个数据点要素元素 */
    public void addDataPoint(DataPoint p){
        this.points.add(p);
    }
    
    
    /** 得到dataPoint的个数 */
    public int getDataPointCount(){
        if(this.points != null){
            return this.points.size();
        }
        
        return 0;
    }
    
    
    /** 得到索引为i的数据点 */
    public DataPoint getDataPoint(int i){
        // An index at or past the count returns a fresh empty DataPoint instead of failing; for
        // example, with 3 points, getDataPoint(5) gives a new DataPoint.
        if(i < getDataPointCount()){
            return (DataPoint)this.points.get(i);
        }
        
        return new DataPoint();
    }
      
    
    
    /** 画该组数据 */
    public void draw(Graphics g,int sType){
        // drawImpl is painted first so that the data points drawn in the loop below appear on top
        // of it.
        if(drawImpl != null){
            this.drawImpl.draw(g, sType);
        }
        
        for(int i = 0, countP = getDataPointCount(); i < countP; i++){
        	if(this.getDataPoint(i)!=null)
        		this.getDataPoint(i).draw(g, sType);
        }
    }
    
    
    /** 画出该组数据全部的标签 */
    public void drawLabel(Graphics g,int sType){
        for(int i = 0, countP = getDataPointCount(); i < countP; i++){
            this.getDataPoint(i).drawLabel(g, sType);
        }
    }
    
    /** 画出该组数据集的趋势线 */
    public void drawTrendLine(Graphics g, int sType){
    	if(getTrendLineList() == null || getTrendLineList().size() <= 0) return;
    	// Each element must be a TrendLineGlyph, or the cast fails.
    	for(int i = 0; i< getTrendLineList().size(); i++){
    		((TrendLineGlyph)getTrendLineList().get(i)).draw(g, sType);
    	}
    }
    
    
    
    /** 得到图元的形状 */
    public Shape getShape(){
        GeneralPath gp = new GeneralPath();
        
        if(this.drawImpl != null){
            // Appending with connect set to false keeps each piece as a separate subpath instead
            // of joining it to the previous one with a line segment.
            gp.append(this.drawImpl.getShape(), false);
        }
        
        for(int i = 0, countP = getDataPointCount(); i < countP; i++){
            Shape s = this.getDataPoint(i).getShape();
            // Points that report no shape add nothing to the path.
            if(s != null){
                gp.append(s, false);
            }
        }
            
        return gp;
    }
    
    
    
    public boolean equals(Object dataSeries){
        if(!(dataSeries instanceof DataSeries)){
            return false;
        }
        DataSeries ds = (DataSeries)dataSeries;
        // Two series are equal when index, name, point count, each point in order and drawImpl all
        // match; trend lines are not compared.
        if(ds.getSeriesIndex() != getSeriesIndex()){
        	return false;
        }
        
        if(!ComparatorUtils.equals(ds.getSeriesName(), getSeriesName())){
            return false;
        }
        if(ds.getDataPointCount() != getDataPointCount()){
            return false;
        }
        
        for(int i = 0; i < ds.getDataPointCount(); i++){
            if(!ComparatorUtils.equals(ds.getDataPoint(i), getDataPoint(i))){
                return false;
            }
        }
        if(!ComparatorUtils.equals(ds.getDrawImpl(), getDrawImpl())){
            return false;
        }
        
        return true;
    }
    
    
    
    
    protected String getType() {
        return "DataSeries";
    }
    
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("type", this.getType());
        
        if(getTrendLineList() != null){
        	jo.put("", "");
        }
        
        if(this.points != null && this.points.size() > 0){
        	List list = new ArrayList();
        	for(int i = 0; i < this.points.size(); i++){
        		DataPoint dp = (DataPoint)this.getDataPoint(i);
        		list.add(dp.toJSONObject());
        	}
        	// The point list is stored under the type name of the first point only; for example,
        	// if that point reports type X, the JSON gets key X holding one object per point.
        	jo.put(this.getDataPoint(0).getType(), list);
        }
        
        jo.put("seriesIndex", this.seriesIndex);
        jo.put("seriesName", this.seriesName);
        
        return jo;
    }
}
