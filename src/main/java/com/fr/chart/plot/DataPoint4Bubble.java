/*
 * Bubble chart point that adds a bubble size and an x value to the inherited y value, and extends
 * equals and the JSON output with both.
 */
package com.fr.chart.plot;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

/**
 * 气泡图 的大小是有别于其他的
 *
 *
 */
public class DataPoint4Bubble extends DataPoint {

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -3128970486581201032L;
	/**
	 * Starts at 0 until setSizeValue is called.
	 */
	private double sizeValue = 0; // 气泡图需要第二个数字。表示气泡图的大小
	private double x = 0;

	public void setSizeValue(final double value) {
		this.sizeValue = value;
	}

	public double getSizeValue() {
		return this.sizeValue;
	}

	@Override
	public String getType() {
		return "DataPoint4Bubble";
	}

	public void setX(final double value) {
		this.x = value;
	}

	public double getX() {
		return this.x;
	}

	@Override
	public boolean equals(final Object point) {
		if (!(point instanceof DataPoint4Bubble)) {
			return false;
		}

		final DataPoint4Bubble tempPoint = (DataPoint4Bubble) point;
		// Both extra doubles are checked first, and only then does DataPoint.equals compare the
		// shared fields.
		if (this.sizeValue == tempPoint.sizeValue && this.x == tempPoint.x) {
			return super.equals(point);
		}
		return false;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("sizeValue", this.sizeValue);
		jo.put("x", this.x);
		return jo;
	}
}
