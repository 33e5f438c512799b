/*
 * Draws a numeric value axis on a chart, mapping data values to pixel positions along a vertical
 * or horizontal axis on a linear or logarithmic scale. During layout it shrinks the plot bounds to
 * leave room for alert-line labels. During drawing it paints the grid and alert lines, then the
 * axis line with its arrow, tick marks, a unit caption, value labels and finally the alert labels.
 * Each ChartAlertValue gives its value through its formula result: a single number, an FArray of
 * numbers, or no result, in which case a placeholder value is used. The fields maxLeftAlert and
 * maxRightAlert are set by dealAlertLabelWidth and later read by getAlertBounds, so layout must
 * run before alert labels are drawn. unitLength must also be computed by calculateAxisLengthUnit
 * before getPoint2D gives usable positions.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.ChartAlertValue;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.condition.TextAttr;
import com.fr.report.script.core.FArray;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ValueAxisGlyph extends NumberAxisGlyph {

	private static final long serialVersionUID = 2649354991884111487L;

	

	/**
	 * After the parent's layout, measures the alert labels and shrinks the plot to fit them. For
	 * positions 2 and 4 the plot moves right by 4 plus maxLeftAlert and loses 8 plus both alert
	 * widths. Example: x 0, width 400, left 30, right 20 gives x 34 and width 342. For other
	 * positions it moves down by 4 plus maxRightAlert and loses height in the same way.
	 */
	@Override
	public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int xy){
		super.dealPlotBoundsWithAxisLabel(plotBounds, xy);
		dealAlertLabelWidth(xy);
		
		//选择上下左右的点
		double x = plotBounds.getX();
		double y = plotBounds.getY();
		//设定起点和终点
		if(getPosition() == 2 || getPosition() == 4){
			plotBounds.setRect(x + 4.0 + maxLeftAlert, y, 
					plotBounds.getWidth() - 8.0 - maxLeftAlert - maxRightAlert,
					plotBounds.getHeight());
		} else {
			plotBounds.setRect(x, y + 4.0 + maxRightAlert, 
					plotBounds.getWidth(), 
					plotBounds.getHeight() - 8.0 - maxLeftAlert - maxRightAlert);

		}
	}
	/**
	 * 计算预警最大的轴标签宽度
	 *
	 */
	protected void dealAlertLabelWidth(int xy){
		// Resets both maxima so that a repeated layout does not keep a larger value from a
		// previous pass.
		maxLeftAlert = 0;
		maxRightAlert = 0;
		for(int i = 0; i < getAlertValueList().size(); i++){
			ChartAlertValue cav = (ChartAlertValue)getAlertValueList().get(i);
			TextAttr textAttr = new TextAttr();
			textAttr.setFRFont(cav.getAlertFont());
			String alertLabel = cav.getAlertContent();
			Object alertValue = cav.getFormula().getResult();
			//如果不是公式，获得设定的默认值
			if(alertValue == null){
				// With no formula result, the label is measured with the placeholder value (30% or
				// 70% of the range), wrapped in parentheses, the same way it is later drawn.
				alertValue = "(" + value2String(getModelAlertValue(cav)) + ")";
			} else {
				//如果是公式
				if(alertValue instanceof FArray){					
					FArray alertValues = (FArray)alertValue;
				    for(int t =0; t < alertValues.length(); t++){
				    	// Only the first numeric entry of the array is measured; non-numeric
				    	// entries are skipped.
				    	Number number = Utils.string2Number(alertValues.elementAt(t).toString());
				    	if(number != null){
				    		alertValue = "(" + value2String(number.doubleValue()) + ")";
				    		break;
				    	}
				    }
				} else {
					// A non-numeric result is left as it is and appended to the label text
					// unchanged.
					String str = alertValue.toString();
					Number number = Utils.string2Number(str);
					if(number != null){
						alertValue = "(" + value2String(number.doubleValue()) + ")";
					}
				}
			}
			Dimension2D dim = TextGlyph.calculateTextDimension(alertLabel + alertValue, textAttr, xy);
			
			double width;
			//判断下或上，
			if(getPosition() == 2 || getPosition() == 4){
				width = dim.getWidth();
			} else {
				width = dim.getHeight();
			}
			//记录
			if(cav.getAlertPosition() == 2){
				maxLeftAlert = Math.max(width, maxLeftAlert);
			} else {
				maxRightAlert = Math.max(width, maxRightAlert);
			}
		}
	}

	@Override
	public void calculateAxisLengthUnit() {
		if(isLog()) {
			unitLength = axisLength / (Math.log(maxValue) / Math.log(getMainUnit()) - Math.log(minValue) / Math.log(getMainUnit()));
		}else{
			if(maxValue - minValue > 0) {
				unitLength = axisLength / (maxValue - minValue);
			}
		}
	}

	/**
	 * Widens the range by arrowHeight above and intervalHeight below, both in value units, then
	 * recomputes unitLength so positions match the new range.
	 */
	public void axisExtends(int arrowHeight, int intervalHeight) {
		setMaxValue(getMaxValue() + arrowHeight);
		setMinValue(getMinValue() - intervalHeight);
		calculateAxisLengthUnit();
	}
	
	@Override
	public double getCrossValue() {
		//值轴轴值从最小值开始
		return minValue;		
	}
	
	@Override
	public double getCrossValueInPlot() {
		if(isLog()) {
		    return 1;
		} else {
		    return 0;
		}
		
	}	
	@Override
	public double getArrowValue() {
		return maxValue;
	}
	
	@Override
	public Point2D getPointInBounds(double value) {
		// Clamps the value to [min, max] except in log mode with a positive minimum, where values
		// pass through unclamped.
		if(!isLog() || !(getCrossValue() > 0)){
			if(value < getCrossValue()) {
				value = getCrossValue();
			}
			if(value > getArrowValue()){
				value = getArrowValue();
			}
		}
		return getPoint2D(value);
	}
	
	@Override
	public Point2D getPoint2D(double value) {
		double ratio;
		// Linear ratio is the distance from min. Log ratio is the number of decades above min, for
		// example min 1, base 10 and value 100 give 2. Values at or below 1E-10 are moved to min
		// so the logarithm is never taken of zero or a negative number.
		if(!isLog() || !(getCrossValue() > 0)) {
			ratio = value - getCrossValue();
		} else {
			if(value <= 1E-10) {
				value = getCrossValue();
			}
			ratio = (Math.log(value) - Math.log(getCrossValue())) / Math.log(getMainUnit());
		 }
		// Vertical axes subtract from the origin's y because screen y grows downward, so larger
		// values appear higher.
		if(getPosition() == 2 || getPosition() == 4){
			return new Point2D.Double(
					originPoint.getX(), 
							originPoint.getY() - unitLength * ratio);
		}
		return new Point2D.Double(
				originPoint.getX() +  unitLength * ratio, 
						originPoint.getY());
	}
	
	@Override
	protected void drawAxisGrid(Graphics g) {
		
		Graphics2D g_2D = (Graphics2D)g;
		//先画次网格线／
		if(getSecondGridStyle() != 0 && getSecUnit() > 0 && getSecondGridColor() != null){
			//主副网格选不同样式
			Stroke stroke = g_2D.getStroke();
			Paint paint = g_2D.getPaint();
			//设定颜色
			g_2D.setPaint(getSecondGridColor());
			//设定样式
			g_2D.setStroke(GraphHelper.getStroke(getSecondGridStyle()));
			//画线
			if(isLog()) {
				if(getSecUnit() > 1) {
					// Each time counter is a multiple of 5, the step is recomputed as (next power
					// - v) / 5 and no line is drawn. Example with base 10 and min 1: the step is
					// 1.8, giving lines at 2.8, 4.6, 6.4 and 8.2; at 10 the step becomes 18.
					double v = getCrossValue();
					int counter =0;
					double detaY =0;
					while(v <= maxValue){
						if(counter % 5 ==0){
							detaY= (Math.pow(getMainUnit(), Math.log(v) / Math.log(getMainUnit()) + 1)- v )/5;
						} else{
							Line2D[] lines = getGridLine(v);
							for(int i = 0; i < lines.length; i++) {
								g_2D.draw(lines[i]);
								
							}							
						}
						v+= detaY;
						counter++;					
					}	
				}
			} else {
			    for(double v = minValue + getSecUnit(); v <= maxValue; v += getSecUnit()){
			    	Line2D[] lines = getGridLine(v);
			    	for(int i = 0; i < lines.length; i++) {
			    		g_2D.draw(lines[i]);
			    	}					 
			    }
			}
			//重新设定回来
			g_2D.setPaint(paint);
			g_2D.setStroke(stroke);
		}
				
		//有网格线，就画
		if (getMainGridStyle() != 0 && getMainUnit() > 0 && getMainGridColor() != null) {
			
			//主副网格选不同样式
			Stroke stroke = g_2D.getStroke();
			Paint paint = g_2D.getPaint();
			//设定颜色
			g_2D.setPaint(getMainGridColor());
			//设定样式
			g_2D.setStroke(GraphHelper.getStroke(getMainGridStyle()));

			if(isLog()){
				// Main log lines fall at min, min·base, min·base², and so on. Each value is
				// computed from the exponent rather than by repeated multiplication. Example with
				// min 1 and base 10: lines at 1, 10 and 100.
				if(getMainUnit() > 1){
					//画出新的对数网格线
					double v = getCrossValue();
					double ratio = Math.log(v) / Math.log(getMainUnit());

					while(v <= maxValue){
						ratio += 1;
						Line2D[] lines = getGridLine(v);
						for(int i = 0; i < lines.length; i++){					
							g_2D.draw(lines[i]);				
						}
						v = Math.exp(ratio * Math.log(getMainUnit()));
					}
				}
			} else { 

				//用BigDecimal累加，避免浮点误差（如出现 7.199999999999999）
				BigDecimal bi = new BigDecimal(Double.toString(minValue + getMainUnit()));
				BigDecimal increase = new BigDecimal(Double.toString(getMainUnit()));
				double v = minValue + getMainUnit();
			    // Lines start one main unit above min and include max itself when the accumulated
			    // value reaches it exactly.
			    while(v <= maxValue){		    	    
			    	Line2D[] lines = getGridLine(v);
			    	for(int i = 0; i < lines.length; i++) {
			    		g_2D.draw(lines[i]);			    			    	
			    	}
			    	bi = bi.add(increase);
			    	v = bi.doubleValue();
			    }		    
				
			}
			//重新设定回来
			g_2D.setPaint(paint);
			g_2D.setStroke(stroke);
		}
				// Each alert line uses its own alpha through an AlphaComposite. Alerts whose line
				// color is null are skipped entirely. Composite, stroke and paint are restored
				// after the loop.
				if(getAlertValueList() != null){
					Paint p = g_2D.getPaint();
					Stroke s = g_2D.getStroke();
					Composite comp = g_2D.getComposite();
					for(int i = 0; i < getAlertValueList().size(); i++){
						ChartAlertValue cav = (ChartAlertValue)getAlertValueList().get(i);	
						g_2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, cav.getAlertLineAlpha()));
						Color c = cav.getLineColor().getSeriesColor();
						if(c != null){
							g_2D.setPaint(c);
							g_2D.setStroke(GraphHelper.getStroke(cav.getLineStyle().getLineStyle()));			

							Object alertValue = cav.getFormula().getResult();
							// With no formula result, the line is drawn at the placeholder value,
							// which always lies inside the range.
							if(alertValue == null){
								Line2D[] lines = getGridLine(getModelAlertValue(cav));
								for(int t = 0; t < lines.length; t++){
									g_2D.draw(lines[t]);
								}
							} else {
								if(alertValue instanceof FArray){
									FArray alertValues = (FArray)alertValue;
								    // Every numeric entry inside [min, max] gets its own line;
								    // entries that are out of range or non-numeric are skipped.
								    for(int t =0; t < alertValues.length(); t++){
								    	Number number = Utils.string2Number(alertValues.elementAt(t).toString());
								    	if(number != null){
								    		Double newAlertValue = new Double(number.doubleValue());
								    		if(newAlertValue.doubleValue() <= getMaxValue() && newAlertValue.doubleValue() >= getMinValue()){
												Line2D[] lines = getGridLine(newAlertValue.doubleValue());
												for(int z = 0; z < lines.length; z++){
													g_2D.draw(lines[z]);
												}							    				    		
								    		}
								    	}
								    }
								} else {
									String str=alertValue.toString();
									Number number = Utils.string2Number(str);
									if(number != null){
										double db = number.doubleValue();
										if(db <= getMaxValue() && db >= getMinValue()){
											Line2D[] lines = getGridLine(db);
											for(int t = 0; t < lines.length; t++){
												g_2D.draw(lines[t]);
											}
										}
									}
								}
							}
						}
					}
					g_2D.setComposite(comp);	
					g_2D.setStroke(s);					
					g_2D.setPaint(p);					
				}

	}

	@Override
	protected void drawAxisLine(Graphics g, int xy) {
						
		Graphics2D g_2D = (Graphics2D)g;

		//最大最小相等就无需画标尺
		if(minValue == maxValue){
			return;
		}
		//记录画标尺前Graphic2D的设定
		Paint p = g_2D.getPaint();
		Stroke s = g_2D.getStroke();
		int defaultLineStyle = getLineStyle();
		//画线
		if (getLineColor() != null && defaultLineStyle != 0) {
			g_2D.setStroke(GraphHelper.getStroke(defaultLineStyle));
			g_2D.setPaint(lineColor);
			g_2D.draw(new Line2D.Double(this.getPoint2D(this.minValue), this.getPoint2D(this.maxValue)));
			drawArrow(g_2D, getPoint2D(minValue), getPoint2D(maxValue));
		}

		//画刻度
		drawTicks(g_2D, xy);

		//记录前面设定回来
		g_2D.setStroke(s);
		g_2D.setPaint(p);
		
	}
	
	/*
	 * 画xy轴的刻度
	 */
	public void drawTicks(Graphics g, int xy) {
		
		Graphics2D g_2D = (Graphics2D)g;
		//都用基本的
		BasicStroke basic = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
		
		if(isLog()) {
			if(getMainUnit() > 1){
				double v = getCrossValue();
				double ratio = Math.log(v) / Math.log(getMainUnit());

				while(v <= this.maxValue){
					ratio += 1;
					//画刻度
					drawTickLine(g, getTickLine(v, 8, getTickMarkType()), basic);
					
					v = Math.exp(ratio * Math.log(getMainUnit()));
				}
			}	
			//中刻度，即主刻度之间的刻度
			if (getSecUnit() > 1) {
				double v = getCrossValue();
				int counter = 0;
				double deta = 0;
				while(v <= this.maxValue){
					if(counter % 5 == 0){
						deta = (Math.pow(getMainUnit(), Math.log(v) / Math.log(getMainUnit()) + 1) - v ) / 5;
				    } else{
				    	//画次刻度线
						drawTickLine(g, getTickLine(v, 4, getSecTickMarkType()), basic);						
				    }
					v += deta;
					counter ++;
				}	
			}
		} else {
			
			if(maxValue > minValue && getMainUnit() > 0 && getSecUnit() > 0){

			    //主刻度
				for(double v = minValue + getMainUnit(); v <= maxValue; v += getMainUnit()){
					//画刻度
					drawTickLine(g, getTickLine(v, 8, getTickMarkType()), basic);					
				}
				
				//中刻度,次刻度
				for(double v = minValue + getSecUnit(); v <= maxValue; v += getSecUnit()){
					//不是主刻度的地方才加上
					if((v - minValue)  / getSecUnit() != 5.0){
						//画次刻度线		
						drawTickLine(g, getTickLine(v, 4, getSecTickMarkType()), basic);
					}
				}
			}
		}				
		//写上单位
		double divideUnit = 1;
		String showUnit = getShowUnit();
		if(showUnit != null) {
			divideUnit = ValueAxis.getDivideUnit(showUnit);

			TextGlyph glyph = new TextGlyph(Inter.getLocText("Unit") + ":" + showUnit, null);

			Rectangle rec = null;
			
			// The caption box is offset from the axis according to position; position 3 places it
			// below the axis labels, using their width.
			if(getPosition() == 1){
				rec = new Rectangle(0, -30, 100, 20);
			} else if(getPosition() == 2){
				rec = new Rectangle(-20, -25, 100, 20);
			} else if(getPosition() == 3){
				rec = new Rectangle(0, (int)getAxisLabelWidth(), 100, 20);
			} else if(getPosition() == 4){
				rec = new Rectangle(15, -25, 100, 20);
			}

			glyph.setBounds(rec);
			glyph.draw(g_2D, xy);
		}

		//标注
		int counter = 1;
		if(getLabelNumber() > 0){
			counter = getLabelNumber();
		}

		//用BigDecimal计算标签值，避免浮点误差
		BigDecimal mainUnitTmp = getBigDecimalMainUnit();
		BigDecimal temp = new BigDecimal(Double.toString(counter));
		GeneralPath alertLineLabels = new GeneralPath();
		if(isLog()) {
			if(getMainUnit() > 1){
				BigDecimal v = new BigDecimal(Double.toString(getCrossValue()));
				double doubleV = getCrossValue();
			
				while(doubleV <= maxValue){
					BigDecimal divideUnitBD = new BigDecimal(Double.toString(1.0 / divideUnit)); 
					drawLabel(g, doubleV, 0, value2String(v.multiply(divideUnitBD).doubleValue()), alertLineLabels, xy);			
					// In log mode each label is the previous one times mainUnit to the power
					// labelNumber: 1, 100, 10000 for unit 10 and labelNumber 2.
					v = v.multiply(mainUnitTmp.pow(counter));
					doubleV = v.doubleValue();
				}
			}
		} else {
			if(maxValue > minValue && getMainUnit() > 0 && getSecUnit() > 0){
				
				// Linear labels start at min and step by mainUnit × labelNumber through
				// BigDecimal. Example: min 0, unit 10, labelNumber 2 gives labels at 0, 20, 40 and
				// so on up to max.
				BigDecimal v = new BigDecimal(Double.toString(minValue));
				
				double doubleV = minValue;
				while(doubleV <= maxValue){
					BigDecimal divideUnitBD = new BigDecimal(Double.toString(1.0 / divideUnit)); 
					drawLabel(g, doubleV, 0, value2String(v.multiply(divideUnitBD).doubleValue()), alertLineLabels, xy);
					v = v.add(mainUnitTmp.multiply(temp));
					doubleV = v.doubleValue();
				}
			}
		}

		// Alert labels come last so they paint over the value labels.
		drawAlertLinesLabel(g_2D, xy);
	}

	/**
	 * Collects each alert value that falls in range, together with its alert, in ascending value
	 * order, then draws a label for each. Labels of position-2 alerts are checked for overlap only
	 * against each other, and all other alerts share a second path.
	 */
	protected void drawAlertLinesLabel(Graphics g,int xy){
		if(getAlertValueList() == null){
			return;
		}
		List pointRecorder = new ArrayList();
		for(int i = 0; i < getAlertValueList().size(); i++){
			ChartAlertValue cav = (ChartAlertValue)getAlertValueList().get(i);
			Object alertValue = cav.getFormula().getResult();
			if(alertValue == null){
				addAlertValueInOrder(pointRecorder, getModelAlertValue(cav), cav);
			} else {
				if(alertValue instanceof FArray){
					FArray alertValues = (FArray)alertValue;
				    for(int t =0; t < alertValues.length(); t++){
				    	Number number = Utils.string2Number(alertValues.elementAt(t).toString());
						if(number != null){
							Double newAlertValue = new Double(number.doubleValue());
							if(newAlertValue.doubleValue() >= getMinValue() && newAlertValue.doubleValue() <= getMaxValue()){
								addAlertValueInOrder(pointRecorder, newAlertValue.doubleValue(), cav);
							}
						}    		
				    }
				} else {
					String str=alertValue.toString();
					Number number = Utils.string2Number(str);
					if(number != null){
						double db = number.doubleValue();
						if(db >= getMinValue() && db <= getMaxValue()){
							addAlertValueInOrder(pointRecorder, db, cav);
						}
					}
				}
		    }
		}
		
		GeneralPath gp = new GeneralPath();
		GeneralPath rightGp = new GeneralPath();
		for(int i = 0; i < pointRecorder.size(); i++){
			List point = (List)pointRecorder.get(i);
			double value = Utils.string2Number(point.get(0).toString()).doubleValue();
			ChartAlertValue cav = (ChartAlertValue)point.get(1);
			drawAlertValueLabel(g, value, cav, cav.getAlertPosition() == 2 ? rightGp : gp, xy);
		}
	}
	
	/**
	 * Inserts before the first strictly larger value, keeping the list ascending; equal values
	 * keep their arrival order. Example: [10, 30] plus 20 gives [10, 20, 30].
	 */
	private void addAlertValueInOrder(List pointRecorder, double newAlertValue, ChartAlertValue cav){
		List list = new ArrayList();
		list.add(new Double(newAlertValue));
		list.add(cav);
		for(int i = 0; i < pointRecorder.size(); i++){
			List point = (List)pointRecorder.get(i);
			double oldAlertValue = Utils.string2Number(point.get(0).toString()).doubleValue();
			if(oldAlertValue > newAlertValue){
				pointRecorder.add(i, list);
				return;
			}
		}
		pointRecorder.add(list);		
	}
	
	/**
	 * 获得模拟预警值
	 */
	private double getModelAlertValue(ChartAlertValue cav){
		// Placeholder value 30% of the way up the range for position 2 and 70% otherwise. Example:
		// range 0..100 gives 30 or 70.
		return minValue + ((cav.getAlertPosition() == 2) ? 
				(maxValue - minValue) * 3.0 / 10.0 : 
					(maxValue - minValue) * 7.0 / 10.0);
	}

	/**
	 * Draws "content(value)" next to the alert line, recolored with the line color when that color
	 * is set.
	 */
	protected void drawAlertValueLabel(Graphics g, double value, ChartAlertValue cav, GeneralPath alertLineLabels, int xy){
		Point2D point = getPoint2D(value);	
		TextAttr textAttr = new TextAttr();	
		FRFont alertFont = cav.getAlertFont();
		Color c = alertFont.getForeground();
		if(cav.getLineColor().getSeriesColor() != null){
			alertFont = alertFont.applyForeground(cav.getLineColor().getSeriesColor());
		}
		textAttr.setFRFont(alertFont);
		String alertLabel = cav.getAlertContent();
		alertLabel = alertLabel + "(" +  value2String(value) + ")";
		Dimension2D dim = TextGlyph.calculateTextDimension(alertLabel, textAttr, xy);
		Rectangle2D rect = getAlertLabelBounds(point, dim, alertLineLabels, cav.getAlertPosition());
		TextGlyph.drawLabel(g, alertLabel, textAttr, rect, xy);
		//返回
		alertFont.applyForeground(c);
	}
	
	/**
	 * Along the axis the label is centered on the value's point; across the axis it sits at the
	 * edge of the alert band for that side.
	 */
	protected Rectangle2D getAlertLabelBounds(Point2D point, Dimension2D dim, GeneralPath alertLineLabels, int alertPosition){
		double x = 0;
		double y = 0;
		Rectangle2D bounds = getAlertBounds(alertPosition);
		if(position == 2 || position == 4) {
			x = bounds.getX();
			y = point.getY() - dim.getHeight() / 2;
		} else {
			x = point.getX() - dim.getWidth() / 2;
			y = bounds.getY();
		}
		return dealIntersectsBounds(bounds, alertLineLabels,
					new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight()));
	}

	protected Rectangle2D dealIntersectsBounds(Rectangle2D bounds, GeneralPath rightStr, 
											   Rectangle2D rec){
		// Shifts the box 4 pixels at a time, up on vertical axes and left otherwise, until it no
		// longer touches labels already placed. Returns null when the box ends outside the band;
		// otherwise adds it to the path so later labels avoid it.
		while(rightStr.intersects(rec)){
			if(position == 2 || position == 4){
				rec.setRect(rec.getX(), 
			    		rec.getY() - 4.0, 
			    		rec.getWidth(), 
			    		rec.getHeight());
			} else {
				rec.setRect(rec.getX() - 4.0, 
						 rec.getY(), 
			    		 rec.getWidth(), 
			    		 rec.getHeight());
			}
		}
		if(!bounds.contains(rec)){
			return null;
		} else {
			rightStr.append(rec, false);
			return rec;
		}
	}
	
	
	/**
	 * 得到预警线对应值轴的预警标签Bounds
	 * @param xy 2表示左侧的预警标签，其他为右侧
	 * @return 返回自定义的预警标尺的Bounds
	 */
	protected Rectangle2D getAlertBounds(int xy){
		//x轴，y轴变化，等宽，高变化即可
		double height = 0.0;
		double width = 0.0;
		// Base offsets are 4 plus the title size plus the axis label width; some positions use
		// them as the distance between the origin and the alert band.
		double x = 4.0 + titleDim.getWidth() + 
					getAxisLabelWidth();
		double y = 4.0 + titleDim.getHeight() + 
					getAxisLabelWidth();
		if(position == 2){
			y = 0;
			if(xy == 2){
				x = originPoint.getX() - maxLeftAlert - 4.0 - x;
				width = maxLeftAlert;
			} else {
				x = originPoint.getX() + 
					plotZeroBounds.getWidth() - plotLastBounds.getX() +
					plotZeroBounds.getX() - 4.0 - maxRightAlert;
				width = maxRightAlert;
			}
			height =  bounds.getHeight();
		} else if(position == 1){
			x = 0;
			if(xy == 2){
				y = originPoint.getY() + 4.0;
				height = maxLeftAlert;
			} else {
				y = originPoint.getY() - maxRightAlert - 4.0 - y;
				height = maxRightAlert;
			}
			width = bounds.getWidth();
		} else if(position == 4){
			y = 0;
			if(xy == 2){
				x = plotZeroBounds.getX() - plotLastBounds.getX() - plotLastBounds.getWidth();
				width = maxLeftAlert;
			} else {
				x = originPoint.getX() + x + 4.0;
				width = maxRightAlert;
			}
			height = bounds.getHeight(); 
		} else {
			x = 0;
			if(xy == 2){
				y = originPoint.getY() + 4.0 + y;
				height = maxLeftAlert;
			} else {
				y = originPoint.getY() - getAxisGridLength() - maxRightAlert - 4.0;
				height = maxRightAlert;
			}
			width = bounds.getWidth();
		}
		return new Rectangle2D.Double(x, y, width, height);
	}

   /**
    * Equality adds no fields of its own and defers to NumberAxisGlyph once the type matches.
    */
   public boolean equals(Object obj) {
    	if(!(obj instanceof ValueAxisGlyph))
    		return false;
    	
    	return super.equals((ValueAxisGlyph) obj);
    }
    
    /**
     * 返回JSON格式的对象
     * 
     * @exception JSONException
     *                JSON生成异常
     * @return JSONObject 返回JSON对象
     */
    public JSONObject toJSONObject() throws JSONException 
    {
        // Serializes exactly as the parent does, adding no fields of its own.
        JSONObject jo = super.toJSONObject();      
        return jo;
    }
    /**
     * Type name reported to the JavaScript side.
     */
    public String getJSAxisType() {
		return "ValueAxisGlyph";
	}
}
