/*
 * Places dates on a category axis as integer values counted in the main unit (mainType), and draws
 * the axis line, ticks, labels and grid lines by stepping a Date forward with nextDate.
 * initMinMaxValue converts the raw minimum and maximum into that unit and chooses the main and
 * secondary steps. calculateAxisLengthUnit turns the range into pixels per unit, which getPoint2D
 * uses to place each tick, label and grid line. The cross value is the minimum and the arrow value
 * the maximum, so positions are measured from the start of the range.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.DateUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.ChartUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateAxisGlyph extends CategoryAxisGlyph {
	private static final long serialVersionUID = -317755190103222589L;

	// date unit: 1 day, 2 month, 3 year, 4 hour, 5 minute, 6 second
	private int mainType = 1;

	/**
	 * Unit code, coded like mainType, used when stepping the secondary ticks and the secondary
	 * grid.
	 */
	private int secondType = 1;

	public DateAxisGlyph() {

	}

	public void setMainType(int mainType) {
		this.mainType = mainType;
	}

	public int getMainType() {
		return this.mainType;
	}

	public void setSecondType(int secondType) {
		this.secondType = secondType;
	}

	public int getSecondType() {
		return this.secondType;
	}

	public void calculateAxisLengthUnit() {

		
		// Pixels per date unit: an axis 300 long over a range of 15 gives 20. After
		// initMinMaxValue the maximum exceeds the minimum, so the divisor is positive.
		this.unitLength = this.axisLength / (getMaxValue() - getMinValue());
	}

	public void initMinMaxValue(double minValue, double maxValue) {
		double beginVal = 0;
		// Get the minimum value.
		if (isCustomMinValue()) {
			// Raw values are read as a Date with unit code 6 and re-expressed in the main unit by
			// date2Int.
			Date minDate = ChartUtils.int2Date((long) getMinValue(),
					6);
			beginVal = ChartUtils.date2Int(minDate, this.getMainType());
			this.setMinValue(beginVal);
		} else {
			beginVal = ChartUtils.date2Int(ChartUtils.int2Date(
					(long) minValue, 6), this.getMainType());
			this.setMinValue(beginVal);
		}
		// Obtain the maximum value.
		double endVal = 0;
		if (isCustomMaxValue()) {
			Date maxDate = ChartUtils.int2Date((long) getMaxValue(),
					6);
			endVal = ChartUtils.date2Int(maxDate, this.getMainType());
			this.setMaxValue(endVal);
		} else {
			// Unlike the custom branch, the computed end is not stored yet; it is rounded and
			// padded first.
			endVal = ChartUtils.date2Int(ChartUtils.int2Date(
					(long) maxValue, 6), this.getMainType());
		}
		// Obtain primary and secondary units.
		if ((endVal - beginVal) > 0) {
			if (!isCustomMainUnit()) {
				this.mainUnit = new BigDecimal("1");
			}
			if (!isCustomSecUnit()) {
				// Integer division: the default main unit 1 gives a secondary unit of 1 / 5 = 0,
				// which turns off secondary ticks and grid lines, since both require a unit above
				// 0.
				this.setSecUnit(((int) this.getMainUnit()) / 5);
			}
		} else {
			// An empty or reversed range becomes 20 units, with main unit 5 and secondary unit 1.
			endVal = beginVal + 20;
			this.setMainUnit(new BigDecimal("5"));
			this.setSecUnit(1);
		}
		// round the range up to a whole number of main units
		if((endVal - beginVal) % getMainUnit() != 0){
			// Begin 0, end 7 and main unit 5 give 7 % 5 = 2, so end becomes 7 + 5 − 2 = 10.
			endVal = endVal + getMainUnit() - (endVal - beginVal) % getMainUnit();
		}
		if (!isCustomMaxValue()) {
			// One more main unit of headroom, so the example above ends at 15.
			this.setMaxValue(endVal + getMainUnit());
		}
		if (this.getMinValue() >= this.getMaxValue()) {
			// Final guard so calculateAxisLengthUnit never divides by zero or by a negative range.
			this.setMaxValue(this.getMinValue() + 10);
		}
	}

	public int getTickIndex4Value(int idx) {
		// Parses category label idx into a Date and returns its value in the main unit, truncated
		// to int.
		return (int) ChartUtils.date2Int(DateUtils.object2Date(
				this.getCategoryLabelList().get(idx), true), getMainType());
	}

	/**
	 * Obtains the point on the axis for the given value.
	 */
	public Point2D getPoint2D(double value) {
		// The distance is measured from the minimum, since getCrossValue returns it. Positions 2
		// and 4 run upward from the origin, the others run right; at 20 pixels per unit, min + 3
		// lies 60 pixels from the origin.
		double len = value - getCrossValue();
		if (this.getPosition() != 2
				&& this.getPosition() != 4) {
			return new Point2D.Double(this.originPoint.getX() + len
					* this.unitLength, this.originPoint.getY());
		} else {
			return new Point2D.Double(this.originPoint.getX(),
					this.originPoint.getY() - len * this.unitLength);
		}
	}

	/**
	 * Draw the grid line of coordinate axis.
	 */
	protected void drawAxisGrid(Graphics g) {
		// secondary grid style.
		if (this.getSecondGridStyle() != 0
				&& (int) this.getSecUnit() > 0
				&& this.getSecondGridColor() != null) {
			// Secondary lines are drawn before the main ones, so the main lines end up on top.
			drawGridLine(g, this.getSecondGridStyle(), this
					.getSecondGridColor(), (int) this.getSecUnit(),
					this.getSecondType());
		}

		// primary grid style.
		if (this.getMainGridStyle() != 0
				&& (int) this.getMainUnit() > 0
				&& this.getMainGridColor() != null) {
			drawGridLine(g, this.getMainGridStyle(), this.getMainGridColor(),
					(int) this.getMainUnit(), this.getMainType());
		}
	}

	private void drawGridLine(Graphics g, int gridStyle, Color gridColor,
			int unit, int type) {
		Graphics2D g2d = (Graphics2D) g;

		Stroke oldStroke = g2d.getStroke();
		Paint oldPaint = g2d.getPaint();

		g2d.setPaint(gridColor);
		g2d.setStroke(GraphHelper.getStroke(gridStyle));

		// Lines start at the minimum date and advance by unit steps of the given type; each
		// position is read back in the main unit and compared to the maximum.
		Date date = ChartUtils.int2Date((long) this.getMinValue(), this.getMainType());
		DateUtils.object2Date(new Double(this.getMinValue()), false);

		while (ChartUtils.date2Int(date, this.getMainType()) <= this.getMaxValue() && unit > 0) {
			Line2D[] lines = this.getGridLine(ChartUtils.date2Int(date, this.getMainType()));
			for (int i = 0; i < lines.length; i++) {
				g2d.draw(lines[i]);
			}
			nextDate(date, type, unit);
		}
		// restore paint and stroke.
		g2d.setPaint(oldPaint);
		g2d.setStroke(oldStroke);
	}

	/**
	 * Draw the axis.
	 */
	protected void drawAxisLine(Graphics g, int widthHint) {
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();

		int lineStyle = this.getLineStyle();
		if (this.getLineColor() != null && lineStyle != 0) {
			g2d.setPaint(this.getLineColor());
			g2d.setStroke(GraphHelper.getStroke(lineStyle));
			if (this.getMinValue() == this.getMaxValue()) {
				return;
			}
			g2d.draw(new Line2D.Double(this.getPoint2D(getMinValue()),
					this.getPoint2D(getMaxValue())));

			drawArrow(g2d, this.getPoint2D(getMinValue()), this
					.getPoint2D(getMaxValue()));
		}

		// The following will draw scale.
		drawTicks(g, widthHint);
		g2d.setStroke(oldStroke);
		g2d.setPaint(oldPaint);
	}

	/**
	 * Draw the scale.
	 */
	public void drawTicks(Graphics g, int widthHint) {
		BasicStroke bs = new BasicStroke(1.0f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_MITER);

		if (this.getMaxValue() > this.getMinValue()) {
			// Secondary tag
			Date date = ChartUtils.int2Date((long) getMinValue(),
					getMainType());
			// Secondary ticks are 4 long, main ticks 8 long.
			while (ChartUtils.date2Int(date, getMainType()) <= getMaxValue()
					&& (int) this.getSecUnit() > 0) {
				Line2D line = this.getTickLine(ChartUtils.date2Int(date,
						getMainType()), 4, this.getSecTickMarkType());
				drawTickLine(g, line, bs);
				nextDate(date, getSecondType(), (int) this.getSecUnit());
			}
			// primary tag
			Date date1 = ChartUtils.int2Date((long) getMinValue(),
					getMainType());
			int time = 0;
			GeneralPath gp = new GeneralPath();
			while (ChartUtils.date2Int(date1, getMainType()) <= getMaxValue()
					&& (int) this.getMainUnit() > 0) {
				double value = ChartUtils.date2Int(date1, getMainType());
				Line2D line1 = this.getTickLine(value, 8, this
						.getTickMarkType());
				drawTickLine(g, line1, bs);
				String s = "";
				if (this.getFormat() != null) {
					s = this.getFormat().format(date1);
				} else {
					// Labels default to month-day when no format is set.
					s = new SimpleDateFormat("MM-dd").format(date1);
				}
				drawLabel(g, value, s, gp, widthHint);
				time++;
				int idx = 0;
				// labelNumber multiplies the main step, so with main unit 1 and labelNumber 3 only
				// every third unit gets a tick and a label; 0 or less means every unit.
				if (this.getLabelNumber() > 0) {
					idx = this.getLabelNumber();
				} else {
					idx = 1;
				}
				nextDate(date1, getMainType(), (int) this.getMainUnit() * idx);
			}
		}
	}

	/**
	 * Moves the given Date in place by offset units of valueType through the lenient
	 * java.util.Date setters, so overflow carries over: day 31 plus 1 rolls into the next month.
	 * Codes outside 1 to 6 leave the date unchanged.
	 */
	public static void nextDate(Date date, int valueType, int offset) {
		if (valueType == 1) {
			date.setDate(date.getDate() + offset);
		} else if (valueType == 2) {
			date.setMonth(date.getMonth() + offset);
		} else if (valueType == 3) {
			date.setYear(date.getYear() + offset);
		} else if (valueType == 4) {
			date.setHours(date.getHours() + offset);
		} else if (valueType == 5) {
			date.setMinutes(date.getMinutes() + offset);
		} else if (valueType == 6) {
			date.setSeconds(date.getSeconds() + offset);
		}
	}

	/**
	 * Obtain the value of the position at which the X-axis and Y-axis cross.
	 * 
	 * @return Values of position at which the X-axis and Y-axis cross.
	 */
	public double getCrossValue() {
		return this.getMinValue();
	}

	/**
	 * Obtain the value of the position of the arrows on the X-axis and Y-axis.
	 * 
	 * @return Values of the position of the arrows on the X-axis and Y-axis.
	 */
	public double getArrowValue() {
		return this.getMaxValue();
	}

	/**
	 * Compares both unit codes, then the superclass state.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof DateAxisGlyph)) {
			return false;
		}
		DateAxisGlyph datea = (DateAxisGlyph) obj;
		if (datea.mainType != this.mainType || datea.secondType != this.secondType) {
			return false;
		}
		return super.equals(datea);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("mainType", mainType);
		jo.put("secondType", secondType);
		return jo;
	}

	public String getJSAxisType() {
		return "DateAxisGlyph";
	}

	/**
	 * Axis range extends.
	 */
	public void axisExtends(int upper, int lower) {
		// Widens the range by upper above and lower below, then recomputes pixels per unit: [0,
		// 15] with upper 2 and lower 1 becomes [−1, 17], so a 300-long axis gets 300 / 18 per
		// unit.
		setMaxValue(getMaxValue()+upper);
		setMinValue(getMinValue()-lower);
		calculateAxisLengthUnit();
	}
}
