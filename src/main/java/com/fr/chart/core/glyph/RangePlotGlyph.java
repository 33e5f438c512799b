/*
 * Lays out and draws a range chart in which each category gets its own horizontal band with its
 * own RangeAxisGlyph, and each series value becomes a thin vertical bar on that band.
 * layoutAxisGlyph must run before layoutDataSeriesGlyph, because the latter looks up band i in
 * rangeAxisGlyphList for category i. The rangeAxisGlyph field is a template for the bands' style,
 * and it, not the per-band list, is what equals and toJSONObject use. Drawing shifts to the plot's
 * corner so that each band's plot-relative bounds can be applied in turn.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RangePlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = -3079867047500181470L;
    /**
     * Upper limit on a band's height.
     */
    public static final double RectHeight=50;
    private  RangeAxisGlyph  rangeAxisGlyph=new RangeAxisGlyph();
    /**
     * Width of each value bar.
     */
    private  double seriesWidth=2;
    /**
     * One laid-out axis per category, rebuilt by each call to layoutAxisGlyph.
     */
    private List rangeAxisGlyphList=new ArrayList();
    

    public void layoutAxisGlyph(double categoryLen,int labelWidth) {
        // Cleared first so that a repeated layout replaces the bands instead of appending to them.
        rangeAxisGlyphList.clear();
        int categorySize=this.getCategoryCount();
        for(int i=0;i<categorySize;i++){            
            double height=this.getBounds().getHeight();
            double width=this.getBounds().getWidth();
            // Band height is half the even spacing, capped at RectHeight, and bands are centered
            // at height*(i+1)/(count+1). For example, height 400 and 3 categories give 400/6 =
            // 66.7, capped to 50, with centers at 100, 200 and 300, so band 0 spans y 75 to 125.
            double rectangleHeight=height/(categorySize*2)>RectHeight?RectHeight:height/(categorySize*2);
            Rectangle2D.Double rangeRectangle2D=new Rectangle2D.Double(0,height*(i+1)/(1+categorySize)-rectangleHeight/2,width,rectangleHeight);
            RangeAxisGlyph axis=new RangeAxisGlyph();
            try {                
                // Each band copies the template's style. If cloning fails, the error is logged and
                // a default axis is used instead.
                axis=(RangeAxisGlyph)rangeAxisGlyph.clone();                
            } catch (CloneNotSupportedException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
            // Order matters here: the label width is applied, the plot bounds are set so grid
            // lines can span the full height, init fixes the bounds and lengths, and only then is
            // the unit length computed from them.
            axis.dealPlotBoundsWithAxisLabel(rangeRectangle2D,labelWidth);
            axis.setPlotZeroBounds(this.getBounds());
            axis.init(rangeRectangle2D,height);
            axis.calculateAxisLengthUnit();   
            rangeAxisGlyphList.add(axis);
        }
    }
    
    
    public void layoutDataSeriesGlyph(int labelWidth) {

        GeneralPath alertPointList = new GeneralPath();
        for(int i=0;i<this.getCategoryCount();i++){
          
            for (int j = 0; j < this.getSeriesSize(); j++) {
                DataSeries series = this.getSeries(j);
                DataPoint dataPoint = series.getDataPoint(i);
                // A null value gets no bar and no label.
                if(dataPoint.isValueIsNull()){
                    continue;
                }
                RangeAxisGlyph axisGlyph=(RangeAxisGlyph)rangeAxisGlyphList.get(i);
                Point2D point2d=axisGlyph.getPoint2D(dataPoint.getValue());
                double width=this.getSeriesWidth();
                double height=axisGlyph.getBounds().getHeight();
                double startY=axisGlyph.getBounds().getY();
                // The bar is seriesWidth wide, centered on the value's x, and as tall as the band;
                // adding the band's y moves the axis point from band-local to plot coordinates.
                // For example, width 2 and x 120 give a bar from 119 to 121.
                Rectangle2D.Double rectangle2D=new Rectangle2D.Double(point2d.getX()-width/2,startY+point2d.getY()-height/2,width,height);
                ShapeGlyph glyph = new ShapeGlyph(rectangle2D);            
                glyph.getInfo().dealCondition(
                        this.getConditionCollection(), dataPoint);


                dataPoint.setDrawImpl(glyph);
                // A single alertPointList is shared by all points, so their labels are checked
                // against each other.
                this.dealDataPointLabelBounds(dataPoint, alertPointList, labelWidth);

            }
        }
        // Runs once, after every point has its label bounds.
        this.dealLabelBoundsInOrder();
    }
    
    

    
    /**
     * 子节点选择时的迭代器，用于获取子节点
     * @return 子节点的迭代器
     */
    public Iterator selectableChildren() {
        List list = new ArrayList();
        if (rangeAxisGlyphList != null&&rangeAxisGlyphList.size()>0) {
            list.addAll(rangeAxisGlyphList);
        }
        // Superclass children come first, then the bands in category order.
        IteratorChain chain = new IteratorChain(new Iterator[] {
                super.selectableChildren(), list.iterator() });
        return chain;
    }
    
    
    public void draw(Graphics g, int width) {
        super.drawInfo(g);
        Graphics2D g2d=(Graphics2D)g;
        // The grids of all bands are drawn before any band axis, so no band's grid covers another
        // band's axis.
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());        
        this.drawAxisGird(g);
        if (rangeAxisGlyphList != null&&rangeAxisGlyphList.size()>0) {
            for (int i = 0; i < rangeAxisGlyphList.size(); i++) {         
               ((RangeAxisGlyph) rangeAxisGlyphList.get(i)).draw(g2d, width);
            }
        }
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
        
        // The superclass draw runs last, in the caller's coordinates.
        super.draw(g2d, width);
    }
    
    /**
     * Expects the graphics to be already shifted to the plot's corner, since each band shifts only
     * by its own plot-relative bounds.
     */
    public void drawAxisGird(Graphics g){
        if (rangeAxisGlyphList != null&&rangeAxisGlyphList.size()>0) {
            for (int i = 0; i < rangeAxisGlyphList.size(); i++) {         
               ((RangeAxisGlyph) rangeAxisGlyphList.get(i)).drawAxisGrid(g);
            }
        }
    }
    
    

    public void setRangeAxisGlyph(RangeAxisGlyph rangeAxisGlyph) {
        this.rangeAxisGlyph = rangeAxisGlyph;
    }

    public RangeAxisGlyph getRangeAxisGlyph() {
        return this.rangeAxisGlyph;
    }
    
    public void setSeriesWidth(double seriesWidth){
        this.seriesWidth=seriesWidth;
    }
    
    public double getSeriesWidth(){
        return this.seriesWidth;
    }
    
    
    /**
     * 比较两个RangePlotGlyph 是否完全相同
     * @param obj object
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof RangePlotGlyph)) return false;
        RangePlotGlyph rangePlot = (RangePlotGlyph) obj;
        if (!super.equals(rangePlot)) return false;
        if(rangePlot.getSeriesWidth()!=this.getSeriesWidth()){
            return false;
        }
        if(!ComparatorUtils.equals(rangePlot.rangeAxisGlyph, this.rangeAxisGlyph)){
            return false;
        }
        return true;
    }
    
    public Object clone() throws CloneNotSupportedException {
        RangePlotGlyph rangePlotGlyph = (RangePlotGlyph) super.clone();
        if (this.rangeAxisGlyph != null) {
            // The template is cloned so the copy's band style can change on its own; the band list
            // becomes a new list holding the same axis objects.
            rangePlotGlyph.rangeAxisGlyph = (RangeAxisGlyph)this.rangeAxisGlyph.clone();
        }
        if (this.rangeAxisGlyphList != null) {
            rangePlotGlyph.rangeAxisGlyphList = new ArrayList(this.rangeAxisGlyphList);
        }
   
        return rangePlotGlyph;
    }


    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        if (rangeAxisGlyph != null) {
            jo.put("rangeAxisGlyph", rangeAxisGlyph.toJSONObject());
        }
        jo.put("seriesWidth", this.getSeriesWidth());
        return jo;
    }
    
    
	public String getPlotGlyphType() {
		return "RangePlotGlyph";
	}

}
