/*
 * Base for charts with an x axis, a left y axis and an optional second y axis drawn over a
 * rectangular plot area. Layout hands the plot bounds to every axis together with the label width
 * and enforces a left offset. Each axis then computes its scale against the final rectangle, which
 * the plot adopts as its own bounds. Drawing paints the background, optional striped fills sized
 * from one main axis step and each axis's grid, then the superclass content, then the axes on top.
 * Series pick their y axis through an axis-position condition.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.IntervalColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.condition.AttrAxisPosition;
import com.fr.chart.core.FoldLine;
import com.fr.chart.plot.DataSeries;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 有x轴和y轴的方块图的父类
 */
public abstract class RectanglePlotGlyph extends PlotGlyph {


	private static final long serialVersionUID = 5255907684426431466L;
	private AxisGlyph xAxisGlyph; // x轴
    private AxisGlyph yAxisGlyph; // y轴
    private AxisGlyph secondAxisGlyph;//第二y轴
    //是否给坐标轴提示
    private boolean interactiveAxisTooltip = false;
    /**
     * Stripe colors; null means no stripes in that direction.
     */
    private Color horizontalIntervalBackgroundColor;
    private Color verticalIntervalBackgroundColor=null;
	
	
    /**
     * 布局x轴、y轴和第二y轴，并据此调整绘图区域
     * @param offset 绘图区域左侧至少保留的偏移
     * @param labelWidth 标签对应的宽度
     */
    public void layoutAxisGlyph(double offset, int labelWidth) {
    	// Delegates with this plot's own three axes, of which the second y axis may be null.
    	layoutDoubleAxisGlyph(this.getxAxisGlyph(),this.getyAxisGlyph(),this.getSecondAxisGlyph(),offset,labelWidth);
    }   

    protected void layoutDoubleAxisGlyph(AxisGlyph xAxisGlyph,AxisGlyph yAxisGlyph,AxisGlyph secondAxisGlyph,double offset, int labelWidth) {
        // axisBounds is handed to each axis and becomes the plot's new bounds at the end.
        Rectangle2D axisBounds = getBounds();
        xAxisGlyph.setBounds(getBounds());
        yAxisGlyph.setBounds(getBounds());
        yAxisGlyph.setPlotZeroBounds(getBounds());
        if(secondAxisGlyph != null) {
        	secondAxisGlyph.setBounds(getBounds());
        	secondAxisGlyph.setPlotZeroBounds(getBounds());
        }
        // The x, y and second axes each receive axisBounds together with the label width, in that
        // order.
        xAxisGlyph.dealPlotBoundsWithAxisLabel(axisBounds, labelWidth);
        yAxisGlyph.dealPlotBoundsWithAxisLabel(axisBounds, labelWidth);
        if(secondAxisGlyph != null) {
        	secondAxisGlyph.dealPlotBoundsWithAxisLabel(axisBounds, labelWidth);
        }
        // If fewer than offset units remain between the plot's left edge and the axis area, the
        // left edge moves right to exactly offset while the right edge stays put. For example,
        // plot x 10, axis x 20, width 300 and offset 30 give a margin of 10, so x becomes 40 and
        // width 300 - 30 + 20 - 10 = 280, keeping the right edge at 320.
        if (offset > 0) {
            if (axisBounds.getX() - this.getBounds().getX() < offset) {
            	axisBounds.setRect(this.getBounds().getX() + offset, axisBounds.getY(), axisBounds.getWidth()-offset+axisBounds.getX()-this.getBounds().getX(), axisBounds.getHeight());
            }
        }
        // Scales are computed only after the label and offset steps, so all axes work on the same
        // final rectangle.
        xAxisGlyph.calculateAxisGlyph(axisBounds);
        yAxisGlyph.calculateAxisGlyph(axisBounds);
        if(secondAxisGlyph != null) {
        	secondAxisGlyph.calculateAxisGlyph(axisBounds);
        }
        // Set last, because the offset check above compares against the plot's previous bounds.
        this.setBounds(axisBounds);
    }

	/**
	 * 通过系列得到其对应的轴
	 * @param index 系列下标
	 * 
	 */
    public AxisGlyph getSeriesAxisGlyph(int index) {
    	
        // The condition lookup is keyed by series index and its result is dereferenced directly,
        // so it must return a value. A RIGHT position picks the second axis, which is null when
        // none is set; anything else picks the left y axis.
        AttrAxisPosition attrAxisPosition = (AttrAxisPosition)getConditionCollection().getConditionAttr(AttrAxisPosition.class, new Integer(index));
        AxisGlyph yAxisGlyph = (attrAxisPosition.getAxisPosition()).equals("RIGHT") ? getSecondAxisGlyph() : getyAxisGlyph();
    	return yAxisGlyph;
    }
    
    /**
     * 若有曲线, 则生成曲线.
     * 设置
     * 
     * @param drawCurve 是否生成曲线
     */
    public void dealLinePath(boolean drawCurve, GeneralPath linePoint, GeneralPath controlPoint, DataSeries series) {
        if (drawCurve) {
            // The curve is applied to linePoint before the fold line is built from it.
            FoldLine.curveTo(linePoint,controlPoint);
        }        
        FoldLine foldLine = new FoldLine(linePoint);
        series.setDrawImpl(foldLine);
        // Plot-wide shadow and outer light are copied only when set, and the series' conditions
        // are applied after them.
        if(this.getShadow()!=null)
            foldLine.getLineStyleInfo().setShadow(this.getShadow());
        if(this.getOuterLight()!=null)
            foldLine.getLineStyleInfo().setOuterLight(this.getOuterLight());
        foldLine.getLineStyleInfo().dealCondition(this.getConditionCollection(), series);
    }
	/**
	 * 设置x轴
	 * @param xAxisGlyph x轴
	 */
    public void setxAxisGlyph(AxisGlyph xAxisGlyph) {
        this.xAxisGlyph = xAxisGlyph;
    }
	/**
	 * 返回x轴
	 * @return x轴
	 */
    public AxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }
	
	/**
	 * 子节点选择时的迭代器，用于获取子节点
	 * 
	 * @return 子节点的迭代器
	 */
	public Iterator selectableChildren() {
		// Superclass children come first, then the x, y and second axes, skipping any that are
		// null.
		java.util.List list = new ArrayList();
		if (this.getxAxisGlyph() != null) {
			list.add(this.getxAxisGlyph());
		}
		if (this.getyAxisGlyph() != null) {
			list.add(this.getyAxisGlyph());
		}
		if(this.getSecondAxisGlyph() != null) {
			list.add(this.getSecondAxisGlyph());
		}
		IteratorChain chain = new IteratorChain(new Iterator[] {
				super.selectableChildren(), list.iterator() });
		return chain;
	}
	
	/**
	 * 画出所窗体内的数据，数据具体是什么样式，由子类实现
	 * @param g 画笔
	 */
	public void draw(Graphics g, int labelWidth) {
		Graphics2D g2d = (Graphics2D) g;
		// Background and grids are drawn first, then the superclass drawing, then the axes, so the
		// axes paint over both.
		drawInfo(g);
		super.draw(g2d, labelWidth);
		// Axis bounds are relative to the plot, so the graphics is shifted to the plot's corner
		// while the axes draw and shifted back afterwards.
		g2d.translate(this.getBounds().getX(),this.getBounds().getY());		
		if (xAxisGlyph != null) {
			this.xAxisGlyph.draw(g, labelWidth);
		}
		if (yAxisGlyph != null) {
			this.yAxisGlyph.draw(g, labelWidth);
		}
		if(secondAxisGlyph != null) {
			this.secondAxisGlyph.draw(g2d, labelWidth);
		}
		g2d.translate(-this.getBounds().getX(),-this.getBounds().getY());
	}
	
	private double getIntervalLength(boolean isHorizontal){
		// One main step is the unit length times the main unit; for example, 2 per unit and a main
		// unit of 20 give 40. Both the x and y axes must be set.
		double axisUnitX = this.getxAxisGlyph().getUnitLen()*this.getxAxisGlyph().getMainUnit();
		double axisUnitY = this.getyAxisGlyph().getUnitLen()*this.getyAxisGlyph().getMainUnit();
		// x轴位于上方或下方
		if(this.getxAxisGlyph().position == 3||this.getxAxisGlyph().position == 1){
			// When the x axis position is 3 or 1, horizontal stripes follow the x axis step and
			// vertical stripes follow the y step; otherwise the two steps swap.
			return (isHorizontal)?axisUnitX:axisUnitY;  			
		}else{
			return  (isHorizontal)?axisUnitY:axisUnitX; 			
		}
	}
	
	public void drawInfo(Graphics g){
		// The plot background is filled first so that stripes and grids lie on top of it.
		this.getInfo().paint(g, getOutline4Fill());
		if(getHorizontalIntervalBackgroundColor() != null){
			// Horizontal stripes use style 3 and vertical stripes use style 2, each with its step
			// from getIntervalLength, and both fill the same outline as the background.
			IntervalColorBackground intervalBackground = new IntervalColorBackground(getHorizontalIntervalBackgroundColor(), 3);
			intervalBackground.setIntervalLength(getIntervalLength(true));
			intervalBackground.paint(g, getOutline4Fill());
		}
		if(verticalIntervalBackgroundColor !=null){
			IntervalColorBackground intervalBackground = new IntervalColorBackground(verticalIntervalBackgroundColor, 2);
			intervalBackground.setIntervalLength(getIntervalLength(false));
			intervalBackground.paint(g, getOutline4Fill());
		}
		Graphics2D g2d=(Graphics2D)g;
		// Axis grid bounds are relative to the plot, so the grids are drawn with the graphics
		// shifted to the plot's corner.
		g2d.translate(this.getBounds().getX(), this.getBounds().getY());
		this.drawBackgroundGrid(g);
		g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
	}
	
	/**
	 * 画背景网格，包括x轴，y轴和次y轴的网格
	 * @param g 画笔
	 */
	public void drawBackgroundGrid(Graphics g) {
		Graphics2D g2d=(Graphics2D)g;
		// Each axis grid is shifted by its own bounds and shifted back right after, so the shifts
		// never add up across axes, and an axis without bounds draws no grid. The order is y, x,
		// then the second axis, so later grids paint over earlier ones.
		if (getyAxisGlyph() != null) {		
			if(getyAxisGlyph().getBounds() != null) {
		        Rectangle2D axisBounds = getyAxisGlyph().getBounds();
		        g2d.translate(axisBounds.getX(), axisBounds.getY());
				this.getyAxisGlyph().drawAxisGrid(g);		        
		        g2d.translate(-axisBounds.getX(), -axisBounds.getY());
			}
		}
		if (getxAxisGlyph() != null) {
			if(getxAxisGlyph().getBounds() != null) {
		        Rectangle2D axisBounds = getxAxisGlyph().getBounds();
		        g2d.translate(axisBounds.getX(), axisBounds.getY());
		        this.getxAxisGlyph().drawAxisGrid(g);
		        g2d.translate(-axisBounds.getX(), -axisBounds.getY());		        
			}
		}   
		if (getSecondAxisGlyph() != null) {
			if(this.getSecondAxisGlyph().getBounds() != null) {
		        Rectangle2D axisBounds = getSecondAxisGlyph().getBounds();
		        g2d.translate(axisBounds.getX(), axisBounds.getY());
		        this.getSecondAxisGlyph().drawAxisGrid(g);
		        g2d.translate(-axisBounds.getX(), -axisBounds.getY());
			}
		}
	}
	/**
	 * 设置左y轴
	 */
	public void setyAxisGlyph(AxisGlyph yAxisGlyph) {
		this.yAxisGlyph = yAxisGlyph;
	}
	/**
	 * 返回左y轴
	 */
	public AxisGlyph getyAxisGlyph() {
		return this.yAxisGlyph;
	}
	
	       
	/**
	 * 设置右y轴
	 * @param axisGlyph 右y轴
	 */
    public void setSecondAxisGlyph(AxisGlyph axisGlyph){
        this.secondAxisGlyph = axisGlyph;
    }
    /**
     * 返回右y轴
     */
    public AxisGlyph getSecondAxisGlyph(){
        return this.secondAxisGlyph;
    }
    
    public void setHorizontalIntervalBackgroundColor(Color horizontalIntervalBackgroundColor){
    	this.horizontalIntervalBackgroundColor = horizontalIntervalBackgroundColor;
    }
    public Color getHorizontalIntervalBackgroundColor(){
    	return this.horizontalIntervalBackgroundColor;
    }

	/**
     * 设置垂直方向间隔背景颜色
     * @param verticalIntervalBackgroundColor 背景颜色
     */
    public void setVerticalIntervalBackgroundColor(
			Color verticalIntervalBackgroundColor) {
		this.verticalIntervalBackgroundColor = verticalIntervalBackgroundColor;
	}
	/**
	 * 返回垂直方向间隔的背景颜色
	 */
	public Color getVerticalIntervalBackgroundColor() {
		return verticalIntervalBackgroundColor;
	}

	public void setInteractiveAxisTooltip(boolean interactiveAxisTootip){
		this.interactiveAxisTooltip = interactiveAxisTootip;
	}
	
	public boolean isInteractiveAxisTooltip(){
		return this.interactiveAxisTooltip;
	}

	/**
     * 转为json
     */
    public JSONObject toJSONObject() throws JSONException {
        // Null colors are left out, and each axis is written with its type name beside it so a
        // reader of the JSON can tell which axis class the data belongs to.
        JSONObject jo = super.toJSONObject();
        jo.put("interactiveAxisTooltip", interactiveAxisTooltip);
        if(horizontalIntervalBackgroundColor !=null){
        	jo.put("horizontalIntervalBackgroundColor", Utils.javaColorToCSSColor(horizontalIntervalBackgroundColor));
        }
        if(verticalIntervalBackgroundColor !=null){
            jo.put("verticalIntervalBackgroundColor", Utils.javaColorToCSSColor(verticalIntervalBackgroundColor));
        }
        if (xAxisGlyph != null) {
            jo.put("xAxisGlyphType", xAxisGlyph.getJSAxisType());
            jo.put("xAxisGlyph", xAxisGlyph.toJSONObject());
        }
        if (yAxisGlyph != null) {
            jo.put("yAxisGlyphType", yAxisGlyph.getJSAxisType());
            jo.put("yAxisGlyph", yAxisGlyph.toJSONObject());
        }
        if (secondAxisGlyph != null) {
            jo.put("secondAxisGlyphType", secondAxisGlyph.getJSAxisType());
            jo.put("secondAxisGlyph", secondAxisGlyph.toJSONObject());
        }
        return jo;
    }
    
    
    /**
     * 比较两个RectanglePlotGlyph是否一样
     * @param obj 另一个RectanglePlotGlyph
     * @return 是否一样，一样为true
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof RectanglePlotGlyph))
            return false;
        RectanglePlotGlyph rectanglePlotGlyph = (RectanglePlotGlyph) obj;
        // Axes and colors are compared field by field through ComparatorUtils, and the superclass
        // comparison runs only after all of these match.
        if(!ComparatorUtils.equals(this.xAxisGlyph, rectanglePlotGlyph.xAxisGlyph))
        	return false;
        if(!ComparatorUtils.equals(this.secondAxisGlyph, rectanglePlotGlyph.secondAxisGlyph))
        	return false;
        if(!(rectanglePlotGlyph.interactiveAxisTooltip == this.interactiveAxisTooltip))
        	return false;
        if(!ComparatorUtils.equals(rectanglePlotGlyph.horizontalIntervalBackgroundColor, this.horizontalIntervalBackgroundColor))
        	return false;
        if(!ComparatorUtils.equals(yAxisGlyph, rectanglePlotGlyph.yAxisGlyph))
        	return false;
        return super.equals(rectanglePlotGlyph);
    }
}
