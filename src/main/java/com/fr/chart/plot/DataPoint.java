/*
 * Holds one chart data point: its series and category position, a numeric value with a separate
 * null flag, names, tooltip, hyperlink, the glyph that draws it and an optional text label.
 * Drawing is delegated: draw passes straight to the drawImpl glyph, while drawLabel paints only
 * the label and skips null-valued points. toParameter and toNameSpace expose category, series and
 * value under fixed names for label text and formulas. getImageMapAreaTag turns the drawImpl shape
 * into an HTML area tag shifted by the plot bounds. The subclasses in this package add fields and
 * extend equals, clone and toJSONObject by calling up to this class.
 */
package com.fr.chart.plot;

import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.ShapeGlyph;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.report.script.NameSpace;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.util.Utils;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * 代表图形元素的数据点
 * 有以下应用：1 在视觉上直观表示出数据值 2 有提示信息
 *
 */
public class DataPoint extends SoloGlyph {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -970056669601457244L;

	private int categoryIndex; // 数据项索引
	/**
	 * A double cannot be null, so a missing value is marked through valueIsNull instead; labels
	 * and image-map areas are skipped for such points.
	 */
	private double value; // 数据值 Y值
	private boolean valueIsNull = false; // 该值是否是空值
	private String categoryName; // 数据项名称
	private String seriesName; // 序列名称
	private int seriesIndex; // 序列索引
	/**
	 * Renders the point and supplies its shape; setShape replaces it with a ShapeGlyph, and while
	 * it is null the point neither draws nor gets an image-map area.
	 */
	private Glyph drawImpl; // 数据点Glyph
	/**
	 * Tooltip and hyperlink are written to the JSON output only when they are non-null.
	 */
	private String tooltip = null;
	private String hyperlink = null; // 点的超链接
	private TextGlyph dataLabel; // 数据标签

	public DataPoint() {
		super();
	}

	/**
	 * Leaves valueIsNull false and drawImpl, dataLabel, tooltip and hyperlink null.
	 */
	public DataPoint(final int seriesIndex, final int categoryIndex,
			final String categoryName, final String seriesName,
			final double value) {
		super();
		this.seriesIndex = seriesIndex;
		this.categoryIndex = categoryIndex;
		this.categoryName = categoryName;
		this.seriesName = seriesName;
		this.value = value;
	}

	public void setCategoryIndex(final int categoryIndex) {
		this.categoryIndex = categoryIndex;
	}

	public int getCategoryIndex() {
		return categoryIndex;
	}

	public void setSeriesIndex(final int seriesIndex) {
		this.seriesIndex = seriesIndex;
	}

	public int getSeriesIndex() {
		return this.seriesIndex;
	}

	/**
	 * 影响这个点在垂直轴上的位置
	 *
	 * @param value
	 *            --点的在垂直轴上的数值
	 */
	public void setValue(final double value) {
		this.value = value;
	}

	/**
	 * 返回这个点在垂直轴上的数值
	 *
	 * @return this.value
	 */
	public double getValue() {
		return this.value;
	}

	/**
	 * 设置是否是空值
	 *
	 * @param valueIsNull
	 *            like true false
	 */
	public void setValueIsNull(final boolean valueIsNull) {
		this.valueIsNull = valueIsNull;
	}

	/**
	 * 是否是null值
	 *
	 * @return 是null值则返回true，否则返回false
	 */
	public boolean isValueIsNull() {
		return this.valueIsNull;
	}

	/**
	 * 设置这个点的类目名称
	 *
	 * @param categoryName
	 *            like Category
	 */
	public void setCategoryName(final String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * 这个点的类目名称
	 *
	 * @return like Category
	 */
	public String getCategoryName() {
		return this.categoryName;
	}

	/**
	 * 设置这个点的序列名称
	 *
	 * @param seriesName
	 *            like 值
	 */
	public void setSeriesName(final String seriesName) {
		this.seriesName = seriesName;
	}

	/**
	 * 这个点的序列名称
	 *
	 * @return like 值
	 */
	public String getSeriesName() {
		return this.seriesName;
	}

	/**
	 * 点提示信息链接
	 *
	 * @param str
	 *            超链接
	 */
	public void setHyperlink(final String str) {
		this.hyperlink = str;
	}

	public String getHyperlink() {
		return this.hyperlink;
	}

	public void setTooltip(final String str) {
		this.tooltip = str;
	}

	public String getTooltip() {
		return this.tooltip;
	}

	/**
	 * getDataPointType
	 *
	 * @return String
	 */
	public String getType() {
		return "DataPoint";
	}

	/**
	 * 把改点的信息转化为参数
	 *
	 * 返回点的"Category", "Series", "BR", "Value"
	 */
	public Parameter[] toParameter(final AttrContents attrCont) {
		// attrCont must be non-null, since getFormat is called on it directly; with a format the
		// value becomes formatted text, otherwise the raw Double, and Utils.objectToString turns
		// either into the Value text.
		Object value;
		if (attrCont.getFormat() != null) {
			value = attrCont.getFormat().format(new Double(this.getValue()));
		} else {
			value = new Double(this.getValue());
		}

		return new Parameter[] {
				new Parameter("Category", this.getCategoryName()),
				new Parameter("Series", this.getSeriesName()),
				new Parameter("BR", "\n"),
				new Parameter("Value", Utils.objectToString(value))

		};

	}

	/**
	 * 转成NameSpace
	 *
	 */
	public NameSpace toNameSpace() {
		// Unlike toParameter, the names are upper case and VALUE stays an unformatted Double, with
		// no AttrContents involved.
		return ParameterMapNameSpace.create(new Parameter[] {
				new Parameter("CATEGORY", this.getCategoryName()),
				new Parameter("SERIES", this.getSeriesName()),
				new Parameter("BR", "\n"),
				new Parameter("VALUE", new Double(this.value))

		});
	}

	public void setDrawImpl(final Glyph drawImpl) {
		this.drawImpl = drawImpl;
	}

	public Glyph getDrawImpl() {
		return this.drawImpl;
	}

	/**
	 * 设置点的数据标签
	 *
	 * @param textGl
	 *            the setting label
	 */
	public void setDataLabel(final TextGlyph textGl) {
		this.dataLabel = textGl;
	}

	/**
	 * 获取点的数据标签
	 *
	 * @return 数据标签
	 */
	public TextGlyph getDataLabel() {
		return this.dataLabel;
	}

	/**
	 * this.drawImpl根据shape创建ShapeGlyph
	 *
	 * @param shape
	 *            the shape to draw
	 */
	public void setShape(final Shape shape) {
		// Any glyph given earlier through setDrawImpl is replaced, so a custom draw implementation
		// is lost.
		this.drawImpl = new ShapeGlyph(shape);
	}

	public Shape getShape() {
		// Null when no drawImpl is set; the image-map helpers call this again and again, and a
		// null shape ends in getPolyCoords, which throws IllegalArgumentException.
		return this.drawImpl == null ? null : this.drawImpl.getShape();
	}

	@Override
	public void draw(final Graphics g, final int r) {
		if (this.drawImpl != null) {
			this.drawImpl.draw(g, r);
		}
	}

	/**
	 * 两种标签的文字并存的情况
	 *
	 */
	public void drawLabel(final Graphics g, final int r) {
		// A null-valued point shows no label even when one was set.
		if (this.valueIsNull) {
			return;
		}
		if (this.dataLabel != null) {
			this.dataLabel.draw(g, r); // 数据标签
		}
	}

	/**
	 * 得到触发数据点事件的区域
	 *
	 * @param glyph
	 *            图表原画
	 * @return 返回触发数据点事件的区域
	 */
	public Tag getImageMapAreaTag(final ChartGlyph glyph) {
		// An empty Tag is returned in place of an area when there are no plot bounds to shift by,
		// the value is null, or nothing draws the point.
		if (glyph == null || glyph.getPlotGlyph() == null
				|| glyph.getPlotGlyph().getBounds() == null
				|| this.isValueIsNull() || this.getDrawImpl() == null) {
			return new Tag();
		}
		// Shape coordinates are relative to the plot area, so the plot's top-left corner is added
		// to place them in chart image coordinates; the casts drop fractions.
		final int offsetX = (int) glyph.getPlotGlyph().getBounds().getX();
		final int offsetY = (int) glyph.getPlotGlyph().getBounds().getY();
		final Tag area = new Tag("area");
		area.attr("shape", getShapeType()).attr("coords",
				getShapeCoords(offsetX, offsetY)).attr("alt", "");
		// 禁止链接
		area.attr("href", "javascript:void(0)");
		return area;
	}

	private String getShapeType() {
		// Rectangles map to the HTML area shape rect with two corners; every other shape becomes a
		// polygon of its flattened outline.
		if (getShape() instanceof Rectangle2D) {
			return "rect";
		}
		return "poly";
	}

	private String getShapeCoords(final int offsetX, final int offsetY) {
		if (getShape() instanceof Rectangle2D) {
			return getRectCoords((Rectangle2D) getShape(), offsetX, offsetY);
		}
		return getPolyCoords(getShape(), offsetX, offsetY);
	}

	private String getRectCoords(final Rectangle2D r, final int offsetX,
			final int offsetY) {
		if (r == null) {
			throw new IllegalArgumentException("Null 'rectangle' argument.");
		}
		// The box grows by 2 px on the top and left only, e.g. x=10, width=20, offsetX=5 gives
		// xs1=13 and xs2=35, which is the original right edge.
		final int xs1 = (int) (r.getX()) + offsetX - 2;
		final int ys1 = (int) (r.getY()) + offsetY - 2;
		int xs2 = xs1 + (int) (r.getWidth()) + 2;
		int ys2 = ys1 + (int) (r.getHeight()) + 2;
		// The corners coincide only when the truncated width or height is -2; adding 2 then keeps
		// the area from collapsing.
		if (xs2 == xs1) {
			xs2 += 2;
		}
		if (ys2 == ys1) {
			ys2 += 2;
		}
		final StringBuffer buffer = new StringBuffer();
		buffer.append(xs1).append(",");
		buffer.append(ys1).append(",");
		buffer.append(xs2).append(",");
		buffer.append(ys2);
		return buffer.toString();
	}

	private String getPolyCoords(final Shape shape, final int offsetX,
			final int offsetY) {
		if (shape == null) {
			throw new IllegalArgumentException("Null 'shape' argument.");
		}
		final StringBuffer buffer = new StringBuffer();
		boolean separator = true;
		final float[] coords = new float[6];
		// Flatness 1.0 reduces curves to straight segments, so only the first pair in coords is
		// read for each segment.
		final PathIterator iterator = shape.getPathIterator(null, 1.0);
		while (!iterator.isDone()) {
			iterator.currentSegment(coords);
			// The first point is written without a leading comma and later points append ",x,y",
			// e.g. points (1,2) and (3,4) with zero offsets give 1,2,3,4.
			if (separator) {
				separator = false;
				buffer.append((int) coords[0] + offsetX);
				buffer.append(",").append((int) coords[1] + offsetY);
			} else {
				buffer.append(",");
				buffer.append((int) coords[0] + offsetX);
				buffer.append(",");
				buffer.append((int) coords[1] + offsetY);
			}
			iterator.next();
		}
		return buffer.toString();
	}

	public boolean equals(final Object dataPoint) {
		// Names, label and drawImpl are compared through ComparatorUtils, then indices, value and
		// the null flag; tooltip and hyperlink take no part.
		if (!(dataPoint instanceof DataPoint)) {
			return false;
		}

		final DataPoint tempPoint = (DataPoint) dataPoint;
		if (!ComparatorUtils.equals(this.categoryName, tempPoint.categoryName)) {
			return false;
		}
		if (!ComparatorUtils.equals(this.dataLabel, tempPoint.dataLabel)) {
			return false;
		}
		if (!ComparatorUtils.equals(this.drawImpl, tempPoint.drawImpl)) {
			return false;
		}
		if (!ComparatorUtils.equals(this.seriesName, tempPoint.seriesName)) {
			return false;
		}
		if (this.seriesIndex == tempPoint.seriesIndex
				&& this.categoryIndex == tempPoint.categoryIndex
				&& this.value == tempPoint.value
				&& this.valueIsNull == tempPoint.valueIsNull) {
			return true;
		}
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Only the label is deep-copied here, so the copy can change its label alone; every other
		// field is left as super.clone returns it.
		DataPoint dp = (DataPoint) super.clone();
		if (this.dataLabel != null) {
			dp.dataLabel = (TextGlyph) this.dataLabel.clone();
		}
		return dp;

	}

	@Override
	public String toString() {
		// Joins category, series and value with spaces, e.g. "Q1 Sales 12.5".
		return this.categoryName.toString() + " "
				+ this.seriesName.toString() + " " + this.getValue();
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		// Starts from the SoloGlyph JSON and adds the point fields; the label, hyperlink and
		// tooltip keys are absent rather than null when unset.
		JSONObject jo = super.toJSONObject();
		jo.put("categoryIndex", this.categoryIndex);
		jo.put("categoryName", this.categoryName);
		jo.put("value", this.value);
		jo.put("valueIsNull", this.valueIsNull);
		jo.put("seriesIndex", this.seriesIndex);
		jo.put("seriesName", this.seriesName);
		if (this.dataLabel != null) {
			jo.put("dataLabel", this.dataLabel.toJSONObject());
		}
		if (this.hyperlink != null) {
			jo.put("hyperlink", this.hyperlink);
		}
		if (this.tooltip != null) {
			jo.put("tooltip", this.tooltip);
		}
		return jo;
	}
}
