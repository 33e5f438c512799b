/*
 * Provides the shared layout, value-to-point mapping and drawing for chart axes, while subclasses
 * supply the axis line, ticks, grid, unit length and the cross and arrow values. A layout pass
 * first calls dealPlotBoundsWithAxisLabel, which measures labels and title and shrinks the plot
 * rectangle in place. It then calls calculateAxisGlyph, which fills the transient bounds, origin
 * and lengths and lets the subclass compute its unit length. Drawing and getPoint2D read that
 * state, so the layout pass must come first. When a Cubic with a projection is set, points and the
 * drawing translation are projected for 3D charts.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.axis.Axis;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.math.Projection;
import com.fr.chart.shape3d.Cubic;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 坐标轴图形基类
 */
public abstract class AxisGlyph extends SoloGlyph {
	private static final long serialVersionUID = -1928073768268210599L;
	
	private TextGlyph titleGlyph = null;
	/**
	 * Size of the measured title. It stays 0 by 0 without a title glyph, so layout and title
	 * placement then reserve no room for it.
	 */
	protected Dimension2D titleDim = new Dimension(0, 0);
	
	public static final float tickWidth = 1f;
	/**
	 * Main ticks are 8 units long. The same length is the minimum label thickness in
	 * getMaxLabelWidth and the extra gap added to a nonzero label width when the plot area is
	 * shrunk.
	 */
	public static final int mainTickLength = 8;
    public static final int secTickLength = 4;

    //位置属性
	protected transient Point2D originPoint;//zero point, origin value is 0 .
	/**
	 * Screen units per value unit, used by getPoint2D as unitLength * (value - cross value). init
	 * does not set it; calculateAxisLengthUnit runs after init in calculateAxisGlyph.
	 */
	protected transient double unitLength;

	/**
	 * Length along the axis: plot width for top and bottom axes, plot height for left and right
	 * ones. The title is centred on it.
	 */
	protected transient double axisLength;
	/**
	 * Length across the plot; each grid line extends this far from its axis point.
	 */
	protected transient double axisGridLength;
	
	/**
	 * Optional 3D coordinate system. When it has a projection, points, grid lines and the draw
	 * translation go through it.
	 */
	private transient Cubic cubic;

    //图形属性
	protected transient Rectangle2D plotZeroBounds;// plot area bounds but its crossvalue is 0
	/**
	 * Plot rectangle last passed to calculateAxisGlyph.
	 */
	protected transient Rectangle2D plotLastBounds;

	/**
	 * Label strip, set by init relative to the plot's top-left corner. draw translates to its
	 * corner before drawing.
	 */
	protected transient Rectangle2D bounds;
	/**
	 * Thickness of the label strip. It starts at one main tick length until
	 * dealPlotBoundsWithAxisLabel stores the measured value.
	 */
	protected transient double axisLabelWidth = mainTickLength;	//坐标轴label的宽度、高度

	/**
	 * Tick types become the flag of getTickLine: 1 points into the plot, 2 points away from it, 3
	 * crosses the axis, and any other value draws no tick.
	 */
	protected int tickMarkType = 2;		//主刻度标识类型
	protected int secTickMarkType = 1;	//次刻度标识类型
	
	//坐标轴位置: 1顶部, 2左边, 3底部, 4右边
	protected int position = 3;
	
	protected int mainGridStyle = 0;
	protected Color mainGridColor = null;
	protected int secondGridStyle = 0;
	protected Color secondGridColor = null;
	
	/**
	 * Colour and style of tick lines. A null colour or style 0 makes drawTickLine draw nothing.
	 */
	protected Color lineColor = new Color(0xB0, 0xB0, 0xB0);
	protected int lineStyle = 1;
	
	protected TextAttr textAttr = new TextAttr();
	/**
	 * Label format. When it is null, value2String falls back to ChartUtils.generalFormat.
	 */
	protected Format format;
	
	/**
	 * With 0, drawLabelWidthBounds skips labels that overlap earlier ones; any other value draws
	 * every label.
	 */
	protected int labelNumber = 0;
	/**
	 * When false, getMaxLabelWidth returns 0 and drawLabel draws nothing.
	 */
	private boolean isShowAxisLabel = true;
	protected boolean isArrowShow = false;
	
	protected boolean isCustomMinValue = false;
	protected double minValue = 0;
	protected boolean isCustomMaxValue = false;
	protected double maxValue = 0;
    private boolean isCustomMainUnit = false;
    /**
     * Main tick step. The date-axis loop in getMaxLabelWidth needs it to be at least 1 after an
     * int cast, so the default 0 measures no date labels.
     */
    protected BigDecimal mainUnit = new BigDecimal("0");
	
	private boolean isCustomSecUnit = false;
	private double secUnit = 0d;

	private String axisType = "";

	private boolean drawBetweenTick = false;
	
	private boolean isZoom = false;
	
	/**
	 * 抽象方法
	 */
	protected abstract void drawAxisGrid(Graphics g);
	protected abstract void drawAxisLine(Graphics g, int resolution);
	public abstract void drawTicks(Graphics g, int resolution);	
	/**
	 * Called by calculateAxisGlyph right after init, so bounds, origin and lengths are already set
	 * when it runs.
	 */
	public abstract void calculateAxisLengthUnit();
	/**
	 * Value that sits at the origin. getPoint2D subtracts it, and getPointInBounds uses it as the
	 * lower clamp.
	 */
	public abstract double getCrossValue();
	/**
	 * Upper clamp used by getPointInBounds.
	 */
	public abstract double getArrowValue();
	public abstract String getJSAxisType();
	
	/**
	 * 初始化最小值和最大值, 默认不做处理
	 * 
	 * @param minValue
	 * @param maxValue
	 */
	public void initMinMaxValue(double minValue, double maxValue){		
	}	
	
	/**
	 * 处理plot绘图区的高度
	 * 
	 * @param globalBounds
	 * @param resolution
	 */
	public void dealPlotBoundsWithAxisLabel(Rectangle2D globalBounds, int resolution) {
		// Measured label thickness, which is 0 when labels are hidden. A nonzero value gets one
		// more main tick length of room, so a widest label of 30 reserves 38.
		double labelWidth = getMaxLabelWidth(resolution);
		labelWidth = labelWidth > 0 ? labelWidth + mainTickLength : labelWidth;
		setAxisLabelWidth(labelWidth);

		// Title size is measured before the cut so the title gets room beside the labels. Without
		// a title glyph, the previous titleDim is kept.
		if(titleGlyph != null) {
	        TextAttr textAttr = titleGlyph.getTextAttr();
			titleDim = TextGlyph.calculateTextDimension(titleGlyph.getText(), textAttr, resolution);
		}
		
		double x = globalBounds.getX();
		double y = globalBounds.getY();
		
		// Bounds is seeded with the full area only when unset; init later replaces it with the
		// label strip.
		if (getBounds() == null) {
			setBounds(globalBounds);
		}
		
		// Cuts the label and title room from the side the axis sits on, changing globalBounds in
		// place for the next axis and the plot. Example for a left axis: x 0, width 400, labels 38
		// and title width 20 give x 58 and width 342.
		switch (getPosition()) {
		case 2:
			globalBounds.setRect(x + labelWidth + titleDim.getWidth(), y, 
					globalBounds.getWidth() - labelWidth - titleDim.getWidth(), 
					globalBounds.getHeight());
			break;
		case 3:
			globalBounds.setRect(x, y, globalBounds.getWidth(), 
					globalBounds.getHeight() - labelWidth - titleDim.getHeight());
			break;
		case 4:
			globalBounds.setRect(x, y, globalBounds.getWidth() - labelWidth - titleDim.getWidth(), 
					globalBounds.getHeight());
			break;
		// Top axis and any unknown position: the room is taken from the top edge, using title
		// height.
		default:
			globalBounds.setRect(x, y + labelWidth + titleDim.getHeight(), 
					globalBounds.getWidth(), 
					globalBounds.getHeight() - labelWidth - titleDim.getHeight());
		}
	}

	/**
	 * 计算坐标轴图形
	 * @param	plotBounds
	 */
	public void calculateAxisGlyph(Rectangle2D plotBounds) {
		// Order matters. init sets bounds, origin and lengths before the subclass computes its
		// unit length, and the plot rectangle is stored afterwards as plotLastBounds.
		init(plotBounds);
		calculateAxisLengthUnit();
		setPlotLastBounds(plotBounds);
	}

	/**
	 * Description: 初始化坐标轴的属性
	 * @param	plotRectangle2D
	 */
	public void init(Rectangle2D plotRectangle2D) {
		double axisLength = 0d;
		double axisGridLength = 0d; 
		Rectangle2D.Double bound = null;
		Point2D.Double originPoint = null;
		
		// Coordinates here are relative to the plot's top-left corner. Bottom axis: the strip lies
		// below the plot, and origin (0, 0) in the strip is the plot's bottom-left corner once
		// draw translates to the strip.
		switch (getPosition()) {
            case 3:
                axisLength = plotRectangle2D.getWidth();
                axisGridLength = plotRectangle2D.getHeight();
                bound = new Rectangle2D.Double(0, plotRectangle2D.getHeight(), plotRectangle2D.getWidth(), axisLabelWidth);
                originPoint = new Point2D.Double(0, 0);
                break;
            // Right axis: the strip lies to the right, and origin (0, plot height) inside it is
            // the plot's bottom-right corner.
            case 4:
                axisLength = plotRectangle2D.getHeight();
                axisGridLength = plotRectangle2D.getWidth();
                bound = new Rectangle2D.Double(plotRectangle2D.getWidth(), 0, axisLabelWidth, plotRectangle2D.getHeight());
                originPoint = new Point2D.Double(0, plotRectangle2D.getHeight());
                break;
            // Left axis: the strip ends at the plot's left edge, and origin (label width, plot
            // height) is the plot's bottom-left corner.
            case 2:
                axisLength = plotRectangle2D.getHeight();
                axisGridLength = plotRectangle2D.getWidth();
                bound = new Rectangle2D.Double(-axisLabelWidth, 0, axisLabelWidth, plotRectangle2D.getHeight());
                originPoint = new Point2D.Double(axisLabelWidth, plotRectangle2D.getHeight());
                break;
            // Top axis and unknown positions: the strip lies above the plot, and the origin is the
            // plot's top-left corner.
            default:
                axisLength = plotRectangle2D.getWidth();
                axisGridLength = plotRectangle2D.getHeight();
                bound = new Rectangle2D.Double(0, -axisLabelWidth, plotRectangle2D.getWidth(), axisLabelWidth);
                originPoint = new Point2D.Double(0, axisLabelWidth);
                break;
		}

		// All four values are replaced, so the bounds seeded by dealPlotBoundsWithAxisLabel are
		// overwritten here.
		setBounds(bound);
		setOrigin(originPoint);
		setAxisLength(axisLength);
        setAxisGridLength(axisGridLength);
	}

	/**
	 * 获取坐标轴标签的最大宽度（X轴）或高度（Y轴） 
	 * 
	 * @param resolution	分辨率
	 * @return	坐标轴标签的最大宽度
	 */
	public double getMaxLabelWidth(int resolution) {
		// Hidden labels need no room at all.
		if (!isShowAxisLabel) {
			return 0;
		}
		
		// Starts at one main tick length, so a shown axis reserves at least 8 even when it has no
		// labels.
		double result = mainTickLength;
		double temWidth = 0;
		/*
		 * 类目坐标轴
		 */
		if (this instanceof CategoryAxisGlyph) {
			CategoryAxisGlyph cateAxis = (CategoryAxisGlyph) this;
		    Object[] obs = cateAxis.getCategoryLabelList().toArray();

		    for (int ii = 0; ii < obs.length; ii++) {
		    	String text = obs[ii].toString();
		    	// Top and bottom axes stack labels against the plot vertically, so text height is
		    	// measured; side axes measure text width.
		    	boolean isVertical = getPosition() == 1 || 
		    						getPosition() == 3;
		    	
		    	temWidth = getAxisLabelWidth(cateAxis, text, isVertical, resolution);
		    	result = temWidth < result ? result : temWidth;
		    }
		} else if (this instanceof ValueAxisGlyph) {
			/*
			 * 数值坐标轴
			 */
			ValueAxisGlyph valAxis = (ValueAxisGlyph) this;
			double min = valAxis.getMinValue();
			double max = valAxis.getMaxValue();
			
			BigDecimal unit = new BigDecimal(1);
			
			// Step choice: a custom main unit comes first, then the log base for log axes, then an
			// increment derived from the range by Axis.calculateIncrement.
			if (valAxis.isCustomMainUnit()) {
                unit = valAxis.getBigDecimalMainUnit(); 
			} else if (valAxis.isLog()) {
                unit = new BigDecimal(Double.toString(valAxis.getBaseLog()));
			} else {
				unit = Axis.calculateIncrement(min, max);//计算出坐标间隔
			}
			
			// A step of zero or less would never reach max, so measuring stops at the current
			// minimum.
			if (unit.doubleValue() <= 0) {
				return result;
			}
			
			// The label text comes from a BigDecimal built from the decimal string of min, so
			// repeated steps give values such as 0.3 rather than binary drift. The double d only
			// controls how many labels are measured. Labels run up to max, as drawLabels draws them:
			// for min 0, max 100 and step 20 they are 0, 20, 40, 60, 80 and 100.
			BigDecimal value = new BigDecimal(Double.toString(min));
			BigDecimal mainUnit = unit;
			double d = min;
			
			while (d <= max) {
				String text = valAxis.value2String(value.doubleValue());
				boolean isVertical = getPosition() == 1 || 
									getPosition() == 3;
				
				temWidth = getAxisLabelWidth(valAxis, text, isVertical, resolution);
				result = temWidth < result ? result : temWidth;
				// Log axes multiply by the base instead of adding. With min 1, base 10 and max
				// 1000, the labels 1, 10, 100 and 1000 are measured.
				value = valAxis.isLog() ? value.multiply(mainUnit) : value.add(mainUnit);
				d = valAxis.isLog() ? d * unit.doubleValue() : d + unit.doubleValue(); 
			}
		} else if (this instanceof DateAxisGlyph) {
			/*
			 * 时间坐标轴 
			 */
			DateAxisGlyph dateAxis = (DateAxisGlyph) this;
			// Converts the axis minimum to a Date in the axis's main type. Each loop test converts
			// it back for comparison with the maximum.
			Date date = ChartUtils.int2Date((long) dateAxis.getMinValue(), 
					dateAxis.getMainType());
	
			while (ChartUtils.date2Int(date, dateAxis.getMainType()) <= dateAxis.getMaxValue()
						&& (int) getMainUnit() > 0) {
				String text = "";
				if (dateAxis.getFormat() != null) {
					text = dateAxis.getFormat().format(date);
				} else {
					// Without a format, date labels are measured as year-month-day text.
					text = new SimpleDateFormat("yyyy-MM-dd").format(date);
				}

				boolean isVertical = getPosition() == 1 || 
									getPosition() == 3;
				temWidth = getAxisLabelWidth(dateAxis, text, isVertical, resolution);
				result = temWidth < result ? result : temWidth;
				
				// The call's return value is not used, and the next loop test reads date again.
				DateAxisGlyph.nextDate(date, dateAxis.getMainType(),  (int)getMainUnit() );
			}
		} else if (this instanceof RadarAxisGlyph) {
			/*
			 * 雷达坐标轴
			 */
			RadarAxisGlyph radarAxis = (RadarAxisGlyph) this;
			
			// Each radar category has its own range and step, and the widest label over all
			// categories wins.
			for (int i = 0; i < radarAxis.getCategoryCount(); i++) {
				double min = radarAxis.getCateMin(i);
				double max = radarAxis.getCateMax(i);
				
				BigDecimal unit = Axis.calculateIncrement(min, max);//计算出坐标间隔
				if (unit.doubleValue() <= 0) {
					continue;
				}
				
				BigDecimal value = new BigDecimal(Double.toString(min));
				BigDecimal mainUnit = unit;
				double d = min;

				while (d <= max) {
					// The step is added before formatting. For min 0, max 100 and step 20, the
					// measured labels are 20 through 120.
					value = value.add(mainUnit);
					String text = radarAxis.value2String(value.doubleValue());
					// Radar labels choose height or width from the text alignment setting rather
					// than from the position.
					boolean isVertical = getTextAttr().getAlignText() == 1;
					
					temWidth = getAxisLabelWidth(radarAxis, text, isVertical, resolution);
					result = temWidth < result ? result : temWidth;
					d += unit.doubleValue(); 
				}
			}
		}
		return result;
	}	
		
	/**
	 * 获取文本的尺寸(长或高)
	 * 
	 * @param axis	坐标轴类
	 * @param text	文本
	 * @param isVertical	是否取高度（否则取宽度）
	 * @param resolution	分辨率
	 * @return	文本的尺寸
	 */
	public double getAxisLabelWidth(AxisGlyph axis, String text, boolean isVertical, int resolution) {
		// A null text takes no room, and a null text attribute falls back to defaults.
		if (text == null) {
			return 0;
		}

		TextAttr textAttr = axis.getTextAttr();
		if(textAttr == null) {
			textAttr = new TextAttr();
		}
		Dimension2D textDim = TextGlyph.calculateTextDimension(text, textAttr, resolution);
		return isVertical ? textDim.getHeight() : textDim.getWidth();
	}
	
	/**
	 * 将double值转换为字符串, 为画坐标轴label做准备
	 * 
	 * @param value	double类型的数值
	 * @return	字符串
	 */
	public String value2String(double value) {
		String text = null;
		Format tmpFormat = getFormat();
		Format format = null;
		// A configured Format receives the value boxed as a Double; otherwise
		// ChartUtils.generalFormat builds the text.
		if (tmpFormat != null) {
			format = tmpFormat;
			text = format.format(new Double(value));
		} else {
            text = ChartUtils.generalFormat(value);
		}
		return text;
	}
	
	public Point2D getOrigin() {
		return this.originPoint;
	}

	public void setOrigin(Point2D originPoint) {
		this.originPoint = originPoint;
	}
	
	/**
	 * 获取pos在整个plot中的值
	 * 
	 * @return	点pos的值
	 */
	public double getCrossValueInPlot() {
		/* 默认是坐标轴 */
		double plotAxisPosValue = 0;
		// Always 0 in this base class.
		return plotAxisPosValue;
	}	
	
	public double getAxisLength() {
		return axisLength;
	}
	public void setAxisLength(double axisLength) {
		this.axisLength = axisLength;
	}

	public void setCustomSecUnit(boolean isCustomSecUnit) {
		this.isCustomSecUnit = isCustomSecUnit;
	}
	
	public boolean isCustomSecUnit() {
		return this.isCustomSecUnit;
	}
	
	/**
	 * Returns the unitLength.
	 */
	public double getUnitLen() {
		return unitLength;
	}
	
	public double getUnit() {
		return getMainUnit();
	}
	
	public double getAxisGridLength() {
		return axisGridLength;
	}
	public void setAxisGridLength(double axisGridLength) {
		this.axisGridLength = axisGridLength;
	}
	
	public void setTitleGlyph(TextGlyph titleGlyph) {
		this.titleGlyph = titleGlyph;
	}
	
	public TextGlyph getTitleGlyph() {
		return this.titleGlyph;
	}
	
	/**
	 * Returns the bounds.
	 * @return Rectangle2D
	 */
	public Rectangle2D getBounds() {
		return bounds;
	}
	/**
	 * Sets the bounds.
	 * @param bounds The bounds to set
	 */
	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * Sets the plotZeroBounds.
	 * @param plotZeroBounds
	 */
	public void setPlotZeroBounds(Rectangle2D plotZeroBounds) {
		this.plotZeroBounds = plotZeroBounds;
	}
	
	/**
	 * Returns the plotZeroBounds.
	 * @return Rectangle2D
	 */
	public Rectangle2D getPlotZeroBounds() {
		return plotZeroBounds;
	}

	/**
	 * Sets the plotLastBounds.
	 * @param plotLastBounds
	 */
	public void setPlotLastBounds(Rectangle2D plotLastBounds) {
		this.plotLastBounds = plotLastBounds;
	}
	
	/**
	 * Returns the plotLastBounds.
	 * @return Rectangle2D
	 */
	public Rectangle2D getPlotLastBounds() {
		return plotLastBounds;
	}

	
	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}
	
	public double getMinValue() {
		return this.minValue;
	}
	
	public void setCustomMinValue(boolean isCustomMinValue) {
		this.isCustomMinValue = isCustomMinValue;
	}
	
	public boolean isCustomMinValue() {
		return this.isCustomMinValue;
	}	

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}
	
	public double getMaxValue() {
		return this.maxValue;
	}
	
	public void setCustomMaxValue(boolean isCustomMaxValue) {
		this.isCustomMaxValue = isCustomMaxValue;
	}
	
	public boolean isCustomMaxValue() {
		return this.isCustomMaxValue;
	}
	
	public void setZoom(boolean isZoom) {
		this.isZoom = isZoom;
	}
	
	public boolean isZoom() {
		return isZoom;
	}	

	public void setTickMarkType(int tickMarkType) {
		this.tickMarkType = tickMarkType;
	}
	
	public int getTickMarkType() {
		return this.tickMarkType;
	}

	public void setSecTickMarkType(int secTickMarkType) {
		this.secTickMarkType = secTickMarkType;
	}
	
	public int getSecTickMarkType() {
		return this.secTickMarkType;
	}
	
	public void setMainGridStyle(int mainGridStyle) {
		this.mainGridStyle = mainGridStyle;
	}

	public int getMainGridStyle() {
		return mainGridStyle;
	}

	public void setMainGridColor(Color mainGridColor) {
		this.mainGridColor = mainGridColor;
	}

	public Color getMainGridColor() {
		return mainGridColor;
	}
	
	public void setSecondGridStyle(int secondGridStyle) {
		this.secondGridStyle = secondGridStyle;
	}

	public int getSecondGridStyle() {
		return secondGridStyle;
	}

	public void setSecondGridColor(Color secondGridColor) {
		this.secondGridColor = secondGridColor;
	}

	public Color getSecondGridColor() {
		return secondGridColor;
	}
	
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}
	
	public Color getLineColor() {
		return lineColor;
	}
	
	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}
	
	public int getLineStyle() {
		return lineStyle;
	}
	
	public void setTextAttr(TextAttr textAttr) {
		this.textAttr = textAttr;
	}
	
	public TextAttr getTextAttr() {
		return textAttr;
	}
	
	public void setFormat(Format format) {
		this.format = format;
	}
	
	public Format getFormat() {
		return format;
	}
	
	/**
	 * Returns the position.
	 * 
	 * @return The position.
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * Sets the position.
	 * 
	 * @param position
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * 获取labelNumber
	 * @return The labelNumber.
	 */
	public int getLabelNumber() {
		return labelNumber;
	}

	/**
	 * 设置labelNumber
	 * @param labelNumber The labelNumber to set.
	 */
	public void setLabelNumber(int labelNumber) {
		this.labelNumber = labelNumber;
	}
	
	/**
	 * Sets the isArrowShow.
	 * @param isArrowShow
	 */
	public void setArrowShow(boolean isArrowShow) {
		this.isArrowShow = isArrowShow;
	}
	
	/**
	 * Returns the isArrowShow.
	 * @return boolean
	 */
	public boolean isArrowShow() {
		return this.isArrowShow;
	}
    
	public void setShowAxisLabel(boolean isShowAxisLabel) {
		this.isShowAxisLabel = isShowAxisLabel;
	}
	
	public boolean isShowAxisLabel() {
		return this.isShowAxisLabel;
	}
    
    /**
     * Base axes are linear and not percentage, and setLog ignores its argument here.
     */
    public boolean isLog() {
    	return false;
    }
    
    public void setLog(boolean log) {
    	
    }
    
    public boolean isPercentage() {
    	return false;
    }    
    
    public void setAxisType(String axisType) {
    	this.axisType = axisType;
    }
    
    public String getAxisType() {
    	return axisType;
    }

	public void setMainUnit(BigDecimal mainUnit) {
		this.mainUnit = mainUnit;
	}
	
	/**
	 * Converts the BigDecimal step to a double. The exact value stays available from
	 * getBigDecimalMainUnit.
	 */
	public double getMainUnit() {
		return mainUnit.doubleValue();
	}
	
	public BigDecimal getBigDecimalMainUnit() {
		return mainUnit;
	}	
	
	public void setCustomMainUnit(boolean isCustomMainUnit) {
		this.isCustomMainUnit = isCustomMainUnit;
	}
	
	public boolean isCustomMainUnit() {
		return isCustomMainUnit;
	}
	
	public Point2D getPointInBounds(double value) {
		double tmpValue = value;
		// Clamps the value into [cross value, arrow value] before mapping. For example, with cross
		// 0 and arrow 100, a value of 120 maps as 100.
		tmpValue = tmpValue < getCrossValue() ? getCrossValue() : tmpValue;
		tmpValue = tmpValue > getArrowValue() ? getArrowValue() : tmpValue;
		Point2D result = getPoint2D(tmpValue);		
		return result;
	}
	
	public double get2ValueLength(double value1, double value2) {
		Point2D p1 = getPointInBounds(value1);
		Point2D p2 = getPointInBounds(value2);
		
		// Side axes measure the distance along y, top and bottom axes along x; both values are
		// clamped first.
		if (position == 2 || position == 4) {
			return Math.abs(p1.getY() - p2.getY());
		}
		
		return Math.abs(p1.getX() - p2.getX());
	}

	/**
	 * The base mapping from index to tick is the identity.
	 */
	public int getTickIndex4Value(int index) {
		return index;
	}
	
	/**
	 * 将值转换为坐标轴上的点
	 * 
	 * @param	f
	 */
	public Point2D getPoint2D(double f) {
		Point2D result = null;
		// Offset from the origin's value. Example on a bottom axis: cross 0, unit length 2 and
		// value 50 give x = origin x + 100.
		double c = f - getCrossValue(); 
		/*
		 * 左边的坐标	
		 */
		if (getPosition() == 2) {
			// Left axis: when the strip's top equals the origin's y, values grow downward.
			// Otherwise they grow upward like the right axis, because screen y increases downward.
			if (getBounds().getY() == originPoint.getY()){
				result = new Point2D.Double(originPoint.getX(), originPoint.getY() + unitLength * c);
			} else {
				result = new Point2D.Double(originPoint.getX(), originPoint.getY() - unitLength * c);
			}	
		} else if (getPosition() == 4) {
			/*
			 * 右边的坐标
			 */
			result = new Point2D.Double(originPoint.getX(), originPoint.getY() - unitLength * c);
		} else if (getPosition() == 1 || getPosition() == 3) {
			/*
			 * 顶部及底部的坐标
			 */
			result = new Point2D.Double(originPoint.getX() + unitLength * c, originPoint.getY());
		}
		//存在投影时进行坐标转换
		if (getCubic() != null && getCubic().getProjection() != null) {
			// With a projection, the 2D point is mapped at depth 0.
			result = getCubic().getProjection().projectee(result.getX(), result.getY(), 0);
		}
		
		return result;
	}
	
	/**
	 * 获取指定值处的刻度线
	 * 
	 * @param	value
	 * @param	len
	 * @param	flag	- 刻度标识类型
	 */
	protected Line2D getTickLine(double value, int len, int flag) {
		//calculate main tick's start and end point.

		Point2D p = getPoint2D(value);
		// Four candidate ends half a tick from the point: pt1 left, pt2 right, pt3 up and pt4
		// down. A main tick of 8 reaches 4 units from the axis.
		Point2D.Double pt1 = new Point2D.Double(p.getX() - len/2.0, p.getY());
		Point2D.Double pt2 = new Point2D.Double(p.getX() + len/2.0, p.getY());
		Point2D.Double pt3 = new Point2D.Double(p.getX(), p.getY() - len/2.0);
		Point2D.Double pt4 = new Point2D.Double(p.getX(), p.getY() + len/2.0);
		
		// Type 1 runs from the axis into the plot: right for a left axis, down for a top axis,
		// left for a right axis, and up otherwise.
		if(flag == 1) {
			if (getPosition() == 2) {
				return new Line2D.Double(p, pt2);
			} else if (getPosition() == 1) {
				return new Line2D.Double(p, pt4);
			} else if (getPosition() == 4) {
				return new Line2D.Double(p, pt1);
			} else {
				return new Line2D.Double(p, pt3);
			}
		} else if(flag == 2) {
			if (getPosition() == 2) {
				return new Line2D.Double(p, pt1);
			} else if (getPosition() == 1) {
				return new Line2D.Double(p, pt3);
			} else if (getPosition() == 4) {
				return new Line2D.Double(p, pt2);
			} else {
				return new Line2D.Double(p, pt4);
			}
		 } else if (flag == 3){
			 //横穿坐标轴的刻度线
			 if (getPosition() == 2 || getPosition() == 4) {
				 // Side axes get a horizontal line through the point and the others a vertical
				 // one, each one tick length long.
				 return new Line2D.Double(pt1, pt2);
			} 
			 return new Line2D.Double(pt3, pt4);
		 } else{
			 // Other types yield null, which drawTickLine ignores.
			 return null;
		 }
	}	

	public void setDrawBetweenTick(boolean drawBetweenTick) {
		this.drawBetweenTick = drawBetweenTick;
	}
	
	public boolean isDrawBetweenTick() {
		return this.drawBetweenTick;
	}
	
    /**
     * 设置坐标系
     *
     * @param cubic 坐标系
     */
    public void setCubic(Cubic cubic) {
        this.cubic = cubic;
    }

    public Cubic getCubic() {
        return this.cubic;
    }	
	
	/**
	 * 获取次刻度值
	 * @return the secUnit
	 */
	public double getSecUnit() {
		return secUnit;
	}

	/**
	 * 设置次刻度的值
	 * @param secUnit the secUnit to set
	 */
	public void setSecUnit(double secUnit) {
		this.secUnit = secUnit;
	}
	
	/**
	 * 设置Label
	 * @param g        画图句柄
     * @param value    真实的值
     * @param offset   偏移量
     * @param label    要显示的Label
     * @param path     已画label占用的区域
     * @param resolution  分辨率
	 */
	protected void drawLabel(Graphics g, double value, double offset, String label, GeneralPath path, int resolution) {
		if (!isShowAxisLabel) {
			return;
		}
		
		// The label anchor is the mapped point of value plus offset.
		Point2D p = getPoint2D(value + offset);
		TextAttr tm = getTextAttr();
		tm = tm == null ? new TextAttr() : tm; 
		Dimension2D dim = TextGlyph.calculateTextDimension(label, tm, resolution);
		// Labels sit 8 units from the axis point on the side away from the plot: left of it, above
		// it, right of it or below it.
		final double labelGap = 8;
		Rectangle2D labelBounds = null;

		if (getPosition() == 2) {
			labelBounds = new Rectangle2D.Double(
					p.getX() - dim.getWidth() - labelGap, 
					p.getY() - dim.getHeight()/2,
					dim.getWidth(), 
					dim.getHeight());
		} else if (getPosition() == 1) {
			labelBounds = new Rectangle2D.Double(
							p.getX() - dim.getWidth()/2,
							p.getY() - dim.getHeight() - labelGap, 
							dim.getWidth(), 
							dim.getHeight());
		} else if (getPosition() == 4) {
			labelBounds = new Rectangle2D.Double(
								p.getX() + labelGap,
								p.getY() - dim.getHeight()/2,
								dim.getWidth(),
								dim.getHeight());
		} else {
			// Bottom and unknown positions: the label is centred below the point, in a box one gap
			// wider than the measured text.
			labelBounds = new Rectangle2D.Double(
									p.getX() - dim.getWidth()/2,
									p.getY() + labelGap, 
									dim.getWidth() + labelGap, 
									dim.getHeight());
		}
		
		drawLabelWidthBounds(g, label, tm, resolution, labelBounds, path);
	}
	
	/**
	 * 根据矩形大小画labels
	 * 
	 * @param g 画图句柄
     * @param labelText 要显示的Label
     * @param labelTextAttr label的属性
     * @param resolution  分辨率
     * @param labelBounds label的范围
     * @param originPath  已画label占用的区域
	 */
	private void drawLabelWidthBounds(Graphics g, String labelText, TextAttr labelTextAttr, int resolution,
			  						  Rectangle2D labelBounds, GeneralPath originPath) {
		// With labelNumber 0, a label is drawn only if its box misses every box already in the
		// shared path. Drawn boxes are appended so later labels test against them; any other
		// labelNumber draws every label.
		if (getLabelNumber() != 0) {
			TextGlyph.drawLabel(g, labelText, labelTextAttr, labelBounds, resolution);
		} else {
			if (!originPath.intersects(labelBounds)) {
				originPath.append(labelBounds, false);
				TextGlyph.drawLabel(g, labelText, labelTextAttr, labelBounds, resolution);
			}
		}
	}
	
	/**
	 * 画主刻度次刻度
	 * 
	 * @param g 画图句柄
	 * @param l	线
	 * @param lineStroke 线型
	 */
	protected void drawTickLine(Graphics g, Line2D l, Stroke lineStroke) {
		// Nothing is drawn when there is no line, no colour or line style 0.
		if (l == null || lineColor == null || lineStyle == 0) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;
		// Paint and stroke are saved and restored so the caller's later drawing keeps its own
		// settings.
		Paint oldColor = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();

		
		g2d.setStroke(lineStroke);
		g2d.setPaint(lineColor);
		g2d.draw(l);
		
		g2d.setPaint(oldColor);
		g2d.setStroke(oldStroke);
	}	
	
	/**
	 * 画坐标轴线及标题, 先平移至坐标轴范围的原点, 画完后再移回
	 * 
	 * @param g 画图句柄
	 * @param resolution 分辨率
	 */
	public void draw(Graphics g, int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		// Moves the graphics origin to the strip's corner, projected in 3D, so subclasses draw the
		// line and the title in strip-relative coordinates.
		if (getCubic() != null && getCubic().getProjection() != null) {
			Point2D p = getCubic().getProjection().projectee(getBounds().getX(), getBounds().getY(), 0);
			g2d.translate(p.getX(), p.getY());
		} else {
			g2d.translate(getBounds().getX(), getBounds().getY());
		}
		
		drawAxisLine(g2d, resolution);
		drawAxisTitle(g2d, resolution);
		
		// Undoes the same translation, leaving the Graphics transform as the caller passed it.
		if (getCubic() != null && getCubic().getProjection() != null) {
			Point2D p = getCubic().getProjection().projectee(getBounds().getX(), getBounds().getY(), 0);
			g2d.translate(-p.getX(), -p.getY());
		} else {
			g2d.translate(-getBounds().getX(), -getBounds().getY());
		}
	}
	
	/**
	 * 画坐标轴标题
	 * 
	 * @param g 画图句柄
	 * @param resolution 分辨率
	 */
	protected void drawAxisTitle(Graphics g, int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		TextGlyph titleGlyph = getTitleGlyph();
		if (titleGlyph != null) {
			// Title bounds are recomputed on each draw from the current axis length and label
			// width.
			titleGlyph.setBounds(calculatorTitleBounds());
			titleGlyph.draw(g2d, resolution);
		}
	}
	
	/**
	 * 画箭头
	 * 
	 * @param	g2d
	 * @param	p1
	 * @param	p2
	 * 
	 */
	public void drawArrow(Graphics2D g2d, Point2D p1, Point2D p2) {
		// Nothing is drawn unless the arrow is enabled.
		if (!isArrowShow()) {
			return;
		}
		
		// Direction from p1 to p2. Dividing by its length gives unit steps, so p1 and p2 must be
		// different points.
		Point2D dirHead = new Point2D.Double(p2.getX() - p1.getX(), p2.getY() - p1.getY());
		Point2D loc = new Point2D.Double();
        double length = p1.distance(p2);        
          
        // Distances along the direction past p2: the head point at 9, the far point at 15 and the
        // wing base at 7, with wings 3 units to each side.
        final double leg1 = 9.0;
        final double leg2 = 15;
        final double tick = 7;
        final double width = 3.0;
        
        //定位顶点
		loc.setLocation(dirHead.getX() * leg1 / length, dirHead.getY() * leg1 / length);
        Point2D apex = new Point2D.Double(p2.getX() + loc.getX(), p2.getY() + loc.getY());
        
        //定位尾巴的顶点
        loc.setLocation(dirHead.getX() * leg2 / length, dirHead.getY() * leg2 / length);
        Point2D apex2 = new Point2D.Double(p2.getX() + loc.getX(), p2.getY() + loc.getY());

        //定位三角形底部的边
        loc.setLocation(dirHead.getX() * tick / length, dirHead.getY() * tick / length);
          
        Point2D footPoint = new Point2D.Double(p2.getX() + loc.getX(), p2.getY() + loc.getY());
        
        //定位三角形的两腰的顶点
        Point2D p5 = new Point2D.Double(footPoint.getX() + width * dirHead.getY() / length, 
        		footPoint.getY() - width * dirHead.getX() / length);
        Point2D p6 = new Point2D.Double(footPoint.getX() - width * dirHead.getY() / length, 
        		footPoint.getY() + width * dirHead.getX() / length);
        
        //定位完成, 开始画
        
        //箭头， 三角
        GeneralPath arrow = new GeneralPath();

        // A shaft from p2 to the head point is drawn first. The outline then runs head, wing, far
        // point, other wing and back to the head, and is both stroked and filled with the current
        // paint.
        arrow.moveTo((float) apex.getX(), (float) apex.getY());
        arrow.lineTo((float) p5.getX(), (float) p5.getY());
        arrow.lineTo((float) apex2.getX(), (float) apex2.getY());
        arrow.lineTo((float) p6.getX(), (float) p6.getY());
        arrow.closePath();
        
        //箭头的身体
        g2d.draw(new Line2D.Double(p2, apex));				
        g2d.draw(arrow);
        g2d.fill(arrow);
	}

	/**
	 * 返回指定值处的网格线, 存在坐标系时返回3D网格线
	 * @param value 值
	 * @return 网格线
	 */	
	protected Line2D[] getGridLine(double value) {
		// Any cubic switches to the 3D form.
		if (getCubic() != null) {
			return getGrid3DLine(value, getCubic());
		}
		Point2D p = getPoint2D(value);
		Line2D.Double line = null;
		
		// Each grid line starts at the axis point and runs axisGridLength into the plot: right
		// from a left axis, left from a right axis, down from a top axis and up from a bottom
		// axis.
		if (getPosition() == 2) {
			line = new Line2D.Double(p.getX(), p.getY(), p.getX() + getAxisGridLength(), p.getY());
		} else if (getPosition() == 4) {
			line = new Line2D.Double(p.getX() - getAxisGridLength(), p.getY(), p.getX(), p.getY());
		} else if (getPosition() == 1) {
			line = new Line2D.Double(p.getX(), p.getY() + getAxisGridLength(), p.getX(), p.getY());
		} else {
			line = new Line2D.Double(p.getX(), p.getY() - getAxisGridLength(), p.getX(), p.getY());
		}
		
		return new Line2D[]{line};
	}


	/**
	 * 返回网格线，3D网格线包括向后延伸的网格线+同2D一样的网格线
	 *
	 * @param value
	 * @param cubic
	 * @return
	 */
	protected Line2D[] getGrid3DLine(double value, Cubic cubic) {
		// The point comes from getPoint2D, then is projected at depth 0 and at minus the cubic's
		// depth.
		Point2D p = getPoint2D(value);
		Projection projection = cubic.getProjection();
		Point2D p1 = projection.projectee(p.getX(), p.getY(), 0);
		Point2D p2 = projection.projectee(p.getX(), p.getY(), - cubic.getDeep());
		// The first line runs from the axis point straight back to the rear depth.
		Line2D.Double firstLine = new Line2D.Double(p1, p2);
		Point2D p3;
		Point2D p4;
		// The second line is the 2D grid line moved to the rear depth, spanning axisGridLength
		// into the plot.
		if (getPosition() == 2) {
			p3 = projection.projectee(p.getX(), p.getY(), - cubic.getDeep());
			p4 = projection.projectee(p.getX() + getAxisGridLength(), p.getY(), - cubic.getDeep());
		} else if (getPosition() == 4) {
			p3 = projection.projectee(p.getX() -getAxisGridLength(), p.getY(), - cubic.getDeep());
			p4 = projection.projectee(p.getX(), p.getY(), - cubic.getDeep());
		} else if (getPosition() == 1) {
			p3 = projection.projectee(p.getX() , p.getY() + getAxisGridLength(), - cubic.getDeep());
			p4 = projection.projectee(p.getX(), p.getY(), - cubic.getDeep());
		} else {
			p3 = projection.projectee(p.getX(), p.getY() - getAxisGridLength(), - cubic.getDeep());
			p4 = projection.projectee(p.getX(), p.getY(), - cubic.getDeep());
		}
		Line2D.Double secondLine = new Line2D.Double(p3, p4);
		return new Line2D[]{firstLine, secondLine};
	}

    /**
	 * Description:
	 * @return	坐标轴范围
	 */
	public Shape getShape() {
		// The label strip serves as the axis shape.
		return getBounds();
	}

    public void setAxisLabelWidth(double axisLabelWidth) {
        this.axisLabelWidth = axisLabelWidth;
    }

    public double getAxisLabelWidth() {
        return axisLabelWidth;
    }

    /**
	 * Descrition: 计算标题的位置
	 * @return	标题的范围
	 */
	public Rectangle2D calculatorTitleBounds() {
		Rectangle2D.Double titleBounds = null;
		// The title is centred along the axis and placed 4 units beyond the strip: above for top,
		// left for left, below the labels for bottom, right of them for right. Example for a
		// bottom axis: length 400 and a title 60 wide give x 170 and y label width + 4. Other
		// positions return null.
		double offset = 4;
		
		if (getPosition() == 1) {
			titleBounds = new Rectangle2D.Double((axisLength - titleDim.getWidth())/2, -offset - titleDim.getHeight(),
												 titleDim.getWidth(), 
												 titleDim.getHeight());
		} else if (getPosition() == 2) {
			titleBounds = new Rectangle2D.Double(-titleDim.getWidth() - offset, (axisLength - titleDim.getHeight())/2,
												 titleDim.getWidth(), 
												 titleDim.getHeight());
		} else if (getPosition() == 3) {
			titleBounds = new Rectangle2D.Double((axisLength - titleDim.getWidth())/2, getAxisLabelWidth() + offset,
												 titleDim.getWidth(), 
												 titleDim.getHeight());
		} else if (getPosition() == 4) {
			titleBounds = new Rectangle2D.Double(getAxisLabelWidth() + offset, (axisLength - titleDim.getHeight())/2,
												 titleDim.getWidth(), 
												 titleDim.getHeight());
		}

		return titleBounds;
	}	
	
	/**
	 * Compares settings and layout state, with doubles checked by exact inequality. The cubic, the
	 * plot bounds, drawBetweenTick and the custom-unit flags are not compared.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AxisGlyph)) {
			return false;
		}
		AxisGlyph axisGlyph = (AxisGlyph) obj;
		// 属性判断
		if (!ComparatorUtils.equals(axisGlyph.titleGlyph, this.titleGlyph)) {
			return false;
		}
		if (!ComparatorUtils.equals(axisGlyph.format, this.format)) {
			return false;
		}
		if (!ComparatorUtils.equals(axisGlyph.textAttr, this.textAttr)) {
			return false;
		}
		if (!ComparatorUtils.equals(axisGlyph.axisType, this.axisType)) {
			return false;
		}		
		if (!ComparatorUtils.equals(axisGlyph.lineColor, this.lineColor)) {
			return false;
		}
		if (!ComparatorUtils.equals(axisGlyph.mainGridColor, this.mainGridColor)) {
			return false;
		}
		if (!ComparatorUtils.equals(axisGlyph.secondGridColor, this.secondGridColor)) {
			return false;
		}
		if (!ComparatorUtils.equals(axisGlyph.titleDim, this.titleDim)) {
			return false;
		}
		if (!ComparatorUtils.equals(axisGlyph.bounds, this.bounds)) {
			return false;
		}
		if (!ComparatorUtils.equals(axisGlyph.originPoint, this.originPoint)) {
			return false;
		}
		// The main unit is compared as a double, so steps of 1 and 1.00 count as equal.
		if (axisGlyph.getMaxValue() != this.getMaxValue() ||
				axisGlyph.getMinValue() != this.getMinValue() ||
				axisGlyph.isArrowShow != this.isArrowShow ||
				axisGlyph.isCustomMaxValue != this.isCustomMaxValue ||
				axisGlyph.isCustomMinValue != this.isCustomMinValue ||
				axisGlyph.axisGridLength != this.axisGridLength ||
				axisGlyph.isShowAxisLabel != this.isShowAxisLabel ||
				axisGlyph.axisLabelWidth != this.axisLabelWidth||
				axisGlyph.axisLength != this.axisLength ||
				axisGlyph.labelNumber != this.labelNumber ||
				axisGlyph.lineStyle != this.lineStyle ||
				axisGlyph.mainGridStyle != this.mainGridStyle ||
				axisGlyph.position != this.position ||
				axisGlyph.secondGridStyle != this.secondGridStyle ||
				axisGlyph.secTickMarkType != this.secTickMarkType ||
				axisGlyph.getSecUnit() != this.getSecUnit() ||
				axisGlyph.getMainUnit() != this.getMainUnit() ||
				axisGlyph.tickMarkType != this.tickMarkType||
				this.isZoom != axisGlyph.isZoom ||
				axisGlyph.unitLength != this.unitLength) {
			return false;
		}
		return true;
	}
    /**
     * 获得 JSON 对象
     *
     * @return JSON 对象
     */
    public JSONObject toJSONObject() throws JSONException{
        // Adds to the superclass object. Colours become CSS strings, the format becomes its JS
        // form, and null optional values are left out.
        JSONObject jo = super.toJSONObject();
        jo.put("isShowAxisLabel", this.isShowAxisLabel);
        jo.put("lineStyle", this.lineStyle);
        jo.put("mainGridStyle", this.mainGridStyle);
        jo.put("position", this.position);
        jo.put("secondGridStyle", this.secondGridStyle);
        jo.put("secTickMarkType", this.secTickMarkType);
        jo.put("tickMarkType", this.tickMarkType);
        
		if(this.format != null) {
			jo.put("format", ChartUtils.format2JS(this.format));
        }
		if(this.lineColor != null) {
			jo.put("lineColor", Utils.javaColorToCSSColor(this.lineColor));
        }
		if(this.mainGridColor != null) {
			jo.put("mainGridColor", Utils.javaColorToCSSColor(this.mainGridColor));
        }
		if(this.secondGridColor != null) {
			jo.put("secondGridColor", Utils.javaColorToCSSColor(this.secondGridColor));
        }
		if(this.textAttr != null) {
			jo.put("textAttr", textAttr.toJSONObject());
		}
		
        jo.put("isArrowShow", this.isArrowShow);
        jo.put("labelNumber", this.labelNumber);
        
        jo.put("isCustomMinValue", this.isCustomMinValue());
        jo.put("minValue", this.getMinValue());
        jo.put("isCustomMaxValue", this.isCustomMaxValue());
        jo.put("maxValue", this.getMaxValue());
		
        if(this.titleGlyph != null) {
        	jo.put("titleGlyph", this.titleGlyph.toJSONObject());
        }
        jo.put("axisGridLength", this.axisGridLength);
        jo.put("axisLabelWidth", this.axisLabelWidth);
        jo.put("axisLength", this.axisLength);
        
        jo.put("isCustomSecUnit", this.isCustomSecUnit);	
        // The secondary unit is written under smallTickLength and the main unit under tickLength,
        // so readers must use these keys rather than the field names.
        jo.put("smallTickLength", this.getSecUnit());
        
        jo.put("isCustomMainUnit",  this.isCustomMainUnit);
        jo.put("tickLength", this.getMainUnit());
        
        jo.put("drawBetweenTick", this.drawBetweenTick);
        jo.put("isZoom", this.isZoom);
        
        
        return jo;
    }
}
