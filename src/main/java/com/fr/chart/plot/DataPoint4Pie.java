/*
 * Pie slice point that adds a share of the total as percentValue and an optional lead line from
 * slice to label. drawLabel paints the label and then the lead line in gray, and toParameter and
 * toNameSpace add the percentage to the inherited fields. equals and clone also cover the two new
 * fields.
 */
package com.fr.chart.plot;

import com.fr.base.ArrayUtils;
import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.condition.AttrContents;
import com.fr.report.script.NameSpace;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.GeneralPath;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * Pie's DataPoint, in order to pie-chart's percentvalue
 *
 */
public class DataPoint4Pie extends DataPoint {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -5433212446915904894L;

	/**
	 * A fraction of the whole, as the default 0% format shows by multiplying by 100.
	 */
	private double percentValue;
	private GeneralPath leadLine;

	public void setPercentValue(final double percentValue) {
		this.percentValue = percentValue;
	}

	public double getPercentValue() {
		return this.percentValue;
	}

	/**
	 * 设置标签的引导线形状
	 *
	 * @param g
	 *            引导线形状
	 */
	public void setLeadLine(final GeneralPath g) {
		this.leadLine = g;
	}

	public GeneralPath getLeadLine() {
		return this.leadLine;
	}

	public String getType() {
		return "DataPoint4Pie";
	}

	public void drawLabel(final Graphics g, final int r) {
		if (this.isValueIsNull()) {
			return;
		}

		super.drawLabel(g, r);

		if (this.getLeadLine() != null) {
			// The caller's colour is saved and restored so the gray line does not change later
			// drawing.
			final Color color = g.getColor();
			g.setColor(Color.gray);
			GraphHelper.draw(g, this.getLeadLine(), 1);
			g.setColor(color);
		}
	}

	public Parameter[] toParameter(final AttrContents attrCont) {
		final Parameter[] parameter = new Parameter[1];

		// Without a percent format, DecimalFormat 0% is used, so 0.256 prints as 26%; the value
		// makes a round trip through text via Utils.doubleToString before formatting.
		Format format = attrCont.getPercentFormat();
		if (format == null) {
			format = new DecimalFormat("0%");
		}
		final String percent = format.format(Double.valueOf(Utils
				.doubleToString(getPercentValue())));

		parameter[0] = new Parameter("Percent", percent);

		// Percent is appended after the four inherited parameters.
		return (Parameter[]) ArrayUtils.addAll(super.toParameter(attrCont),
				parameter);

	}

	/**
	 * 转成NameSpace
	 *
	 */
	@Override
	public NameSpace toNameSpace() {
		return ParameterMapNameSpace.create(new Parameter[] {
				new Parameter("CATEGORY", this.getCategoryName()),
				new Parameter("SERIES", this.getSeriesName()),
				new Parameter("VALUE", new Double(this.getValue())),
				new Parameter("BR", "\n"),
				new Parameter("PERCENT", new Double(this.getPercentValue()))
		});
	}

	/**
	 * 相等的判断
	 *
	 * @param point
	 *            比较的那个点的信息
	 * @return 相等则返回true，否则返回false
	 */

	public boolean equals(final Object point) {
		if (!(point instanceof DataPoint4Pie)) {
			return false;
		}

		final DataPoint4Pie pie4TempPoint = (DataPoint4Pie) point;
		// percentValue and leadLine are checked here before DataPoint.equals compares the shared
		// fields.
		if (this.percentValue != pie4TempPoint.percentValue) {
			return false;
		}
		if (!ComparatorUtils.equals(this.leadLine, pie4TempPoint.leadLine)) {
			return false;
		}
		return super.equals(point);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		DataPoint4Pie dp = (DataPoint4Pie) super.clone();
		if (this.leadLine != null) {
			// GeneralPath.clone gives the copy its own path, so editing one lead line leaves the
			// other as it was.
			dp.leadLine = (GeneralPath) this.leadLine.clone();
		}
		return dp;

	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("percentValue", this.percentValue);
		return jo;
	}
}
