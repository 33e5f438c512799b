/*
 * Stock chart point that keeps volume, open, high, low and close in a five-slot array and draws a
 * high-low line and a volume bar beneath the inherited point glyph. subType decides which lines
 * the tooltip text carries: open for 1 and 3, volume for 2 and 3, high, low and close always.
 * toParameter and toNameSpace both build that text as a single VALUE parameter, formatted only
 * when an AttrContents format is present.
 */
package com.fr.chart.plot;

import com.fr.base.Inter;
import com.fr.base.Parameter;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.core.FoldLine;
import com.fr.chart.core.glyph.ShapeGlyph;
import com.fr.report.script.NameSpace;
import com.fr.report.script.ParameterMapNameSpace;

import java.awt.Graphics;

/**
 * 代表股票图图元素的数据点。
 *
 *
 */
public class DataPoint4Stock extends DataPoint {
	private static final long serialVersionUID = -6765925723054172826L;

	private FoldLine highLowLine;
	private ShapeGlyph volumeGlyph;
	private int subType = 0;
	/**
	 * Slots 0 to 4 hold volume, open, high, low and close in the order initValues writes them; all
	 * start at 0.
	 */
	private double[] values = new double[5];

	public void setHighLowLine(final FoldLine foldLine) {
		this.highLowLine = foldLine;
	}

	public FoldLine getHighLowLine() {
		return this.highLowLine;
	}

	public void setVolumeGlyph(final ShapeGlyph sg) {
		this.volumeGlyph = sg;
	}

	public ShapeGlyph getVolumeGlyph() {
		return this.volumeGlyph;
	}

	public void setSubType(final int type) {
		this.subType = type;
	}

	public int getSubType() {
		return this.subType;
	}

	public void initValues(final double volume, final double open,
			final double high, final double low, final double close) {
		this.values[0] = volume;
		this.values[1] = open;
		this.values[2] = high;
		this.values[3] = low;
		this.values[4] = close;
	}

	/**
	 * Returns the live array, so writes through it change this point.
	 */
	public double[] getStockValues() {
		return this.values;
	}

	/**
	 * The high-low line and volume bar are drawn first so the inherited drawImpl glyph lands on
	 * top.
	 */
	public void draw(final Graphics g, final int r) {
		if (this.highLowLine != null) {
			this.highLowLine.draw(g, r);
		}
		if (this.volumeGlyph != null) {
			this.volumeGlyph.draw(g, r);
		}
		super.draw(g, r);
	}

	public Parameter[] toParameter(final AttrContents attrCont) {
		// Returns only the VALUE text, without the Category, Series, BR and Value parameters that
		// DataPoint would give.
		final Parameter[] pars = new Parameter[1];

		pars[0] = createParameter(attrCont);

		return pars;

	}

	/**
	 * 转成NameSpace
	 *
	 */
	@Override
	public NameSpace toNameSpace() {
		return ParameterMapNameSpace.create(new Parameter[] {
				new Parameter("BR", "\n"),
				createParameter(null)

		});
	}

	private Parameter createParameter(final AttrContents attrCont) {
		String name = this.getCategoryName();

		// 子类型1和3带开盘价
		if (this.getSubType() == 1
				|| this.getSubType() == 3) {
			// Each line is a localized label, padding and the number, so for subType 0 the text is
			// just the category followed by the High, Low and Close lines.
			name = name
					+ "\n"
					+ Inter.getLocText("ChartF-Stock-Open")
					+ "   : "
					+ this.getFormatString(attrCont, values[1]);
		}

		name = name + "\n" + Inter.getLocText("ChartF-Stock-High") + "   : "
				+ this.getFormatString(attrCont, values[2])


				+ "\n" + Inter.getLocText("ChartF-Stock-Low") + "   : "
				+ this.getFormatString(attrCont, values[3])


				+ "\n" + Inter.getLocText("ChartF-Stock-Close") + "   : "

				+ this.getFormatString(attrCont, values[4]);
		// 子类型2和3带成交量
		if (this.getSubType() == 2
				|| this.getSubType() == 3) {
			name = name + "\n" + Inter.getLocText("ChartF-Stock-Volume")
					+ " : "
					+ this.getFormatString(attrCont, values[0]);
		}

		return new Parameter("VALUE", name);

	}

	private String getFormatString(final AttrContents attrCont, final double value) {
		if (attrCont == null || attrCont.getFormat() == null) {
			// String concatenation gives Java's default double text, e.g. 12.0.
			return "" + value;
		}
		return attrCont.getFormat().format(new Double(value));
	}

	public String getType() {
		return "DataPoint4Stock";
	}

	public Object clone() throws CloneNotSupportedException {
		// The values get their own array, so initValues on the copy leaves this point as it was.
		DataPoint4Stock dp = (DataPoint4Stock) super.clone();
		dp.values = (double[]) this.values.clone();
		return dp;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("values", this.values);
		return jo;
	}
}
