/*
 * Lays out and paints a stock chart plot. For each non-null point of the first series it builds a
 * vertical line, a box or a close tick, and for some subtypes a volume bar on the second axis. It
 * then fits a trend line through the close positions and resolves label bounds in order. subType
 * picks the variant: 0 is a tick, 1 an up/down box, 2 a tick plus volume, 3 a box plus volume.
 * When an error text glyph is set, layout only positions that text, and draw paints it before the
 * regular plot content.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.FoldLine;
import com.fr.chart.plot.DataPoint4Stock;
import com.fr.chart.plot.DataSeries;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class StockPlotGlyph extends RectanglePlotGlyph {
	private static final long serialVersionUID = 3316033411141629460L;
    public static final String XML_TAG = "StockPlotGlyph";
    //stock的子图形类型
	private int subType = 0;
	
	/**
	 * When non-null, layout skips every data point and only places this text; its bounds are
	 * relative to the plot's origin.
	 */
	private TextGlyph errTextGlyph = null ;  //提示错误内容的Glyph 
	
    //上下线的样式和颜色
    private int highLowLineStyle = 1;
    /**
     * The high-low color and style are applied to the vertical line only in subtypes 0 and 2;
     * subtypes 1 and 3 color the line with the up or down box background instead.
     */
    private Color highLowLineColor = Color.GRAY;
    //上下箱体边界线style及边界线color，上下箱体背景
    private int upBarBorderLineStyle = 1;
    /**
     * The up and down colors and border styles are used only by dealUpDown, so they affect
     * subtypes 1 and 3.
     */
    private Color upBarBorderLineBackground = Color.RED;
    private Color upBarBackground = Color.RED;//箱体背景色

    private int downBarBorderLineStyle = 1;
    private Color downBarBorderLineBackground = Color.GREEN;
    private Color downBarBackground = Color.GREEN;

	public StockPlotGlyph(){
	}


      /**
     * 布局坐标轴组件，包括坐标轴，marker，axisLabels等
     */
    public void layoutAxisGlyph(double rotation, int renderType) {
        // Lays out the x axis together with both value axes; the second axis is the one volume
        // bars are measured on.
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), rotation, renderType);
    }

    /**
     * 按照高开低收值布局
     */
    public void layoutDataSeriesGlyph(int maxSeries) {

        //计算label bounds 时所需要的
        GeneralPath shapes = new GeneralPath();

        Rectangle2D bounds = getBounds();

        //错误文本的情况
        if (getErrTextGlyph() != null){
            // The error band is 20 high and starts 7 above the vertical middle; in a 200 high plot
            // it spans y 93 to 113 across the full width.
            getErrTextGlyph().setBounds(new Rectangle2D.Double(0, bounds.getHeight() / 2 - 7, bounds.getWidth(), 20));
            // Returning here leaves data points, trend line and labels without new layout.
            return;
        }

        double yValue = 0.0d;
        double unitLen = 0d;
        // yValue is the second axis's crossing value and serves as the base of the volume bars;
        // without a second axis it stays 0.
        if (getSecondAxisGlyph() != null) {
            yValue = getSecondAxisGlyph().getCrossValueInPlot();
        }

       unitLen = getxAxisGlyph().getUnitLen();

        // Box width is the unit length minus its truncated half, and at least 1: a unit of 25
        // gives 25 - 12 = 13, and a unit of 1 gives 1.
        double bWidth = Math.max(unitLen-(int)(unitLen/2), 1);
        // Volume bars use the whole-number part of the box width and are centered on x.
        double vol_width = (int)bWidth;
        // Only the first series is laid out.
        DataSeries ds = getSeries(0);

        // The first pass counts non-null points so the coordinate arrays hold exactly one entry
        // per drawn point.
        int validNum = 0;
        for (int i = 0; i < ds.getDataPointCount(); i++){
            if (!ds.getDataPoint(i).isValueIsNull()) {
                validNum ++;
            }
        }

        //记录所有点的坐标,用于趋势线拟合
        double[] xPoints = new double[validNum], yPoints = new double[validNum];
        // validNum is reused as the write index into the arrays.
        validNum = 0;
        for (int i = 0, size = ds.getDataPointCount(); i < size; i++) {
            DataPoint4Stock dp = (DataPoint4Stock)ds.getDataPoint(i);
            if (dp.isValueIsNull()){
                continue;
            }
            // values[0] feeds the volume bar on the second axis, and values[1] to values[4] are
            // read as high, low, open and close on the first axis, so the array needs at least
            // five entries.
            double[] values = dp.getStockValues();
            double high = values[0];

            double stock_high = values[1];
            double stock_low = values[2];
            double stock_open = values[3];
            double stock_close = values[4];

            // x is the middle of category i; i also counts null points, so a gap keeps its slot on
            // the axis.
            float x = (float) getxAxisGlyph().getPoint2D(i + 0.5).getX();
            // Each price is mapped to a screen y and clamped into the plot height by
            // getValueInBounds.
            float y1 = getValueInBounds((float) getyAxisGlyph().getPoint2D(stock_low).getY());
            float y2 = getValueInBounds((float) getyAxisGlyph().getPoint2D(stock_open).getY());
            float y3 = getValueInBounds((float) getyAxisGlyph().getPoint2D(stock_high).getY());
            float y4 = getValueInBounds((float) getyAxisGlyph().getPoint2D(stock_close).getY());

            //高低价格部分
            FoldLine line = new FoldLine();
            GeneralPath linePath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
            // The vertical line runs at x from y1 to y2.
            linePath.moveTo(x, y1);
            linePath.lineTo(x, y2);
            line.setGeneralPath(linePath);
            dp.setHighLowLine(line);

            ShapeGlyph bar = new ShapeGlyph();

            dp.setDrawImpl(bar);

            if (getSubType() == 0) {
                // Subtype 0 draws a 1 pixel high tick at the close position, bWidth wide and
                // ending at x, so it sits left of the line.
                Rectangle2D.Double shape = new Rectangle2D.Double(x - bWidth, y4, bWidth, 1);
                bar.setShape(shape);
                bar.getInfo().dealCondition(getConditionCollection(), dp);

                //修正line的style和颜色
                line.getLineStyleInfo().getAttrLineColor().setSeriesColor(highLowLineColor);
                line.getLineStyleInfo().getAttrLineStyle().setLineStyle(highLowLineStyle);
            } else if (getSubType() == 1) {
                // Subtype 1 leaves the box extent and colors to dealUpDown, with no volume bar.
                dealUpDown(y3, y4, x, line, bar, bWidth, null);
            } else if (getSubType() == 2) {
                //成交量
                double v_ty = getSecondAxisGlyph().getPoint2D(high).getY();
                // Subtypes 2 and 3 call the second axis directly, so one must be set; the volume
                // bar spans from the y of values[0] to the y of the crossing value.
                double v_h = getSecondAxisGlyph().getPoint2D(yValue).getY() - v_ty;
                ShapeGlyph vol = new ShapeGlyph();
                Rectangle2D.Double vol_shape = new Rectangle2D.Double(x - vol_width /2, v_ty, vol_width, v_h);
                dp.setVolumeGlyph(vol);

                vol.setShape(vol_shape);
                vol.getInfo().dealCondition(getConditionCollection(), dp);
               
                Rectangle2D.Double shape = new Rectangle2D.Double(x - bWidth, y4, bWidth, 1);
                bar.setShape(shape);
                bar.getInfo().dealCondition(getConditionCollection(), dp);

                //修正line的style和颜色
                line.getLineStyleInfo().getAttrLineColor().setSeriesColor(highLowLineColor);
                line.getLineStyleInfo().getAttrLineStyle().setLineStyle(highLowLineStyle);
            } else if (getSubType() == 3) {
                //成交量
                double v_ty = getSecondAxisGlyph().getPoint2D(high).getY();
                double v_h = getSecondAxisGlyph().getPoint2D(yValue).getY() - v_ty;
                ShapeGlyph vol = new ShapeGlyph();
                Rectangle2D.Double vol_shape = new Rectangle2D.Double(x - vol_width /2, v_ty, vol_width, v_h);
                dp.setVolumeGlyph(vol);

                vol.setShape(vol_shape);
                vol.getInfo().dealCondition(getConditionCollection(), dp);

               
                // The volume bar is passed along so it takes the same up or down color as the box.
                dealUpDown(y3, y4, x, line, bar, bWidth, vol);
            }

            // Label bounds are gathered per point in shapes and then resolved together by
            // dealLabelBoundsInOrder.
            dealDataPointLabelBounds(dp, shapes, maxSeries);

            // The trend line is fitted through each drawn point's x and close y.
            xPoints[validNum] = x;
            yPoints[validNum] = y4;
            validNum++;
        }

        //设置趋势线
        trendLineFitting(xPoints, yPoints, 0);

        dealLabelBoundsInOrder();


    }

     /**
      * Clamps a screen y into the range 0 to the plot height: with a height of 200, -5 becomes 0
      * and 230 becomes 200.
      */
     private float getValueInBounds(float v){
        if (v < 0){
            v = 0;
        }

        if (v  > getBounds().getHeight()){
            v = (float) getBounds().getHeight();
        }

        return v;
    }

    //按涨跌设置箱体形状和颜色
     private void dealUpDown(double y3, double y4, double x, FoldLine line, ShapeGlyph bar, double bWidth, ShapeGlyph vol) {
        Rectangle2D.Double shape;
        // y3 comes from the high price and y4 from the close. The box is centered on x and spans
        // between them. It takes the up style when y3 > y4 and the down style otherwise, so equal
        // values give a zero-height down box.
        if (y3 > y4) {
            //红色部分
            shape = new Rectangle2D.Double(x - bWidth / 2, y4, bWidth, y3 - y4);
            bar.setBackground(ColorBackground.getInstance(upBarBackground));
            bar.setBorderBackground(upBarBorderLineBackground);
            bar.setBorderStyle(upBarBorderLineStyle);
            bar.setShape(shape);
            //修正line的style和颜色
            line.getLineStyleInfo().getAttrLineColor().setSeriesColor(upBarBackground);

            //修正成交量的颜色
            if (vol != null) {
                vol.setBackground(ColorBackground.getInstance(upBarBackground));
            }

        } else {
            //绿色部分
            shape = new Rectangle2D.Double(x - bWidth / 2, y3, bWidth, y4 - y3);
            bar.setBackground(ColorBackground.getInstance(downBarBackground));
            bar.setBorderBackground(downBarBorderLineBackground);
            bar.setBorderStyle(downBarBorderLineStyle);
            bar.setShape(shape);
            //修正line的style和颜色
            line.getLineStyleInfo().getAttrLineColor().setSeriesColor(downBarBackground);

            //修正成交量的颜色
            if (vol != null) {
                vol.setBackground(ColorBackground.getInstance(downBarBackground));
            }
        }
    }

    public void draw(Graphics graphics, int renderType) {

        Graphics2D g2d = (Graphics2D) graphics;

        // The error text bounds are relative to the plot, so the origin moves to the plot corner
        // before drawing them and moves back before the regular content.
        g2d.translate(getBounds().getX(), getBounds().getY());

        //画错误文本
        if (errTextGlyph != null){
            errTextGlyph.draw(g2d, renderType);
        }

        g2d.translate(-getBounds().getX(), -getBounds().getY());

        // Plot content is drawn after the error text, so it paints over it.
        super.draw(g2d, renderType);
    }

	/**
	 * Layout handles the values 0 to 3; with any other value, each point's bar glyph is left
	 * without a shape.
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}
	
	public int getSubType(){
		return subType;
	}

	public void setErrTextGlyph(TextGlyph errTextGlyph) {
		this.errTextGlyph = errTextGlyph;
	}

	public TextGlyph getErrTextGlyph() {
		return errTextGlyph;
	}

	public void setUpBarBorderLineStyle(int upBarBorderLineStyle) {
		this.upBarBorderLineStyle = upBarBorderLineStyle;
	}

	public int getUpBarBorderLineStyle() {
		return upBarBorderLineStyle;
	}

	public void setUpBarBorderLineBackground(Color upBarBorderLineBackground) {
		this.upBarBorderLineBackground = upBarBorderLineBackground;
	}

	public Color getUpBarBorderLineBackground() {
		return upBarBorderLineBackground;
	}

	public void setUpBarBackground(Color upBarBackground) {
		this.upBarBackground = upBarBackground;
	}

	public Color getUpBarBackground() {
		return upBarBackground;
	}

	public void setDownBarBorderLineStyle(int downBarBorderLineStyle) {
		this.downBarBorderLineStyle = downBarBorderLineStyle;
	}

	public int getDownBarBorderLineStyle() {
		return downBarBorderLineStyle;
	}

	public void setDownBarBorderLineBackground(Color downBarBorderLineBackground) {
		this.downBarBorderLineBackground = downBarBorderLineBackground;
	}

	public Color getDownBarBorderLineBackground() {
		return downBarBorderLineBackground;
	}

	public void setDownBarBackground(Color downBarBackground) {
		this.downBarBackground = downBarBackground;
	}

	public Color getDownBarBackground() {
		return downBarBackground;
	}

	public void setHighLowLineStyle(int highLowLineStyle) {
		this.highLowLineStyle = highLowLineStyle;
	}

	public int getHighLowLineStyle() {
		return highLowLineStyle;
	}

	public void setHighLowLineColor(Color highLowLineColor) {
		this.highLowLineColor = highLowLineColor;
	}

	public Color getHighLowLineColor() {
		return highLowLineColor;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof StockPlotGlyph)) {
			return false;
		}
		StockPlotGlyph pg = (StockPlotGlyph) obj;

		// Only subType and the error text are compared beyond the parent; plots that differ only
		// in colors or line styles are equal.
		if (!super.equals(pg)) {
			return false;
		}

		if(pg.subType != subType) {
			return false;
		}
		if (!ComparatorUtils.equals(pg.errTextGlyph, errTextGlyph)) {
			return false;
		}
		
		return true;
	}


	public Object clone() throws CloneNotSupportedException {
		StockPlotGlyph pg = (StockPlotGlyph) super.clone();
		// The error text is cloned so the copy does not share it; the Color fields are immutable
		// and stay shared.
		if (errTextGlyph != null) {
			pg.errTextGlyph = (TextGlyph)errTextGlyph.clone();
		}
		return pg;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		// Line styles are always written, while each color is written as CSS text only when
		// non-null.
		jo.put("subType", subType);
		jo.put("upBarBorderLineStyle", upBarBorderLineStyle);
		if(getUpBarBorderLineBackground()!= null) {
			jo.put("upBarBorderLineBackground", Utils.javaColorToCSSColor(getUpBarBorderLineBackground()));
		}
		if(upBarBackground != null) {
			jo.put("upBarBackground", Utils.javaColorToCSSColor(upBarBackground));
		}
		jo.put("downBarBorderLineStyle", downBarBorderLineStyle);
		if(getDownBarBorderLineBackground()!= null) {
			jo.put("downBarBorderLineBackground", Utils.javaColorToCSSColor(getDownBarBorderLineBackground()));
		}
		if(downBarBackground != null) {
			jo.put("downBarBackground", Utils.javaColorToCSSColor(downBarBackground));
		}
		jo.put("highLowLineStyle", highLowLineStyle);
		if(highLowLineColor != null) {
			jo.put("highLowLineColor", Utils.javaColorToCSSColor(highLowLineColor));
		}
		if(errTextGlyph != null) {
			jo.put("errTextGlyph", errTextGlyph.toJSONObject());
		}
		return jo;
	}

	/**
	 * The XML tag doubles as the plot type name.
	 */
	public String getPlotGlyphType(){
		return XML_TAG;
	}

}// end class StockPlotGlyph
