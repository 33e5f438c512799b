/*
 * Static helpers for chart drawing and chart data conversion: colour palettes, 3D-looking fills
 * for bars, ellipses and cylinders, shadow and mask images, cell-reference parsing, formula and
 * date-to-number conversion, and JSON export of formats, backgrounds and images. The colour
 * methods write the shared static ChartCoreConstants.CHART_FILL_COLOR_ARRAY, and the 3D drawing
 * methods read its first entry when given a null colour, so createFillColorArray must have run
 * with at least one series before such drawing. Dates become numbers as whole units elapsed since
 * chartBaseDate, and int2Date maps such numbers back. Images sent to the browser are encoded as
 * PNG twice: inline as base64 and as an attachment registered under a random id.
 */
package com.fr.chart.core;

import com.fr.base.AttachmentSource;
import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Formula;
import com.fr.base.background.Background;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.base.core.Attachment;
import com.fr.base.core.DateUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.TextFormat;
import com.fr.base.core.UUID;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.ListSet;
import com.fr.chart.condition.AttrFillStyle;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;
import antlr.ANTLRException;
import com.fr.util.Base64;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartUtils {
	/**
	 * Base date for every date-to-number conversion here; it is parsed with the Date(String)
	 * constructor in the local time zone on each call, so changing this public field shifts all
	 * results from date2Int and int2Date.
	 */
	public static String chartBaseDate = "1970/01/01";
	/**
	 * Cached Class object used as the calculator attribute key in dealDateFormulaValue; class$
	 * fills it on first use.
	 */
	static Class blockIntervalLiteralClass;
	
	/** 
	 * BoxLayout代替 
	 * @return
	 */
	public static LayoutManager createBoxFlowLayout(){
		// Left-aligned flow with a 2-pixel horizontal gap and no vertical gap.
		return new FlowLayout(FlowLayout.LEFT, 2, 0);
	}
	
	/**
	 * 文字标签面板流布局
	 */
	public static LayoutManager createLabelFlowLayout(){
		return new FlowLayout(FlowLayout.LEFT);
	}
	
	/**
	 * Holds only static helpers, so instances are not created.
	 */
	private ChartUtils() {
	}
	
	/**
	 * 值的处理
	 * @param d
	 * @return
	 */
	public static double fixDoubleValue(double d){
		long bits = Double.doubleToRawLongBits(d); 
		
		int s = ((bits >> 63) == 0) ? 1 : -1; 
		int e = (int)((bits >> 52) & 0x7ffL); 
		long m = (e == 0) ? 
		(bits & 0xfffffffffffffL) << 1 : 
		(bits & 0xfffffffffffffL) | 0x10000000000000L; 
		// Rebuilds the value from sign, exponent and mantissa bits; the implicit leading bit is
		// added for nonzero exponents. Example 1.5: e = 1023, m = 3 * 2^51, so 3 * 2^51 *
		// 2^(1023-1075) = 3 * 2^-1 = 1.5.
		double d2 = s * m * Math.pow(2, e - 1075);//应用双精度标准的计算公式
		return d2;
	
	}
	 /**
     * 获取对象用于series取值
     * @param index 
     * @param object
     * @return 
     * 
     */
    public static Object getObject(int index,Object[] object){
        // Cycles through the array by index modulo length, so index 5 with 3 elements returns
        // object[2]; index must be non-negative, and a null or empty array yields null.
        if(object != null && object.length > 0){
            return object[index % object.length];
        }
        return null;
    }
    
	/**
	 * 生成颜色数组。若用户没有自定义 直接统一的渐变,(颜色数组将保留为data)
	 * 同item的颜色是渐变的 同series的颜色余colorLego相同
	 */
	public static void createFillColorArray(AttrFillStyle attrFillStyle, int seriesLength){
    	// Replaces the shared array with a new one of seriesLength entries; the three branches
    	// cover no custom start colour, a start colour only, and a start-to-end gradient.
    	ChartCoreConstants.CHART_FILL_COLOR_ARRAY = new Color[seriesLength];
    	
    	if(attrFillStyle == null || attrFillStyle.getStartColor() == null){
    		// size is the ceiling of seriesLength over the palette length: with a palette of L
    		// colours and 2L+1 series, size is 3.
    		int size = seriesLength / ChartCoreConstants.CHART_COLOR_ARRAY.length;
    		if(size * ChartCoreConstants.CHART_COLOR_ARRAY.length != seriesLength){
    			size += 1;
    		}

    		// Series i takes palette colour i % L and fades it by step i / L out of size steps, so
    		// each round through the palette is paler than the last.
    		for(int i = 0; i < seriesLength; i++){
    			int step = i / ChartCoreConstants.CHART_COLOR_ARRAY.length;
    			ChartCoreConstants.CHART_FILL_COLOR_ARRAY[i] = ChartUtils.getSaturationSeriesColor(ChartCoreConstants.CHART_COLOR_ARRAY[i % ChartCoreConstants.CHART_COLOR_ARRAY.length], step, size);
    		}
    	}else if(attrFillStyle.getEndColor() == null){
    		// With only a start colour, every series is a shade of that one colour, stepping its
    		// saturation (or brightness, for greys) across all seriesLength series.
    		for(int i = 0; i < seriesLength; i++){
    			ChartCoreConstants.CHART_FILL_COLOR_ARRAY[i] = ChartUtils.getSaturationSeriesColor(attrFillStyle.getStartColor(), i, seriesLength);
    		}
    	} else{
    		// With both colours set, series are spaced evenly in HSB space from the start colour
    		// to the end colour.
    		for(int i = 0; i < seriesLength; i++){
    			ChartCoreConstants.CHART_FILL_COLOR_ARRAY[i] = ChartUtils.getSeriesColor(attrFillStyle.getStartColor(), attrFillStyle.getEndColor(), i, seriesLength);
    		}
       	}
    }
	
    /**
     * 统一的饱和度变化
     */
    private static Color getSaturationSeriesColor(Color fillColor, int i, int seriesLength) {
		// A single step has no range to spread over and would divide by zero below.
		if(seriesLength <= 1){
			return fillColor;
		}
		float [] hsb = Color.RGBtoHSB(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), null);
        // Greys have no saturation to vary, so brightness runs from 0.9 down to 0.1 instead.
        if(fillColor.getRed() == fillColor.getBlue() && fillColor.getBlue() == fillColor.getGreen()){
        	hsb[2] = (float)(0.9 - 0.8 / (seriesLength - 1) * i);
        }else{
        	// Saturation runs from 1.0 at i = 0 down to 0.1 at the last step; with 3 steps, i = 1
        	// gives 1.0 - 0.45 = 0.55.
        	hsb[1] = (float)(1.0 - 0.9 / (seriesLength - 1) * i);
        }
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}
	
    /**
     * 由当前的渐变色生成
     * 
     */
    private static Color getSeriesColor(Color fromColor, Color toColor, int current, int length) {
    	// A length of 1 or less would divide by zero in the interpolation.
    	if(length <= 1){
    		return fromColor;
    	}
    	float hsb1[] = Color.RGBtoHSB(fromColor.getRed(), fromColor.getGreen(), fromColor.getBlue(), null);
		float hsb2[] = Color.RGBtoHSB(toColor.getRed(), toColor.getGreen(), toColor.getBlue(), null);
		float hsb3[] = new float[3];
		for(int i = 0; i < 3; i++){
			// Linear interpolation of each HSB component; with length 5 and current 2 each
			// component lies halfway between the two colours.
			hsb3[i] = hsb1[i] - (hsb1[i] - hsb2[i]) / (length - 1) * current;
		}
		// Only the fractional part of the hue is kept before building the colour.
		return Color.getHSBColor(hsb3[0] - ((int)hsb3[0]), hsb3[1], hsb3[2]);
	}
    

	/**
	 * 矩形的三维效果
	 * @param g2d 图形绘制对象
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @param w 宽
	 * @param h 高
	 * @param color 基色
	 * @param isTranslucentView 是否为半透明
	 * @param horizontal 是否为水平
	 */
	public static void draw3DRectangle(Graphics2D g2d, 
			double x, double y, double w, double h, Color color, 
			boolean isTranslucentView,boolean horizontal) {
		
		// Falls back to the first shared fill colour, which exists only after
		// createFillColorArray.
		if(color == null){
			color = ChartCoreConstants.CHART_FILL_COLOR_ARRAY[0];
		}
		Color brightColor = color.brighter();
		
		// Horizontal means the gradient runs top to bottom; otherwise it runs left to right. The
		// first third shades from the base colour to a brighter one and the remaining two thirds
		// shade back, giving a highlight one third in; with h = 30 the bands span y..y+10 and
		// y+10..y+30.
		if (horizontal) {
			if(isTranslucentView){
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.7F));
				g2d.setPaint(new GradientPaint((float) x, (float) y, color, (float) x,
					(float) (y + h / 3), brightColor));
				GraphHelper.fillRect(g2d, x, y, w, h / 3.0);
				
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.7F));
				g2d.setPaint(new GradientPaint((float) x, (float) (y + h / 3), brightColor,
					(float) x, (float) (y + h), color));
				GraphHelper.fillRect(g2d, x, y + h / 3, w, 2.0 * h / 3);	
				
			}else{
				// The opaque first band is one pixel longer so it overlaps the second band, and it
				// is painted with whatever composite the graphics already has.
				g2d.setPaint(new GradientPaint((float) x, (float) y, color, (float) x,
					(float) (y + h / 3 + 1), brightColor));
				GraphHelper.fillRect(g2d, x, y, w, h / 3 + 1);
				
				// Forces opaque painting for the second band, which also leaves the graphics
				// opaque for later callers.
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER));
				g2d.setPaint(new GradientPaint((float) x, (float) (y + h / 3), brightColor,
						(float) x, (float) (y + h), color));
				GraphHelper.fillRect(g2d, x, y + h / 3, w, 2.0 * h / 3);	
			}
		} else {
			// Same two-band split as above, measured along the width.
			if(isTranslucentView){

				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.7F));
				g2d.setPaint(new GradientPaint((float) x, (float) y, color,
						(float) (x + w / 3), (float) y, brightColor));
				GraphHelper.fillRect(g2d, x, y, w / 3, h);
				
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.7F));
				g2d.setPaint(new GradientPaint((float) (x + w / 3), (float) y, brightColor,
						(float) (x + w), (float) y, color));
				GraphHelper.fillRect(g2d, x + w / 3, y, 2.0 * w / 3, h);
				
			}else{
				g2d.setPaint(new GradientPaint((float) x, (float) y, color,
						(float) (x + w / 3 + 1), (float) y, brightColor));
				GraphHelper.fillRect(g2d, x, y, w / 3 + 1, h);
				
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER));
				g2d.setPaint(new GradientPaint((float) (x + w / 3), (float) y, brightColor,
						(float) (x + w), (float) y, color));
				GraphHelper.fillRect(g2d, x + w / 3, y, 2.0 * w / 3, h);	
			}
		}
	}

	/**
	 * 椭圆的三维效果
	 * @param g2d 图形绘制对象
	 * @param x 圆的上半椭圆的横坐标
	 * @param y 圆的上半椭圆的纵坐标
	 * @param w 椭圆的宽
	 * @param h 椭圆的高
	 * @param color 颜色
	 * @param isTranslucentView 是否为半透明
	 * @param horizontal 是否为水平
	 */
	public static void draw3DEllipse(Graphics2D g2d, double x, double y, 
			double w, double h, Color color, boolean isTranslucentView,
			boolean horizontal) {
		
		
		if(color == null){
			color = ChartCoreConstants.CHART_FILL_COLOR_ARRAY[0];
		}
		Shape bottomRect = new Rectangle2D.Double(x, y + h / 2.0, w, h / 2.0);
		Area bottomArea = new Area(bottomRect);
		Shape topEllipse = new Ellipse2D.Double(x, y, w, h);
		Area topArea = new Area(topEllipse);
		topArea.intersect(bottomArea);
		// The ellipse is filled with a flat colour only when horizontal is false; the horizontal
		// case paints nothing.
		if(!horizontal){
			if(isTranslucentView){
				g2d.setPaint(color);
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.7F));
				g2d.fill(new Ellipse2D.Double(x, y, w, h));
			}else{
				g2d.setPaint(color);
				g2d.fill(new Ellipse2D.Double(x, y, w, h));
			}
		}
	}
	
	/**
	 * 圆柱的三维效果
	 * @param g2d 图形绘制对象
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @param w 宽
	 * @param h 高
	 * @param color 颜色
	 * @param isTranslucentView 是否为半透明
	 * @param horizontal 是否为水平
	 */
	public static void draw3DCylinder(Graphics2D g2d, double x, double y,
			double w, double h, Color color, boolean isTranslucentView,
			boolean horizontal){
		
		if(color == null){
			color = ChartCoreConstants.CHART_FILL_COLOR_ARRAY[0];
		}
		// Bottom cap: an ellipse w/4 tall centred on the bar's bottom edge; with w = 40 it spans
		// y+h-5 to y+h+5. It is painted first so the body covers its upper half.
		ChartUtils.draw3DEllipse(g2d, x, y + h - w/8, w, w/4, color, false, horizontal);
		g2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER));
		// The body is always drawn opaque, whatever isTranslucentView says.
		ChartUtils.draw3DRectangle(g2d, x, y, w, h, color, false, horizontal);
		g2d.setPaint(color);
		g2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER));
		// Top cap drawn last, centred on y, so it sits over the body's top edge.
		g2d.fill(new Ellipse2D.Double(x, y - w/8, w, w/4));

	}
		/**
     * 将A1,A2这样的字符串转换成ColumnRow数组
     * @param formularString 
     * @return ColumnRow[] 
     * 
     */
	public static ColumnRow[] convertStringToColumnRow(String formularString){
	    // Null or blank input gives an empty array rather than null.
	    if (formularString == null || formularString.trim().length() == 0) { //没设公式时返回空数组
    		return new ColumnRow[0];
    	}
	    
	    List columnRowList = new ArrayList();    
	    // Each comma-separated piece is expanded and appended; duplicates across pieces are
	    // skipped, so order is first appearance. Example "A1,B2:C3" yields A1 then the four cells
	    // of the B2:C3 block.
	    String[] columnRowStrings = Utils.splitString(formularString.trim(), ',');
    	if (columnRowStrings != null && columnRowStrings.length > 0){
    		for(int i = 0; i < columnRowStrings.length; i++){
    			dealStringWithOutComma(columnRowList, columnRowStrings[i]);
    		}
    	}
        return (ColumnRow[])columnRowList.toArray(new ColumnRow[columnRowList.size()]);
    }

	/*
	 * Description:按逗分隔，并处在":"连接时在以前的list中加入 
	 */
	private static void dealStringWithOutComma(List columnRowList, String columnRowString) {
		// Pieces joined by ":" are read as the corners of a block; more than two corners are
		// allowed and the block is their bounding box.
		String[] columnRowStrings = columnRowString.trim().split(":");//按照":"分隔
		if(columnRowStrings != null && columnRowStrings.length > 1){
			int minColumn = -1, maxColumn = -1;
			int minRow = -1, maxRow = -1;
			for(int i = 0;i < columnRowStrings.length; i++){
				ColumnRow columnRow = BaseUtils.convertCellStringToColumnRow(columnRowStrings[i].trim());
				// Endpoints whose column or row comes back as -1 are left out of the bounding box.
				if(columnRow.getColumn() != -1 && columnRow.getRow() != -1){
					if(minColumn == -1){
						minColumn = columnRow.getColumn();
						maxColumn = columnRow.getColumn();
						minRow = columnRow.getRow();
						maxRow = columnRow.getRow();
					}else{
						minColumn = Math.min(minColumn, columnRow.getColumn());
						maxColumn = Math.max(maxColumn, columnRow.getColumn());
						minRow = Math.min(minRow, columnRow.getRow());
						maxRow = Math.max(maxRow, columnRow.getRow());
					}
				}
			}
			
			// Cells are added row by row, columns within each row, skipping any already in the
			// list.
			for(int i = minRow; i <= maxRow; i++){
				for(int j = minColumn; j <= maxColumn; j++){
					ColumnRow newColumnRow = ColumnRow.valueOf(j, i);
					if(!columnRowList.contains(newColumnRow)){
						columnRowList.add(columnRowList.size(), newColumnRow);
					}
				}
			}
		}else{
			// A piece without ":" is added as one cell, after the same duplicate check.
			ColumnRow columnRow = BaseUtils.convertCellStringToColumnRow(columnRowString.trim());
			
			if(!columnRowList.contains(columnRow)){
				columnRowList.add(columnRowList.size(), columnRow);
			}
		}
	}
	
    /**
     * 公式内容为日期时结果设为距基准日期的秒数, 否则计算公式的值作为结果
     * @param result 公式对象
     */
    public static void dealDateFormulaValue(Object result, Calculator calculator){
    	Date date;
		// The interval list is stored on the calculator under the class key, so every call against
		// the same calculator shares and grows one list.
		List intervalList = (List) calculator.getAttribute(blockIntervalLiteralClass == null ? (blockIntervalLiteralClass = class$("com.fr.report.script.core.parser.BlockIntervalLiteral")) : blockIntervalLiteralClass);
		if(intervalList == null){
			intervalList = new ArrayList();
			calculator.setAttribute(blockIntervalLiteralClass == null ? (blockIntervalLiteralClass = class$("com.fr.report.script.core.parser.BlockIntervalLiteral")) : blockIntervalLiteralClass, intervalList);
		}
    	
    	// Anything other than a Formula is left untouched, though the list above is still created.
    	if (result != null && result instanceof Formula){ 
			Formula formula = (Formula)result;
			
			String formulaStr = formula.getContent();
			// A leading "=" is dropped so the text can be read as a date or expression.
			if(formulaStr.startsWith("=")){
				formulaStr = formulaStr.substring(1);
			}
			
			// Text that reads as a date becomes seconds since chartBaseDate and skips evaluation.
			date = DateUtils.string2Date(formulaStr, true);
			if(date != null){
				formula.setResult(new Double(ChartUtils.date2Int(date, 6)));
				return;
			}
			
			try {
				// Collects interval literals into the shared list; a parse failure is only logged
				// and evaluation below is still tried.
				calculator.parse(formulaStr).trav4HuntSIL(intervalList);
			} catch (ANTLRException e) {
			    FRContext.getLogger().error(e.getMessage(), e);
			} 
			
			Object evalResult;
			try{
				evalResult = calculator.evalValue(formulaStr);
			}catch(UtilEvalError uee){
			    FRContext.getLogger().error("Formula Error", uee);
				// On evaluation failure the formula's text itself becomes the result.
				evalResult = formulaStr;
			}
			formula.setResult(evalResult);
		}
    }
    
    public static Number formula2Number(Formula formula) {
        
        if(formula == null){
            return null;
        }
        
        Date date;
        // An existing result wins: it is read as a number, else as a date in seconds since
        // chartBaseDate, else null.
        if(formula.getResult() != null){
            String valueString = formula.getResult().toString();
            Number rtn = Utils.string2Number(valueString);
            if(rtn == null){
                date = DateUtils.string2Date(valueString, true);
                return date == null ? null : new Double(ChartUtils.date2Int(date, 6));
            }
            return rtn;
        }
        
        // Without a result, the formula text minus a leading "=" is read as a number, giving null
        // if it isn't one.
        String formulaStr = formula.getContent();
        if(formulaStr.startsWith("=")){
            formulaStr = formulaStr.substring(1);
        }
        
        return Utils.string2Number(formulaStr);
    }
	
    public static Point2D intersectsPoint(Point2D p1, Point2D p2, Point2D p3, Point2D p4) {
        // Determinant of the two direction vectors; both inputs are treated as infinite lines, so
        // the point may lie outside the given segments.
        double denominator = ((p4.getY() - p3.getY()) * (p2.getX() - p1.getX()) 
                - (p2.getY() - p1.getY()) * (p4.getX() - p3.getX()));

        // 直线近似平行时没有交点
        if (Math.abs(denominator) < 0.01) {
            // The 0.01 threshold is absolute, so it depends on the lengths of the input vectors,
            // not only on the angle between them.
            return null;
        }
        
        double c3 = (p4.getY() - p3.getY()) * p3.getX() - (p4.getX() - p3.getX()) * p3.getY();
        double c1 = (p2.getY() - p1.getY()) * p1.getX() - (p2.getX() - p1.getX()) * p1.getY();

        // Example: (0,0)-(2,2) against (0,2)-(2,0) gives denominator -8, c3 = -4, c1 = 0, so x =
        // -8 / -8 = 1 and y = -8 / -8 = 1.
        double x = ((p2.getX() - p1.getX()) * c3 - (p4.getX() - p3.getX()) * c1) / denominator;
        double y = ((p2.getY() - p1.getY()) * c3 - (p4.getY() - p3.getY()) * c1) / denominator;
        
        return new Point2D.Double(x, y);
    }
    
    public static Point2D intersectsPoint(Line2D line1, Line2D line2) {
        return intersectsPoint(line1.getP1(), line1.getP2(), line2.getP1(), line2.getP2()); 
    }
    
    public static String format2JS(Format f) {
    	if(f == null){
    		return null;
    	}
        // Dates give "D" plus their pattern, decimals their bare pattern, text formats "T", any
        // other format an empty string, and null gives null.
        String s = "";        //缺省是常规
        if (f instanceof SimpleDateFormat) {  //日期
            return "D" + ((SimpleDateFormat) f).toPattern().trim();
        } else if (f instanceof DecimalFormat) {  //数字类型
            return ((DecimalFormat) f).toPattern().trim();                
        } else if (f instanceof TextFormat) { //文本
            return "T";
        }
        return s;
    }

	public static Object[] getDistinctValues(DataModel dm, int col, boolean drop) throws TableDataException {
		List disValues = new ArrayList();
		// A column of -1 yields no values.
		if (col != -1) {
			for (int row = 0, row_count = dm.getRowCount(); row < row_count; ++row) {
				Object value = dm.getValueAt(row, col);
				disValues.add(value);
			}
		}

		// With drop set the values pass through a ListSet before conversion; otherwise every row's
		// value is returned in row order.
		if (drop) {
			ListSet ls = new ListSet();
			for (int i = 0; i < disValues.size(); ++i) {
				ls.add(disValues.get(i));
			}
			return ls.toArray();
		} else {
			return disValues.toArray();
		}
	}

	public static final Font getCustomFont(String fontName, float fontSize){
		Font font = null;
		try {
			// Fonts are loaded by name from the chartfont resource folder as TrueType; any failure
			// is logged and null is returned.
			InputStream in = BaseUtils.readResource("/com/fr/web/core/js/chartfont/" + fontName + ".ttf");
			font = Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(fontSize);
			in.close();
		} catch (Exception e) {
		    FRContext.getLogger().error(e.getMessage(), e);
		}
		return font;
	}
	
    public static JSONObject background2JS(Background background) {
    	JSONObject json = null;
        try {
			// background must be non-null; only JSONException is caught, which leaves json null or
			// partly filled.
			json = background.toJSONObject();
			if(background instanceof ImageBackground){
				image2JS(json, ((ImageBackground)background).getImage());
			}else if(background instanceof PatternBackground){
				image2JS(json, ((PatternBackground)background).getImage());
			}else if(background instanceof TextureBackground){
				image2JS(json, ((TextureBackground)background).getImage());
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
        return json;
    }
    
	public static void image2JS(JSONObject json, Image image)
			throws JSONException {
		// A null image leaves the JSON unchanged.
		if(image == null){
			return;
		}
		// The same image goes in twice: "iesrc" holds an attachment id and "src" an inline base64
		// PNG data URI.
		json.put("iesrc", addImage(image));
		json.put("src", "data:image/png;base64," + Base64.encode(image, "png"));
	}
	
	public static String addImage(Image img) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BaseUtils.writeImage(img, "png", baos);
		// A random id per call means each call registers a new attachment, even for the same
		// image.
		String id = UUID.randomUUID().toString();
		Attachment ma = new Attachment(id, "image", "attach.png", baos
				.toByteArray());
		AttachmentSource.putAttachment(id, ma);
		return id;
	}
	
	public static double date2Int(Date date, int category) {
		// A null date means the current time.
		if(date == null) {
			date = new Date();
		}
		
		Date baseDate =new Date(chartBaseDate);
		return getTwoDateLength(date, baseDate,category);
	}
	
	public static Object object2DateDouble(Object val){
		// val must be non-null; numbers pass through, date text becomes seconds since
		// chartBaseDate, and anything else is returned as given.
		Number valNum = Utils.string2Number(val.toString());
		if(valNum != null){
			return valNum;
		}
		Date date = DateUtils.string2Date(val.toString(),true);
		if(date != null){
			val = new Double(ChartUtils.date2Int(date, 6));
		}
		return val;
	}
		
	/**
	 * category: 6为秒, 5为分, 4为小时, 其余按天计算
	 */
	public static Date int2Date(long length,int category) {
		Date baseDate = new Date(chartBaseDate);
		// Unit length in milliseconds: category 6 is seconds, 5 minutes, 4 hours, and every other
		// value days.
		long multiple = 24 * 60 * 60 * 1000;
		if(category == 6){
			multiple = 1000;
		}else if(category == 5){
			multiple = 60 * 1000;
		}else if(category == 4){
			multiple = 60 * 60 * 1000;
		}
		// Example: length 2 with category 4 gives the base date plus 7,200,000 ms.
		long time = length * multiple + baseDate.getTime();
		return new Date(time);
	}

	public static double getTwoDateLength(Date date1,Date date2,int category){
		long multiple = 24 * 60 * 60 * 1000;
		if(category == 6){
			multiple = 1000;
		}else if(category == 5){
			multiple = 60 * 1000;
		}else if(category == 4){
			multiple = 60 * 60 * 1000;
		}
		// Long division truncates before the result becomes a double, so 90 seconds at category 5
		// gives 1.0, not 1.5.
		return (date1.getTime() - date2.getTime())/multiple;
	}
	
    public static Color saturationDown(Color c) {
    	float [] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        // Hue and brightness stay; saturation drops to 30% of its value.
        hsb[1] = (float)(hsb[1] * 0.3);
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    } 
    
    public static BufferedImage shapeToImage(Shape shape, int width) {
        // The image gets a margin of width on each side, so 100x50 bounds with width 3 give a
        // 106x56 image that holds a stroke spreading 1.5 pixels past the outline.
        BufferedImage dest = new BufferedImage((int)shape.getBounds().getWidth() + width * 2, 
                (int)shape.getBounds().getHeight() + width * 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = dest.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(Color.BLACK);
        
        // Moves the shape's bounding box to the image origin.
        g2d.translate(-shape.getBounds().getX(), -shape.getBounds().getY());       
        if (width <= 0) {
            g2d.fill(shape);
        } else {
            // With a positive width the outline is stroked inside the margin; otherwise the shape
            // is filled, in black on transparent either way.
            g2d.translate(width, width);
            g2d.setStroke(new BasicStroke(width));
            g2d.draw(shape);
            g2d.translate(-width , -width);
        }

        g2d.translate(shape.getBounds().getX(), shape.getBounds().getY());
        
        dest.flush();
        g2d.dispose();
        return dest;
    }
    
    /**
     * 样式中提取的文字转换图片, 文字在图片中出现的位置和实际composite中的位置有误差
     * @param 要转换的文字
     * @return 转换的图片
     */
    public static final Image string2Image(String str, Color color, Font font) {
        // Size comes from measuring with a fixed font family one point larger than the drawing
        // font at 72 dpi, plus 3 pixels of width.
        Dimension2D dim = TextGlyph.calculateTextDimension(str, 
                new TextAttr(FRFont.getInstance("SimSun", Font.PLAIN, font.getSize() + 1)),
                72);    //dpi为72
        BufferedImage img = new BufferedImage((int)dim.getWidth() + 3, (int)dim.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = img.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setPaint(color);
        g2d.setFont(font);
        // Drawn at x = 2 with the baseline at the font size, so most of the text sits inside the
        // image.
        g2d.drawString(str, 2, font.getSize());
        g2d.dispose();
        img.flush();
        return img;
    }
    
    
    /**
     * 阴影效果
     * @param shape 要增加阴影效果的邊框
     * @return image with shadow
     */
    public static BufferedImage createDropShadow(Shape shape, int shadowWidth, Color shadowColor) {
        // Margins of 2 * shadowWidth per side give the blur room; shadowWidth must be at least 1
        // or the blur filter throws.
        BufferedImage image = new BufferedImage((int)shape.getBounds().getWidth() + shadowWidth * 4, 
                (int)shape.getBounds().getHeight() + shadowWidth * 4, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(Color.white);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        // Places the shape's box at (2 * shadowWidth, 2 * shadowWidth) and fills it white at 40%
        // opacity.
        g2d.translate(-shape.getBounds().getX() + shadowWidth * 2, -shape.getBounds().getY() + shadowWidth * 2);
        g2d.fill(shape);
        g2d.translate(shape.getBounds().getX() - shadowWidth * 2, shape.getBounds().getY() - shadowWidth * 2);
        g2d.dispose();
        
        // A horizontal then a vertical 1D pass together give a 2D Gaussian blur at lower cost than
        // one square kernel.
        BufferedImage blurImage = ChartUtils.getGaussianBlurFilter(shadowWidth, true).filter(image, null);
        blurImage = ChartUtils.getGaussianBlurFilter(shadowWidth, false).filter(blurImage, null);
        return blurImage;
    }
    
    public static ConvolveOp getGaussianBlurFilter(int radius, boolean horizontal) {
        if (radius < 1) {
            throw new IllegalArgumentException("Radius must be >= 1");
        }
        
        // The kernel covers radius pixels each side of the centre, with sigma radius/3 so the
        // curve has mostly faded at the ends; radius 3 gives 7 weights with sigma 1.
        int size = radius * 2 + 1;
        float[] data = new float[size];
        
        float sigma = radius / 3.0f;
        float twoSigmaSquare = 2.0f * sigma * sigma;
        float sigmaRoot = (float)Math.sqrt(twoSigmaSquare * Math.PI);
        float total = 0.0f;
        
        for (int i = -radius; i <= radius; i++) {
            float distance = i * i;
            int index = i + radius;
            data[index] = (float)Math.exp(-distance / twoSigmaSquare) / sigmaRoot;
            total += data[index];
        }
        
        // Normalising to a sum of 1 keeps overall brightness, which also cancels the division by
        // sigmaRoot above.
        for (int i = 0; i < data.length; i++) {
            data[i] /= total;
        }        
        
        Kernel kernel = null;
        if(horizontal) {
            kernel = new Kernel(size, 1, data);
        } else {
            kernel = new Kernel(1, size, data);
        }
        // EDGE_NO_OP copies pixels within radius of the border unfiltered.
        return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
    }
    
    /**
     * "常规"格式的转换
     * @param v
     * @return
     */
    public static String generalFormat(double v) {
        String rtn = "";
        // Whole values that fit in an int print without ".0", so 3.0 gives "3" and 2.5 gives
        // "2.5"; 1e10 overflows the cast and prints as "1.0E10".
        if(v == (int)v) {
            rtn = new StringBuffer().append("").append((int)v).toString();
        } else {
            rtn = new StringBuffer().append("").append(v).toString();
        }
        return rtn;
    }

    static Class class$(String className) {
		try {
			// A missing class is rethrown as NoClassDefFoundError.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

}
