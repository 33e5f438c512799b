/*
 * Defines the settings of one chart axis, with a subclass supplying createAxisGlyph to build the
 * drawable AxisGlyph. The settings cover tick marks, grid lines, line colour and style, label text
 * and format, a label count, and formula-based minimum, maximum and unit values. initAxisGlyph
 * copies every setting onto a glyph and turns each formula into a number, with a fixed fallback
 * when that fails. dealFormula passes the custom formulas to a Calculator, and modFormulaString
 * moves their cell references. clone copies the mutable parts deeply, and readXML/writeXML store
 * the settings as child tags; readXML also accepts a second, alternative set of tags for the same
 * fields.
 */
package com.fr.chart.axis;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.Title;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;
import com.fr.util.Utils;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.Format;
import java.util.Date;

/**
 * Abstract base: a concrete axis must implement createAxisGlyph, and is expected to call
 * initAxisGlyph to fill the new glyph from these shared settings.
 */
public abstract class Axis implements XMLable {
	private static final long serialVersionUID = 3591400366172688862L;
    
    public final static String XML_TAG = "Axis";
	
	/**
	 * 刻度線方向默认外
	 */
	public  final static int TICK_MARK_NONE = 0;
    public  final static int TICK_MARK_INSIDE  = 1;
    public  final static int TICK_MARK_OUTSIDE = 2;
    public  final static int TICK_MARK_CROSS   = 3;
    
    /**
     * Holds one of the TICK_MARK_* values, outside by default while the secondary type below
     * defaults to none; the setters do not check the range, so any int read from XML is kept as
     * is.
     */
    protected int tickMarkType = TICK_MARK_OUTSIDE;
   
    private int secTickMarkType = TICK_MARK_NONE;
    

    public  final static int LINE_LABEL_GAP  = 4;
    public  final static int LABEL_TITLE_GAP = 1;

	/**
	 * 值轴所在的位置（左右为默认参数）
	 */
	protected int position = 3;
	
	/**
	 * 坐标轴的标题
	 */
	private Title title;
	/**
	 * 主刻度线状态
	 */
	private int mainGridStyle = 0;
	/**
	 * 主刻度线颜色
	 */
	private Color mainGridColor = null;
	/**
	 * 副刻度线
	 */
	private int secondGridStyle = 0;
	
	/**
     * 副还是颜色
     */
	private Color secondGridColor = null;
	
    /**
     * 坐标轴的颜色
     */
    protected Color lineColor = new Color(176, 176, 176);//#B0B0B0
    /**
     * 坐标轴的样式
     */
    protected int lineStyle = 1;
    /**
     * 文字的风格
     */
    private TextAttr textAttr = new TextAttr();
    /**
     * 坐标轴文本的格式
     */
    private Format format;
    /**
     * 主刻度值
     */
    private Formula labelNumber = new Formula("0");
    /**
     * 是否显示坐标轴的文字
     */
    private boolean isShowAxisLabel = true;
    /**
     * 是否显示箭头
     */
    private boolean isArrowShow = false;
    /**
     * 是否自定义最小值
     */
    private boolean isCustomMinValue = false;
    /**
     * 最小值
     */
    private Formula minValue = new Formula("0");
    /**
     * 是否自定义最大值
     */
    private boolean isCustomMaxValue = false;
    /**
     * 最大值
     */
    private Formula maxValue = new Formula("0");
    
    /**
     * When false, dealFormula skips evaluating mainUnit, but initAxisGlyph still converts the
     * formula and passes both the flag and the value to the glyph.
     */
    private boolean isCustomMainUnit = false;
    
    /**
     * A formula rather than a number so the unit can come from report cells; the same holds for
     * secUnit, minValue, maxValue and labelNumber.
     */
    private Formula mainUnit = new Formula("0");
    
    private boolean isCustomSecUnit = false;
    
    private Formula secUnit = new Formula("0");
    
    /**
     * Persisted through the ZoomAxisAttr tag and copied to the glyph last in initAxisGlyph.
     */
    private boolean isZoom = false;  //坐標軸是否按數據縮放,默認不需要縮放
    /**
     * 创建axisGlyph
     * @param chartData 图表数据
     */
    public abstract AxisGlyph createAxisGlyph(ChartData chartData);
    
    /**
     * 初始化坐標軸圖形
     * @param axisGlyph 坐標軸圖形
     */
    public void initAxisGlyph(AxisGlyph axisGlyph) {
    	// The title is optional; with no title the glyph's title glyph is left untouched.
    	if (getTitle() != null) {
    		axisGlyph.setTitleGlyph(getTitle().createGlyph());
    	}
        axisGlyph.setTickMarkType(getTickMarkType());
        axisGlyph.setSecTickMarkType(getSecTickMarkType());
        axisGlyph.setPosition(getPosition());
        axisGlyph.setMainGridStyle(getMainGridStyle());
        axisGlyph.setMainGridColor(getMainGridColor());
        axisGlyph.setSecondGridStyle(getSecondGridStyle());
        axisGlyph.setSecondGridColor(getSecondGridColor());
        axisGlyph.setLineColor(getLineColor());
        axisGlyph.setLineStyle(getLineStyle());
        // The glyph gets its own copy of the text attributes, so later changes on the glyph do not
        // leak back into this axis; if cloning fails the error is only logged and the glyph keeps
        // whatever text attributes it had.
        try {
            axisGlyph.setTextAttr((TextAttr)getTextAttr().clone());
        } catch (CloneNotSupportedException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        }
        // The Format is cloned for the same reason; a null format is not passed on at all.
        if (getFormat() != null) {
        	axisGlyph.setFormat((Format)getFormat().clone());
        }
        // Only the integer part of the label count is used, e.g. a formula yielding 3.7 gives 3; a
        // result that cannot be read as a number gives 0.
        Number number1 = ChartUtils.formula2Number(getLabelNumber());
        if (number1 != null) {
            axisGlyph.setLabelNumber(number1.intValue());

        } else {
            axisGlyph.setLabelNumber(0);

        }
        axisGlyph.setShowAxisLabel(isShowAxisLabel());
        axisGlyph.setArrowShow(isArrowShow());
        axisGlyph.setCustomMaxValue(isCustomMaxValue());
        // The maximum is resolved only when it is custom. With no stored result the formula is
        // converted directly, falling back to 80. Otherwise the result is read as a number first,
        // then as a Date, then as a date string, and finally set to 0.
        if (isCustomMaxValue()) {
            Object value = getMaxValue().getResult();
            if (value == null) {
                Number number2 = ChartUtils.formula2Number(getMaxValue());
                if (number2 != null) {
                    axisGlyph.setMaxValue(number2.doubleValue());

                } else {
                    axisGlyph.setMaxValue(80);

                }
            } else if (value instanceof FArray) {
            	//日期将默认当做6来处理
                FArray fArray = (FArray) value;
                // For an array result only the first element is looked at; the rest are ignored.
                Number number = Utils.string2Number(fArray.elementAt(0).toString());
                if (number != null) {
                    axisGlyph.setMaxValue(number.doubleValue());
                } else if (fArray.elementAt(0) instanceof Date) {
        			axisGlyph.setMaxValue(ChartUtils.date2Int((Date)(fArray.elementAt(0)), 6));
        		} else {
                	Date date = DateUtils.string2Date(fArray.elementAt(0).toString(), true);
                	if (date != null) {
                		axisGlyph.setMaxValue(ChartUtils.date2Int(date, 6));
                	} else {
                		axisGlyph.setMaxValue(0.0);
                	}
                }
            } else {
            	// A scalar result is tried as a number string before any date handling, so a
            	// result such as "12" becomes 12.0 and is never parsed as a date.
            	Number maxNumber = Utils.string2Number(value.toString());
                if (maxNumber != null) {
                	axisGlyph.setMaxValue(maxNumber.doubleValue());
                } else {
                	if (value instanceof Date) {
                		axisGlyph.setMaxValue(ChartUtils.date2Int((Date)value, 6));
                	} else {
                		Date date = DateUtils.string2Date(value.toString(), true);
                		if (date != null) {
                			axisGlyph.setMaxValue(ChartUtils.date2Int(date, 6));
                		} else {
                			axisGlyph.setMaxValue(0.0);
                		}
                	}
                }
            }
        }
        axisGlyph.setCustomMinValue(isCustomMinValue());
        // Resolves the custom minimum the same way as the maximum; the only difference is the
        // fallback for an unconvertible formula, which is 0 here instead of 80.
        if (isCustomMinValue()) {
            Object value = getMinValue().getResult();
            if (value == null) {
                Number number2 = ChartUtils.formula2Number(getMinValue());
                if (number2 != null) {
                    axisGlyph.setMinValue(number2.doubleValue());
                } else {
                    axisGlyph.setMinValue(0);
                }
            } else if (value instanceof FArray) {
                FArray fArray = (FArray) value;
                Number minNumber = Utils.string2Number(fArray.elementAt(0).toString());
                if (minNumber != null) {
                	axisGlyph.setMinValue(minNumber.doubleValue());
                } else if (fArray.elementAt(0) instanceof Date) {
        			axisGlyph.setMinValue(ChartUtils.date2Int((Date)fArray.elementAt(0), 6));
        		} else {
                	Date date = DateUtils.string2Date(fArray.elementAt(0).toString(), true);
                	if (date != null) {
                		axisGlyph.setMinValue(ChartUtils.date2Int(date, 6));
                	} else {
                		axisGlyph.setMinValue(0.0);
                	}
                }
            } else {
            	Number minNumber = Utils.string2Number(value.toString());
                if (minNumber != null) {
                	axisGlyph.setMinValue(minNumber.doubleValue());
                } else {
                	if (value instanceof Date) {
                		axisGlyph.setMinValue(ChartUtils.date2Int((Date)value, 6));
                	} else {
                		Date date = DateUtils.string2Date(value.toString(), true);
                		if (date != null) {
                			axisGlyph.setMinValue(ChartUtils.date2Int(date, 6));
                		} else {
                			axisGlyph.setMinValue(0.0);
                		}
                	}
                }
            }
        }

        // The main unit is computed even when it is not custom. Building the BigDecimal from
        // Double.toString keeps a value like 0.1 as exactly 0.1, rather than its long binary
        // expansion. A null conversion falls back to 1.
        axisGlyph.setCustomMainUnit(isCustomMainUnit());
        Number number = ChartUtils.formula2Number(getMainUnit());
        if (number != null) {
        	axisGlyph.setMainUnit(new BigDecimal(Double.toString(number.doubleValue())));

        } else {
        	axisGlyph.setMainUnit(new BigDecimal("1"));

        }
        axisGlyph.setCustomSecUnit(isCustomSecUnit());
        // The secondary unit stays a double, also falling back to 1 when the formula yields no
        // number.
        Number number3 = ChartUtils.formula2Number(getSecUnit());
        if (number3 != null) {
        	axisGlyph.setSecUnit(number3.doubleValue());
        } else {
        	axisGlyph.setSecUnit(1);
        }
        axisGlyph.setZoom(isZoom);
    }
    
    /**
     * 设置是否自定义最小值
     * @param isCustomMinValue 是否自定义最小值
     */
    public void setCustomMinValue(boolean isCustomMinValue) {
        this.isCustomMinValue = isCustomMinValue;
    }

    /**
     * 是否自定义最小值
     * @return 是否自定义最小值
     */
    public boolean isCustomMinValue() {
        return isCustomMinValue;
    }

    /**
     * 设置最小值
     * @param minValue 最小值
     */
    public void setMinValue(Formula minValue) {
        this.minValue = minValue;
    }

    /**
     * 返回最小值
     * @return 最小值
     */
    public Formula getMinValue() {
        return minValue;
    }
    
    /**
     * 设置是否自定义最大值
     * @param isCustomMaxValue 是否自定义最大值
     */
    public void setCustomMaxValue(boolean isCustomMaxValue) {
        this.isCustomMaxValue = isCustomMaxValue;
    }

    /**
     * 是否自定义最大值
     * @return 是否自定义最大值
     */
    public boolean isCustomMaxValue() {
        return isCustomMaxValue;
    }

    /**
     * 设置最大值
     * @param maxValue 最大值
     */
    public void setMaxValue(Formula maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * 返回最大值
     * @return 最大值
     */
    public Formula getMaxValue() {
        return maxValue;
    }
    
    /**
     * 设置箭头是否显示
     * @param isArrowShow 箭头是否显示
     */
    public void setArrowShow(boolean isArrowShow) {
        this.isArrowShow = isArrowShow;
    }

    /**
     * 箭头是否显示
     * @return 箭头是否显示
     */
    public boolean isArrowShow() {
        return isArrowShow;
    }
    
    /**
     * 返回坐标轴位置
     * @return 坐标轴位置
     */
    public int getPosition() {
        return position;
    }

    /**
     * 设置坐标轴位置
     * @param position 坐标轴位置
     */
    public void setPosition(int position) {
    	
        this.position = position;
    }

    /**
     * 返回坐标轴题目样式
     * @return Title
     */
    public Title getTitle() {
        return title;
    }
    
    /**
     * 设置坐标轴题目样式
     * @param title 坐标轴填目样式
     */
    public void setTitle(Title title) {
        this.title = title;
    }
    
    /**
     * 设置主刻度线样式（实线，虚线）
     * @param mainGridStyle 主刻度线样式
     */
    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }
    
    /**
     * 返回主刻度线样式（实线，虚线）
     * @return 返回主刻度线样式（实线，虚线）
     */
    public int getMainGridStyle() {
        return mainGridStyle;
    }
    
    /**
     * 设置主刻度线颜色
     * @param mainGridColor 主刻度线颜色
     */
    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }
    
    /**
     * 返回主刻度线颜色
     * @return 返回主刻度线颜色
     */
    public Color getMainGridColor() {
        return mainGridColor;
    }
    
    /**
     * 设置副刻度线样式（实线，虚线）
     * @param secondGridStyle 副刻度线样式
     */
    public void setSecondGridStyle(int secondGridStyle) {
        this.secondGridStyle = secondGridStyle;
    }
    
    /**
     * 返回副刻度线样式（实线，虚线）
     * @return 返回副刻度线样式（实线，虚线）
     */
    public int getSecondGridStyle() {
        return secondGridStyle;
    }
    
    /**
     * 设置主刻度值
     * @param labelNumber 主刻度值
     */
    public void setLabelNumber(Formula labelNumber) {
        this.labelNumber = labelNumber;
    }
    
    /**
     * 返回主刻度值
     * @return 返回主刻度值
     */
    public Formula getLabelNumber() {
        return labelNumber;
    }
    
    /**
     * 设置坐标轴文字
     * @param isShowAxisLabel 坐标轴是否显示文字
     */
    public void setShowAxisLabel(boolean isShowAxisLabel) {
        this.isShowAxisLabel = isShowAxisLabel;
    }
    
    /**
     * 返回坐标轴文字
     * @return 是否显示文字
     */
    public boolean isShowAxisLabel() {
        return isShowAxisLabel;
    }
    
    /**
     * 是否百分比显示
     * @return 是否百分比显示
     */
    public boolean isPercentage() {
        // The base axis never reports a percentage display, and setPercentage below ignores its
        // argument.
        return false;
    }

    /**
     * 设置是否百分比显示
     * @param isPercentage 是否百分比显示
     */
    public void setPercentage(boolean isPercentage) {

    }

    /**
     * 是否用对数表示
     * @return 是否用对数表示
     */
    public boolean isLog() {
        // Likewise the base axis never reports a log scale, and setLog stores nothing.
        return false;
    }

    /**
     * 设置是否用对数表示
     * @param isLog 是否用对数表示
     */
    public void setLog(boolean isLog) {
    }
    
    /**
     * 设置文本的格式
     * @param format 文本的格式
     */
    public void setFormat(Format format) {
        this.format = format;
    }
    
    /**
     * 返回文本的格式
     * @return 文本的格式
     */
    public Format getFormat() {
        return format;
    }
    
    /**
     * 设置坐标轴文本的属性
     * @param textAttr 坐标轴文本的属性
     */
    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }
    
    /**
     * 返回坐标轴文本的属性
     * @return TextAttr
     */
    public TextAttr getTextAttr() {
        return textAttr;
    }
    
    /**
     * 返回坐标轴线颜色
     * @return 坐标轴线颜色
     */
    public Color getLineColor() {
        return lineColor;
    }

    /**
     * 设置坐标轴线颜色
     * @param lineColor 坐标轴线颜色
     */
    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * 设置坐标轴线样式
     * @param lineStyle 坐标轴线样式
     */
    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * 返回坐标轴线样式
     * @return 坐标轴线样式
     */
    public int getLineStyle() {
        return lineStyle;
    }

    public void setZoom(boolean isZoom) {
        this.isZoom = isZoom;
    }
    
    public boolean isZoom() {
        return isZoom;
    }
    
    public void setCustomMainUnit(boolean isCustomMainUnit) {
        this.isCustomMainUnit = isCustomMainUnit;
    }
    
    public boolean isCustomMainUnit() {
        return isCustomMainUnit;
    }

	public void setMainUnit(Formula mainUnit) {
        this.mainUnit = mainUnit;
    }
	
	public Formula getMainUnit() {
        return mainUnit;
    }
	
	public void setSecUnit(Formula secUnit) {
        this.secUnit = secUnit;
    }
	
	public Formula getSecUnit() {
        return secUnit;
    }
	
	public void setCustomSecUnit(boolean isCustomSecUnit) {
        this.isCustomSecUnit = isCustomSecUnit;
    }
    
    public boolean isCustomSecUnit() {
        return isCustomSecUnit;
    }
    
    /**
     * 返扞刻度線的位置
     * @return 刻度線的位置
     */
    public int getTickMarkType() {
        return tickMarkType;
    }
   
    /**
     * Expects one of the TICK_MARK_* constants but accepts any int.
     */
    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }
    
    /**
     * 設置次刻度線類型.
     * @param secondTickMarkType
     */
    public void setSecTickMarkType(int secondTickMarkType) {
    	this.secTickMarkType = secondTickMarkType;
    }
    
    /**
     * 返回次刻度線類型
     * @return
     */
    public int getSecTickMarkType() {
    	return this.secTickMarkType;
    }
    
    /**
     * 設置次刻度線顏色.
     * @param secondGridColor
     */
    public void setSecondGridColor(Color secondGridColor) {
    	this.secondGridColor = secondGridColor;
    }
    
    /**
     * 返回次刻度線顏色
     * @return
     */
    public Color getSecondGridColor() {
    	return this.secondGridColor;
    }
    
    /**
     * 返回增量
     * @param min 最小值
     * @param max 最大值
     * @return 增量
     */
    public static BigDecimal calculateIncrement(double min, double max) {
        // An empty or reversed range (min equal to or above max) always gets a step of 1.
        // Otherwise the range is scaled by powers of ten into [1,10), and the step is chosen from
        // the leading digit. Example: min 0, max 80 gives a range of 80, scaled to 8.0 with count
        // 1, so unit is 10, tmp is 8, and the result is 30.
        if (min >= max) {
            return new BigDecimal("1");
        }

        // The range is built from its decimal string so that repeated multiplying or
        // point-shifting works on the printed digits, not a binary approximation.
        BigDecimal newMaxAndMinD刻度值 = new BigDecimal(Double.toString(max - min));

        // A range of exactly 1 is special-cased to a step of 0.2, since the scaling below would
        // leave it at 1 and the digit table would give 0.5.
        if (newMaxAndMinD刻度值.doubleValue() == 1) {//求增加刻度值
            return new BigDecimal("0.2");
        }
        // count ends up as the power of ten removed from the range: negative for ranges below 1,
        // positive for ranges of 10 or more, and 0 for ranges in [1,10).
        double count = 0;//最大最小刻度值的范围转换为[1-10]内的数的参数(取幂10幂)
        if ((newMaxAndMinD刻度值.doubleValue() > 0 && newMaxAndMinD刻度值.doubleValue() < 1)) {
            //新的最大刻度值转换为[1,10)内数.
            while (newMaxAndMinD刻度值.doubleValue() < 1) {
                newMaxAndMinD刻度值 = newMaxAndMinD刻度值.multiply(new BigDecimal("10"));
                count--;
            }
        } else if (newMaxAndMinD刻度值.doubleValue() >= 10) {
            while (newMaxAndMinD刻度值.doubleValue() >= 10) {
                newMaxAndMinD刻度值 = newMaxAndMinD刻度值.movePointLeft(1);
                count++;
            }
        }

        // unit becomes 10^count, e.g. count -2 gives 0.01 and count 1 gives 10.
        BigDecimal unit = new BigDecimal("1");
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                unit = unit.multiply(new BigDecimal("10"));
            }
        } else if (count < 0) {
            for (int i = 0; i > count; i--) {
                unit = unit.movePointLeft(1);
            }
        }
        // tmp is the truncated leading digit of the range. For example, 0 to 15 gives tmp 1, so
        // the step is 5; 0 to 60 gives tmp 6, so the step is 20; 0 to 4 gives tmp 4, so the step
        // is 1.
        int tmp = (int) ((max - min) / (unit.doubleValue()));
        if (tmp == 2 || tmp == 1) {
           return unit.multiply(new BigDecimal("0.5"));
        } else if (tmp >= 3 && tmp <= 5) {
            return unit;
        } else if (tmp >= 6 && tmp <= 7) {
            return unit.multiply(new BigDecimal("2"));
        } else if (tmp >= 8) {
            return unit.multiply(new BigDecimal("3"));
        }
        // Reached only when tmp is below 1, in which case the scaled range itself is returned.
        return newMaxAndMinD刻度值;
    }
    
    /**
	 * 处理公式
	 * 
	 *
	 */
	public void dealFormula(Calculator c) {
		// Unit formulas and the min/max formulas are evaluated only when their custom flag is set.
		// The title and the label count are always evaluated when present.
		if(this.isCustomSecUnit() && this.getSecUnit()!=null) {
			Utils.dealFormulaValue(getSecUnit(), c);
		}
		
		if(this.isCustomMainUnit() && this.getMainUnit()!=null) {
			Utils.dealFormulaValue(getMainUnit(), c);
		}
		if(title!=null) {
			title.dealFormula(c);
		}
		
		if(labelNumber!=null){
			Utils.dealFormulaValue(labelNumber, c);
		}
		if(isCustomMinValue){
			if(minValue!=null){
				Utils.dealFormulaValue(minValue, c);
			}
		}
		if(isCustomMaxValue){
			if(maxValue!=null){
				Utils.dealFormulaValue(maxValue,c);
			}
		}
		
	}
	
	/**
	 *替换公式的相对坐标	 * 
	 */
	public void modFormulaString(MOD_COLUMN_ROW mcr) {
		// Every formula is updated regardless of its custom flag, so cell references stay
		// consistent with the sheet even for values that are not in use.
		if(this.getMainUnit()!=null) {
			this.getMainUnit().modColumnRow(mcr);
		}
		
		if(this.getSecUnit()!=null) {
			this.getSecUnit().modColumnRow(mcr);
		}
		
		if(title!=null) {
			title.modFormulaString(mcr);
		}
		
		if(labelNumber!=null){
			this.labelNumber.modColumnRow(mcr);
		}
		if(maxValue!=null){
			maxValue.modColumnRow(mcr);
		}
		
		if(minValue!=null){
			minValue.modColumnRow(mcr);
		}
	}
    
    /**
     * 实现克隆。
     * @return 克隆的对象。
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so each mutable member (title, text attributes,
        // format and all five formulas) is replaced by its own clone; Colors and primitives are
        // shared or copied as they are.
        Axis is = (Axis) super.clone();

        if (getTitle() != null) {
            is.setTitle((Title) getTitle().clone());
        }

        if (getTextAttr() != null) {
            is.setTextAttr((TextAttr) getTextAttr().clone());
        }

        if (getFormat() != null) {
            is.setFormat((Format)getFormat().clone());
        }
        
        if(maxValue!=null){
			is.setMaxValue((Formula)maxValue.clone());
		}
		if(this.minValue!=null){
			is.setMinValue((Formula)minValue.clone());
		}
		
		if(this.labelNumber!=null){
			is.setLabelNumber((Formula)this.labelNumber.clone());
		}
		
		if(this.getMainUnit()!=null){
			is.setMainUnit((Formula)this.getMainUnit().clone());
		}
		if(this.getSecUnit()!=null){
			is.setSecUnit((Formula)this.getSecUnit().clone());
		}
        return is;
    }

   

    /**
     * 读取XML
     */
    public void readXML(XMLableReader reader) {
        // 当前节点是否为标签.
        if (reader.isChildNode()) {
            // Called once per child node. Each recognised tag sets only its own fields, and
            // unknown tags are ignored. Several tags write the same fields (AxisLineStyle and
            // AxisLine, newLineColor and the *GridLine and *Background tags, TickLine201106 and
            // TickLine), so whichever appears later in the document wins.
            String tagName = reader.getTagName();
            if (tagName.equals("Title")) {
               Title title = new Title();
               reader.readXMLObject(title);
               setTitle(title);
            } else if ("TickLine201106".equals(tagName)) {
            	// Tick types are read as stored, with outside and none as defaults for a missing
            	// attribute.
            	setTickMarkType(reader.getAttrAsInt("type", TICK_MARK_OUTSIDE));
            	setSecTickMarkType(reader.getAttrAsInt("secType", TICK_MARK_NONE));
            } else if (tagName.equals("AxisLabelCount"))  {
            	setLabelNumber(new Formula(reader.getAttrAsString("value", "0")));
            } else if (tagName.equals("AxisLineStyle")) {
            	setLineStyle(reader.getAttrAsInt("AxisStyle", 1));
            	setMainGridStyle(reader.getAttrAsInt("MainGridStyle", 0));
            	setSecondGridStyle(reader.getAttrAsInt("SecondGridStyle", 0));
            } else if ("newLineColor".equals(tagName)) {
            	// A missing grid colour becomes null, while a missing line colour falls back to
            	// the same gray as the field default.
            	setMainGridColor(reader.getAttrAsColor("mainGridColor",null));
            	secondGridColor = reader.getAttrAsColor("secondGridColor",null);
            	lineColor = reader.getAttrAsColor("lineColor", new Color(176, 176, 176));
            } else if (tagName.equals("newAxisAttr")) {
                isShowAxisLabel = reader.getAttrAsBoolean("isShowAxisLabel", true);
            } else if (tagName.equals("ZoomAxisAttr")) {
                setZoom(reader.getAttrAsBoolean("isZoom", false));
            } else if ("TextAttr".equals(tagName)) {
            	setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
            } else if (tagName.equals("Format"))  {
            	setFormat(BaseXMLUtils.readFormat(reader));
            } else if (tagName.equals("ArrowShow")) {
            	setArrowShow(reader.getAttrAsBoolean("arrowShow",false));
            } else if (tagName.equals("AxisRange")) {
                // A present attribute turns the matching custom flag on, but an absent one leaves
                // the flag as it was. writeXML writes these attributes only for custom values, so
                // the flags survive a round trip.
                String minValue = reader.getAttrAsString("minValue", null);
                if (minValue != null) {
                    setCustomMinValue(true);
                    setMinValue(new Formula(minValue));
                }
                String maxValue = reader.getAttrAsString("maxValue", null);
                if (maxValue != null) {
                    setCustomMaxValue(true);
                    setMaxValue(new Formula(maxValue));
                }
            } else if (tagName.equals("AxisPosition")) {
            	setPosition(reader.getAttrAsInt("value", 3));
            } else if (tagName.equals("AxisUnit201106")){
            	// The flags default to false when missing, whereas a missing unit attribute keeps
            	// the current formula.
            	isCustomMainUnit = reader.getAttrAsBoolean("isCustomMainUnit", false);
            	isCustomSecUnit = reader.getAttrAsBoolean("isCustomSecUnit", false);
            	String mainUnit = reader.getAttrAsString("mainUnit", null);
                if (mainUnit != null) {
                	this.mainUnit = new Formula(mainUnit);
                }
                String secUnit = reader.getAttrAsString("secUnit", null);
                if (secUnit != null) {
                	this.secUnit = new Formula(secUnit);
                }
			} else if ("AxisLine".equals(tagName)){
				setLineStyle(reader.getAttrAsInt("style", 1));
				lineColor = reader.getAttrAsColor("color", new Color(176, 176, 176));
			} else if (tagName.equals("AxisLineBackground")) {
				// The nested reader looks only at a Background child, and takes a colour only from
				// a ColorBackground; any other background kind leaves lineColor unchanged.
				reader.readXMLObject(new XMLReadable() {
					
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("Background")){
							Background bg = BaseXMLUtils.readBackground(reader);
							if (bg instanceof ColorBackground) {
								lineColor = ((ColorBackground)bg).getColor();
							}
						}
					}
				});
			} else if ("MainGridLine".equals(tagName)) {
				setMainGridStyle(reader.getAttrAsInt("style", 0));
				setMainGridColor(reader.getAttrAsColor("color", null));
			} else if (tagName.equals("MainGridBackground")) {
				// Same nested reading as above, but the colour goes to the main grid line.
				reader.readXMLObject(new XMLReadable() {
					
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("Background")){
							Background bg = BaseXMLUtils.readBackground(reader);
							if (bg instanceof ColorBackground) {
								ColorBackground mainGridColor = (ColorBackground) bg;
								setMainGridColor(mainGridColor.getColor());
							}
						}
					}
				});
			} else if ("SecGridLine".equals(tagName)) {
				setSecondGridStyle(reader.getAttrAsInt("style", 0));
				secondGridColor = reader.getAttrAsColor("color", null);
			} else if (tagName.equals("SecondGridBackground")) {
				// Same nested reading, applied to the secondary grid colour.
				reader.readXMLObject(new XMLReadable() {
					
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("Background")){
							Background bg = BaseXMLUtils.readBackground(reader);
							if (bg instanceof ColorBackground) {
								secondGridColor = ((ColorBackground)bg).getColor();
							}
						}
					}
				});
			} else if (tagName.equals("AxisShow")) {
			 	// Only an explicit false changes anything: it sets the line style to 0. A true or
			 	// missing attribute keeps the current style.
			 	if(!reader.getAttrAsBoolean("axisShow", true)){
        			setLineStyle(0);
				}
			} else if (tagName.equals("AxisLabelPosition")) {
			 	// Any non-zero value shows the labels; a missing attribute defaults to 3, so the
			 	// labels are shown.
			 	setShowAxisLabel(reader.getAttrAsInt("value", TICK_MARK_CROSS) != 0);
			} else if (tagName.equals("TickLine")) {
			 	// A zero length or zero stroke forces no tick marks, whatever the type attribute
			 	// says. For the secondary marks the length defaults to 0, so when secLen is
			 	// missing they are always none. When present, secType defaults to inside.
			 	if(reader.getAttrAsInt("len", 8) == 0 || reader.getAttrAsFloat("mainStroke", 1.0f) == 0){
	        		setTickMarkType(TICK_MARK_NONE);
	        	}else{
	        		setTickMarkType(reader.getAttrAsInt("type", TICK_MARK_OUTSIDE));
	        	}
	        	if(reader.getAttrAsInt("secLen", 0) == 0 || reader.getAttrAsFloat("secStroke", 1.0f) == 0){
	        		setSecTickMarkType(TICK_MARK_NONE);
	        	}else{
	        		setSecTickMarkType(reader.getAttrAsInt("secType", TICK_MARK_INSIDE));
	        	}
			}
        }
    }

    /**
     * 输出xml
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes only one tag from each group that readXML accepts (e.g. TickLine201106,
        // newLineColor, AxisLineStyle), and the title goes first. Colours are stored as getRGB
        // ints, and null colours are simply left out.
        if (getTitle() != null) {     
            getTitle().writeXML(writer);
        }

        writer.startTAG("newAxisAttr");
        writer.attr("isShowAxisLabel", isShowAxisLabel);
        writer.end();
        writer.startTAG("AxisLineStyle");
        writer.attr("AxisStyle", getLineStyle());
        writer.attr("MainGridStyle", getMainGridStyle());
        writer.attr("SecondGridStyle", getSecondGridStyle());
        writer.end();
        writer.startTAG("newLineColor");
        if (getMainGridColor() != null) {
        	writer.attr("mainGridColor", getMainGridColor().getRGB());
        }
        if (secondGridColor != null) {
        	writer.attr("secondGridColor", secondGridColor.getRGB());
        }
        if (lineColor != null) {
        	writer.attr("lineColor", lineColor.getRGB());
        }
        writer.end();
        // Each single-attribute tag is written as one chained start/attr/end call.
        writer.startTAG("AxisPosition").attr("value", getPosition()).end();
        writer.startTAG("TickLine201106").attr("type", getTickMarkType()).attr("secType", getSecTickMarkType()).end();
        writer.startTAG("ArrowShow").attr("arrowShow", isArrowShow()).end();
        if (getTextAttr() != null) {
            getTextAttr().writeXML(writer);
		}
        if (getFormat() != null) {
        	BaseXMLUtils.writeFormat(writer, getFormat());
        }
        if (getLabelNumber() != null) {
            writer.startTAG("AxisLabelCount") .attr("value", getLabelNumber().toString()).end();	
        }
        // The AxisRange tag is always written, but it is empty unless a min or max is custom.
        writer.startTAG("AxisRange");
        if (isCustomMinValue() && getMinValue() != null) {
        	writer.attr("minValue", getMinValue().toString());
        }
        if (isCustomMaxValue() && getMaxValue() != null) {
        	writer.attr("maxValue", getMaxValue().toString());
        }
        writer.end();
        
        // Both unit formulas are written whatever their flags, and the flags are written
        // explicitly, so readXML restores the values and the flags separately.
        writer.startTAG("AxisUnit201106");
        writer.attr("isCustomMainUnit", isCustomMainUnit);
        writer.attr("isCustomSecUnit", isCustomSecUnit);
        if (mainUnit != null) {
        	writer.attr("mainUnit", mainUnit.toString());
        }
        if (secUnit != null) {
        	writer.attr("secUnit", secUnit.toString());
        }
        writer.end();
        
        writer.startTAG("ZoomAxisAttr").attr("isZoom", this.isZoom()).end();
    }
    
    /**
     * 判断两个坐标轴是否相等
     * @param obj 要比较的对象
     * @return 相等返回true, 不想等返回false.
     */
    public boolean equals(Object obj) {
        // Only other Axis instances can be equal. The zoom flag, the unit formulas and the
        // custom-unit flags are not compared, so axes differing only in those count as equal.
        if (!(obj instanceof Axis)) {
            return false;
        }
        Axis axis = (Axis)obj;
        if (!ComparatorUtils.equals(axis.getMainGridColor(), getMainGridColor())
                || !ComparatorUtils.equals(axis.getSecondGridColor(), getSecondGridColor())
                || (axis.getLineStyle() != getLineStyle())
                || !ComparatorUtils.equals(axis.lineColor, lineColor)
                || !ComparatorUtils.equals(axis.getTextAttr(), getTextAttr())
                || !ComparatorUtils.equals(axis.getFormat(), getFormat())
                || !ComparatorUtils.equals(axis.getLabelNumber(), getLabelNumber())
                || (axis.isShowAxisLabel() != isShowAxisLabel())
                || !ComparatorUtils.equals(axis.getTitle(), getTitle())
                || (axis.isArrowShow() != isArrowShow())
                || !ComparatorUtils.equals(axis.getMaxValue(), getMaxValue())
                || !ComparatorUtils.equals(axis.getMinValue(), getMinValue())
                || (axis.isCustomMaxValue() != isCustomMaxValue())
                || (axis.isCustomMinValue() != isCustomMinValue())
                || (axis.getSecondGridStyle() != getSecondGridStyle())
                || (axis.getMainGridStyle() != getMainGridStyle())
                || (axis.getPosition() != getPosition())
                || (axis.getSecTickMarkType() != getSecTickMarkType())
                || (axis.getTickMarkType() != getTickMarkType())){
            return false;
        }

        return true;
    }
}
