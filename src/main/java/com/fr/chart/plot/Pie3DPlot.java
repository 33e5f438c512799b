/*
 * Extends the pie plot with a depth and a viewing projection for a three-dimensional pie.
 * createPlotGlyph reshapes the data with the inherited single-series conversion. It then lets the
 * parent copy the pie settings onto a Pie3DPlotGlyph and adds depth and projection on top. readXML
 * and writeXML carry the two extra values as Depth and Projection child elements, and clone and
 * equals take both into account.
 */
package com.fr.chart.plot;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.core.glyph.Pie3DPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

/**
 * 三维饼图的图表块。
 */
public class Pie3DPlot extends PiePlot implements Object3D {
	
	private static final long serialVersionUID = -5601071892216143828L;
	
	/** 三维深度*/
	private int depth = 20;
	/** 观察角度*/
	private Projection projection = new Projection();
	
	/**
	 * The default view is set here; readXML replaces the whole Projection when a Projection
	 * element is present.
	 */
	public Pie3DPlot() {
		this.projection.setRotation(0);
		this.projection.setElevation(25);
		this.projection.setFocus(800);
	}
	
   /**
     * 根据数据生成Glyph展现所有内容
     * @param data 数据
     * @return PlotGlyph
     */
    public PlotGlyph createPlotGlyph(ChartData data) {
        Pie3DPlotGlyph gl = new Pie3DPlotGlyph();
         
        // create65Data4New runs first, so data with one series and several categories is
        // transposed before install, as in the parent.
        install4PlotGlyph(gl, create65Data4New(data));
        return gl;
    }

    public void install4PlotGlyph(Pie3DPlotGlyph gl, ChartData data) {
        // The parent install comes first so the pie settings are in place before depth and
        // projection are added.
        super.install4PlotGlyph(gl, data);
        gl.setDepth(depth);
        gl.setProjection(projection);
    }

    protected void dealCondition(LineMarkerIcon icon, Object v) {
        // Only colour conditions are applied to the legend icon of a 3D pie.
        dealColorCondition(icon, v);
    }
    
    /**
     * 设置深度
     * @param depth 深度
     */
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	/**
	 * 返回深度
	 * @return 深度
	 */
	public int getDepth() {
		return this.depth;
	}
	
	/**
     * 设置透视
     * @param projection 透视
     */
	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
     * 返回透视
     * @return 透视
     */
	public Projection getProjection(){
		return this.projection;
	}
	
    /**
     * 读取
     * @param reader 读取流
     */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Projection".equals(tagName)) {
            	// A Projection element replaces the current projection with a newly read object.
            	this.projection = (Projection)reader.readXMLObject(new Projection());
            } else if ("Depth".equals(tagName)) {
                // A Depth element without a value attribute falls back to 20, the same as the
                // field default.
                this.setDepth(reader.getAttrAsInt("value", 20));
            }
        }
	}

	/**
	 * 输出
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        // The parent writes its own Plot element and pie attributes inside this one; Depth and
        // then Projection follow it.
        super.writeXML(writer);
        writer.startTAG("Depth").attr("value", this.getDepth()).end();
        if (this.projection != null){
        	this.projection.writeXML(writer);
        }
        writer.end();
	}
    
	/**
     * 克隆
     * @throws CloneNotSupportedException
     * @return 克隆后的对象
     */
    public Object clone() throws CloneNotSupportedException {
    	Pie3DPlot plot = (Pie3DPlot) super.clone();
    	if (this.projection != null) {
            // The projection is cloned separately so the copy does not share it with this plot.
            plot.projection = (Projection) projection.clone();
        }
    	return plot;
    }
    
    
    /**
     * 判断是否相等
     * @param obj 对象
     * @return 如果相等则返回true，不相等则返回false
     */
    public boolean equals(Object obj) {
	    if (!(obj instanceof Pie3DPlot)) {
	        return false;
	    }
	    Pie3DPlot plot = (Pie3DPlot) obj;
	    if (!super.equals(plot)) {
	        return false;
	    }
	    // Depth and projection are compared only after the parent fields have matched.
	    if (plot.getDepth() != this.getDepth()){
	    	return false;
	    }
	    if(!ComparatorUtils.equals(plot.projection, this.projection)){
	    	return false;
	    }
	    return true;
	}
    
}
