/*
 * Draws one horizontal value axis inside a band of a range chart. Each band gets a left-to-right
 * gradient ground, grid lines that reach across the whole plot height, and tick labels placed
 * above the band. init sets the band bounds, origin and lengths, and must run before the point
 * mapping and drawing that the base class does. Drawing works in band-local coordinates:
 * drawAxisGrid shifts the graphics to the band's corner, so getGridLine subtracts the band's y to
 * reach the plot's top and bottom. The two gradient colors also take part in equality and JSON
 * output.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.condition.TextAttr;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class RangeAxisGlyph extends ValueAxisGlyph {

    private static final long serialVersionUID = -3771020074467579784L;
    /**
     * Gradient colors for the band ground, the left one at x 0 and the right one at the axis end.
     */
    private Color leftColor = new Color(215,214,214);
    private Color rightColor= new Color(240,239,239);
    
    public void setLeftColor(Color leftColor){
        this.leftColor=leftColor;
    }
    
    public Color getLeftColor(){
        return this.leftColor;
    }

    public void setRightColor(Color rightColor){
        this.rightColor=rightColor;
    }
    
    public Color getRightColor(){
        return this.rightColor;
    }

    
    /**
     *进行一些数据转型，参数的变化
     * @param rectangle2d2  坐标轴所占区域(实际去除标题和图例后剩下的区域)
     * @param axisLength 坐标轴网格线的长度
     */
    public void init(Rectangle2D rectangle2d2,double axisLength) {
        // The origin is band-relative: x 0 at the band's left edge and y at its vertical middle,
        // so a band 50 high gets origin (0, 25).
        this.setBounds(rectangle2d2);
        this.setOrigin(new Point2D.Double(0, rectangle2d2.getHeight() / 2));

        // The axis spans the band's full width, while grid lines use the separate length passed
        // in, which the plot supplies as its full height.
        this.setAxisLength(rectangle2d2.getWidth());
        this.setAxisGridLength(axisLength);
    }
    
    /**
     * 用于处理由于标签的大小影响坐标轴的显示，因此在此调整坐标轴对应的区域大小
     * @param bounds  坐标轴对应区域
     * @param labelWidth 标签对应的宽度
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D bounds,int labelWidth){    
        // Only the label width is used here; the bounds argument is not touched.
        dealAlertLabelWidth(labelWidth);
    }
    
    
    protected void drawAxisGrid(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Shift to the band's top-left corner so the inherited grid and the ground both draw in
        // band-local coordinates; the matching reverse shift at the end restores the caller's
        // origin.
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());
        super.drawAxisGrid(g);
        // The ground is filled after the grid, so inside the band it paints over the grid lines,
        // while the parts of the lines above and below the band stay visible.
        drawAxisGround(g); 
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());

    }
    
    private void drawAxisGround(Graphics g){
        Graphics2D g2d = (Graphics2D) g;
        // The previous paint is saved and put back so the gradient does not carry over into later
        // drawing.
        Paint oldPaint=g2d.getPaint();

        Point2D start = new Point2D.Double(0,this.getBounds().getHeight()/2);
        Point2D end = new Point2D.Double(this.axisLength,this.getBounds().getHeight()/2);
        // Both gradient points lie on the band's horizontal middle, so the color changes only from
        // left to right; the cyclic flag makes it repeat past the axis end rather than hold the
        // end color.
        GradientPaint myGradient = new GradientPaint(start,this.getLeftColor(),end,this.getRightColor(),true);
        g2d.setPaint(myGradient);
        Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, this.axisLength, this.getBounds().getHeight());

        g2d.fill(rect);
        g2d.setPaint(oldPaint);

    }
    
    /**
     * 返回数轴刻度线对应的线的数组
     * @param value 当前对应的刻度
     */
    protected Line2D[] getGridLine(double value) {
        Point2D point = getPoint2D(value);
        // Coordinates are band-local, so starting at minus the band's y reaches the top of the
        // plot. For example, a band at y 100 in a plot 400 high gives a line from -100 to 300,
        // which is 0 to 400 in plot space.
        Line2D.Double gridLine = new Line2D.Double(point.getX(), 0 - bounds.getY(),
        		point.getX(), plotZeroBounds.getHeight() - bounds.getY());
        return new Line2D[] { gridLine };

    }

    
    /**
     * 画出坐标轴每个刻度对应的label
     * @param g 画笔
     * @param value 此label对应的刻度值
     * @param offsetValue 偏移的距离
     * @param label 此次label对应的字符串
     * @param labelPosition 已占用的label区域
     * @param anchor 文本布局参数
     */
    protected void drawLabel(Graphics g, double value, double offsetValue,
            String label, GeneralPath labelPosition, int anchor) {
        if (!this.isShowAxisLabel()) {
            return;
        }
        Point2D point = getPoint2D(value + offsetValue);
    
        TextAttr textAttr = this.getTextAttr();
        // A missing text style falls back to a default TextAttr so that measuring and drawing
        // still work.
        if(textAttr == null) {
        	textAttr = new TextAttr();
        }
        Dimension2D textSize = TextGlyph.calculateTextDimension(label, textAttr, anchor);

        // 标签对齐
        Rectangle2D.Double labelBounds = null;         
            // The label is centered horizontally on the tick, and its bottom edge sits 16 above
            // the point lifted by half the band height. For example, point y 25, band height 50
            // and text 12 high give a top of 25 - 25 - 12 - 16 = -28.
            labelBounds = new Rectangle2D.Double(
                       point.getX() - textSize.getWidth() / 2,point.getY()  - this.getBounds().getHeight() / 2 - textSize.getHeight() - 4 - 12, 
                     textSize.getWidth(), textSize.getHeight());

        // 是否对label间隔
        if (getLabelNumber() != 0) {// 间隔
                // When a label number is set, each label is drawn without any overlap check.
                TextGlyph.drawLabel(g, label, textAttr,  labelBounds, anchor);
        } else if (false == labelPosition.intersects(labelBounds)) {// 不间隔
            // Otherwise a label is drawn only if it misses all earlier ones. Its bounds are added
            // to the shared path, so later labels in the same pass are checked against it.
            labelPosition.append(labelBounds, false);
            TextGlyph.drawLabel(g, label, textAttr, labelBounds,  anchor);
        }

    }


    
    /**
     * 计算预警线标签的位置
     * @param point 预警线标签的起点
     * @param size 预警线标签的大小
     * @param pointList 已占用的标签区域
     * @param position 预警线标签所在的位置
     */
    protected Rectangle2D getAlertLabelBounds(Point2D  point,Dimension2D size, GeneralPath pointList,
            int position) {
        Rectangle2D labelBounds = null;
        Rectangle2D.Double rangeRect=null;
        // Position 2 places the label box and its allowed range at the bottom of the plot,
        // maxLeftAlert high; any other position places them at the plot's top, maxRightAlert high.
        // Subtracting the band's y turns plot coordinates into band-local ones.
        if (position == 2) {
       
            rangeRect = new Rectangle2D.Double(0,plotZeroBounds.getHeight()-
                    this.getBounds().getY()-maxLeftAlert,this.getBounds().getWidth(),maxLeftAlert);
            labelBounds =new Rectangle2D.Double(point.getX(),plotZeroBounds.getHeight()-
                    this.getBounds().getY()-maxLeftAlert, size.getWidth(), size.getHeight());
        
        } else {           
            rangeRect = new Rectangle2D.Double(0,-this.getBounds().getY(),this.getBounds().getWidth(),maxRightAlert);
            labelBounds = new Rectangle2D.Double(point.getX(), -this.getBounds().getY(), size.getWidth(), size.getHeight());
           
        }
        // The candidate box, the allowed range and the occupied labels go to dealIntersectsBounds,
        // and its result is what this method returns.
        labelBounds=dealIntersectsBounds(rangeRect,pointList,labelBounds);
      
        return labelBounds;
    }

 


    /**
     * 比较两个坐标轴是否完全一样
     * @param obj 另一个坐标轴对象
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof RangeAxisGlyph)) return false;
        RangeAxisGlyph rangeAxisGlyph = (RangeAxisGlyph) obj;
        if(!super.equals(rangeAxisGlyph)) return false;
        // Both colors null counts as equal; one null and one set does not.
        if(rangeAxisGlyph.getLeftColor()!=null){
            if(!rangeAxisGlyph.getLeftColor().equals(this.getLeftColor())){
                return false;
            }
        }else{
            if(this.getLeftColor()!=null){
                return false;
            }
        }
        if(rangeAxisGlyph.getRightColor()!=null){
            if(!rangeAxisGlyph.getRightColor().equals(this.getRightColor())){
                return false;
            }
        }else{
            if(this.getRightColor()!=null){
                return false;
            }
        }
        return true;
    }   
    
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        if(leftColor != null){
            // Colors are written as CSS color strings and are left out when null.
            jo.put("leftColor", Utils.javaColorToCSSColor(leftColor));
        }
        if(rightColor != null){
            jo.put("rightColor", Utils.javaColorToCSSColor(rightColor));
        }

        return jo;
    }
    
    
    public String getJSAxisType() {
        return "RangeAxisGlyph";
    }
}
