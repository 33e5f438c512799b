/*
 * Area-chart series that adds a top fold line to the base series and paints it between the filled
 * area and the points: first drawImpl, then topFoldLine, then each data point.
 */
package com.fr.chart.plot;

import com.fr.chart.core.FoldLine;

import java.awt.Graphics;

/**
 * 面积图数据需要在本类中添加上FoldLine的数据
 *
 */
public class DataSeries4Area extends DataSeries{
	
	private static final long serialVersionUID = -6777899071944608526L;
	
	/**
	 * Optional; when it is null, draw skips it.
	 */
	private FoldLine topFoldLine = null;
	
	public DataSeries4Area(int seriesIndex) {
		super(seriesIndex);
	}
	
	/** 设置折线 */
	public void setTopFoldLine(FoldLine topFoldLine){
		this.topFoldLine = topFoldLine;
	}
	
	
	/** 得到Glyph的折线 */
	public FoldLine getTopFoldLine(){
		return this.topFoldLine;
	}
	
	
	/**
	 * The inherited toJSONObject writes this name under the key type.
	 */
	protected String getType() {
        return "DataSeries4Area";
    }
	
	
	/** 画面积数据包括背景和线条 */
	public void draw(Graphics g,int sType){
        if(this.drawImpl != null){
            this.drawImpl.draw(g, sType);
        }        
 
        if(this.topFoldLine != null){
        	this.topFoldLine.draw(g, sType);
        }
        
        for(int i = 0, countP = getDataPointCount(); i < countP; i++){
            this.getDataPoint(i).draw(g, sType);
        }
    }
}
