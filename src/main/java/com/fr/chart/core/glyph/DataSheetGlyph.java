/*
 * Draws a data table under a category or stock plot: a header row of category names, then one row
 * per series, with the series name in a left column and each value centred in the cell under its
 * category on the x axis. setData takes the series list from the plot and copies the legend items.
 * getPrefferedSize measures the names and stores the row height, and doLayout copies the axis
 * start, unit length, cross value and arrow value from the parent plot. draw reads all of these
 * fields, so it lays out correctly only after both of those methods have run.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.legend.LegendItem;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataPoint4Stock;
import com.fr.chart.plot.DataSeries;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataSheetGlyph extends RectangleGlyph {
	private static final long serialVersionUID = -6888178799836147561L;

	/**
	 * Taken by reference from the plot in setData; the first series also supplies the category
	 * names and the category count.
	 */
	private List seriesList;

	/**
	 * Used in place of plain series names only when the number of items equals the number of
	 * series.
	 */
	private LegendItem[] items;

	private FRFont font = null;

	/**
	 * Left x coordinate of the first value column, set in doLayout; everything left of it is the
	 * series-name column.
	 */
	private double beginX;

	private double unitLength;

	/**
	 * Row height, set by getPrefferedSize as the tallest name plus 6; draw uses it for the header
	 * row and for every series row.
	 */
	private double height;

	/**
	 * Copied from the x axis in doLayout together with arrowValue: draw skips category indexes
	 * below crossValue, shifts the rest left by it, and stops before an index reaches arrowValue.
	 */
	private double crossValue;

	private double arrowValue;

	public DataSheetGlyph() {

	}

	public DataSheetGlyph(PlotGlyph plotGlyph, LegendItem[] items) {
		setData(plotGlyph, items);
	}

	public int getSeriesSize() {
		if (this.seriesList == null) {
			return 0;
		}
		return this.seriesList.size();
	}

	public DataSeries getSeries(int i) {
		if (i < getSeriesSize()) {
			return (DataSeries) seriesList.get(i);
		}
		return null;
	}

	public int getCategoryCount() {
		// The count comes from the first series only; draw reads the same point indexes from every
		// series.
		if (getSeries(0) != null) {
			return getSeries(0).getDataPointCount();
		} else {
			return 0;
		}
	}

	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
	}

	public Dimension2D getPrefferedSize(int widthHint) {
		if (getSeriesSize() < 1) {
			return new Dimension();
		}
		// Both maxima start at the smallest positive double, so the loop keeps the largest width
		// and height over all names.
		this.height = Double.MIN_VALUE;
		double width = Double.MIN_VALUE;
		for (int i = 0; i < getSeriesSize(); i++) {
			Dimension2D v2D = null;
			if (items != null && getSeriesSize() == items.length) {
				v2D = items[i].prefferedSize(getFont(), widthHint);
			} else {
				String tmp1 = getSeries(i).getSeriesName();
				TextAttr textAttr = new TextAttr(getFont());
				v2D = TextGlyph.calculateTextDimension(tmp1, textAttr,
						widthHint);
			}
			if (v2D.getWidth() > width) {
				width = v2D.getWidth();
			}
			if (v2D.getHeight() > this.height) {
				this.height = v2D.getHeight();
			}
		}
		// Six units of padding per row: a tallest name of 14 gives rows of 20, and with 3 series
		// the table is 20 × 4 = 80 high.
		this.height = this.height + 6;
		// one header row for the category names plus one row per series
		return new DoubleDimension2D(width, this.height * (getSeriesSize() + 1));
	}

	/**
	 * A null plotGlyph keeps the current series list. Items are cloned one by one, so later
	 * changes to the caller's items do not reach this glyph; if a clone fails, the error is logged
	 * and the entries from the failing one onward stay null.
	 */
	public void setData(PlotGlyph plotGlyph, LegendItem[] items) {
		if (plotGlyph != null) {
			seriesList = plotGlyph.getSeries();
		}
		if (items != null) {
			try {
				this.items = new LegendItem[items.length];
				for (int i = 0; i < items.length; i++) {
					this.items[i] = (LegendItem) items[i].clone();
				}
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	public void setFont(FRFont font) {
		this.font = font;
	}

	public FRFont getFont() {
		return this.font == null ? FRFont.getInstance() : this.font;
	}

	/**
	 * For category plots with x-axis position 1 or 3, the origin and unit length come from the x
	 * axis. Other positions take the origin from the y axis and split the width from beginX to the
	 * right edge evenly over the categories. The width is then set so the right edge lands at
	 * beginX plus the axis length: x 10, beginX 80 and length 300 give width 370. Parents of any
	 * other type leave the fields unchanged.
	 */
	public void doLayout(PlotGlyph parent) {
		if (parent instanceof CategoryPlotGlyph) {
			CategoryPlotGlyph catePlotGlyph = (CategoryPlotGlyph) parent;
			int position = catePlotGlyph.getxAxisGlyph().getPosition();
			Rectangle2D rect = this.getBounds();
			if (position == 1 || position == 3) {
				this.beginX = catePlotGlyph.getxAxisGlyph().getBounds().getX()
						+ catePlotGlyph.getBounds().getX();
				this.unitLength = catePlotGlyph.getxAxisGlyph().getUnitLen();
				rect.setRect(rect.getX(), rect.getY(), this.beginX
						+ catePlotGlyph.getxAxisGlyph().getAxisLength()
						- rect.getX(), rect.getHeight());
			} else {
				this.beginX = catePlotGlyph.getyAxisGlyph().getBounds().getX()
						+ catePlotGlyph.getBounds().getX();
				this.unitLength = (this.getBounds().getX()
						+ this.getBounds().getWidth() - this.beginX)
						/ catePlotGlyph.getCategoryCount();
				rect.setRect(rect.getX(), rect.getY(), this.beginX
						+ catePlotGlyph.getyAxisGlyph().getAxisLength()
						- rect.getX(), rect.getHeight());
			}
			this.setBounds(rect);
			this.crossValue = catePlotGlyph.getxAxisGlyph().getCrossValue();
			this.arrowValue = catePlotGlyph.getxAxisGlyph().getArrowValue();
		} else if (parent instanceof StockPlotGlyph) {
			StockPlotGlyph stockPlotGlyph = (StockPlotGlyph) parent;
			this.beginX = stockPlotGlyph.getxAxisGlyph().getBounds().getX()
					+ stockPlotGlyph.getBounds().getX();
			this.unitLength = stockPlotGlyph.getxAxisGlyph().getUnitLen();
			Rectangle2D rect = this.getBounds();
			rect.setRect(rect.getX(), rect.getY(), this.beginX
					+ stockPlotGlyph.getxAxisGlyph().getAxisLength()
					- rect.getX(), rect.getHeight());
			this.setBounds(rect);
			this.crossValue = stockPlotGlyph.getxAxisGlyph().getCrossValue();
			this.arrowValue = stockPlotGlyph.getxAxisGlyph().getArrowValue();
		}
	}

	public void draw(Graphics g, int widthHint) {
		if (getSeriesSize() < 1) {
			return;
		}
		Color currentColor = g.getColor();
		// A copy of the full bounds, because the bounds are changed for the two background paints
		// and then restored from it.
		Rectangle2D rect2 = (Rectangle2D) this.getBounds().clone();
		Rectangle2D rect = this.getBounds();
		rect.setRect(this.beginX, rect.getY(), rect.getWidth() - this.beginX
				+ rect.getX(), rect.getHeight());
		this.setBounds(rect);
		super.draw(g, widthHint);
		// The first paint covered the value columns over the full height; this one covers every
		// row below the header across the full width, so only the header cell over the name column
		// stays unpainted.
		rect.setRect(rect2.getX(), rect.getY() + this.height, rect2.getWidth(),
				rect.getHeight() - this.height);
		this.setBounds(rect);
		super.draw(g, widthHint);
		// paint the grid
		rect.setRect(rect2);
		this.setBounds(rect);
		g.setColor(getInfo().getSeriesAttrBorder().getBorderColor());
		// paint the longitudinal center-line
		for (double n = this.beginX; n <= rect.getX() + rect.getWidth(); n += this.unitLength) {
			GraphHelper.draw(g,
					new Line2D.Double(n, rect.getY(), n, rect.getY()
							+ rect.getHeight()), 1);
		}
		for (int i = 0; i < getSeriesSize(); i++) {
			// paint the horizontal centre-line
			GraphHelper.draw(g,
					new Line2D.Double(rect.getX(), rect.getY() + this.height
							* (i + 1), rect.getX() + rect.getWidth(), rect
							.getY()
							+ this.height * (i + 1)), 1);

			// paint the name of the series
			if (items != null && getSeriesSize() == items.length) {
				// The name is centred between the left edge and beginX: with x 10, beginX 80 and a
				// 40-wide name it starts at 10 + (70 − 40) / 2 = 25.
				Dimension2D size1 = items[i].prefferedSize(getFont(),
						widthHint);
				items[i].setBounds(new Rectangle2D.Double(rect.getX()
						+ (this.beginX - rect.getX() - size1.getWidth()) / 2,
						rect.getY() + this.height * (i + 1)
								+ (this.height - size1.getHeight()) / 2, size1
								.getWidth(), size1.getHeight()));
				items[i].draw(g, getFont(), widthHint);
			} else {
				String tmp1 = getSeries(i).getSeriesName();
				Dimension2D size1 = TextGlyph.calculateTextDimension(tmp1,
						new TextAttr(getFont()), widthHint);
				TextGlyph.drawLabel(g, tmp1, new TextAttr(getFont()),
						new Rectangle2D.Double(rect.getX()
								+ (this.beginX - rect.getX() - size1.getWidth())
								/ 2, rect.getY() + this.height * (i + 1)
								+ (this.height - size1.getHeight()) / 2, size1
								.getWidth(), size1.getHeight()), widthHint);
			}
		}
		for (int i = 0; i < this.getCategoryCount() && i < this.arrowValue; i++) {
			// With crossValue 2, categories 0 and 1 are skipped and category 2 goes into column 0.
			int position = (int) (i - this.crossValue);
			if (position < 0) {
				continue;
			}
			// the header row holds the category names
			String s = getSeries(0).getDataPoint(i).getCategoryName();
			Dimension2D size = TextGlyph.calculateTextDimension(s,
					new TextAttr(this.getFont()), widthHint);
			TextGlyph.drawLabel(g, s, new TextAttr(getFont()),
					new Rectangle2D.Double(this.beginX + position
							* this.unitLength
							+ (this.unitLength - size.getWidth()) / 2, rect
							.getY()
							+ (this.height - size.getHeight()) / 2, size
							.getWidth(), size.getHeight()), widthHint);
		}
		for (int i = 0; i < getSeriesSize(); i++) {
			DataSeries series = getSeries(i);
			for (int j = 0; j < getCategoryCount() && j < this.arrowValue; j++) {
				DataPoint dataPoint = series.getDataPoint(j);
				int position = (int) (j - this.crossValue);
				if (position < 0 || dataPoint.isValueIsNull()) {
					continue;
				}
				String s = String.valueOf(dataPoint.getValue());
				// Stock points show element 4 of their stock values instead of getValue; points
				// with null values were skipped above.
				if (dataPoint instanceof DataPoint4Stock) {
					s = String
							.valueOf(((DataPoint4Stock) dataPoint)
									.getStockValues()[4]);
				}
				Dimension2D size = TextGlyph.calculateTextDimension(s,
						new TextAttr(getFont()), widthHint);
				TextGlyph.drawLabel(g, s, new TextAttr(getFont()),
						new Rectangle2D.Double(this.beginX + position
								* this.unitLength
								+ (this.unitLength - size.getWidth()) / 2, rect
								.getY()
								+ this.height * (i + 1)
								+ (this.height - size.getHeight()) / 2, size
								.getWidth(), size.getHeight()), widthHint);
			}
		}
		g.setColor(currentColor);
	}

	public Object clone() throws CloneNotSupportedException {
		// Only the legend items are re-cloned here; the series list and font are whatever the
		// superclass clone leaves in the copy.
		DataSheetGlyph datasheet = (DataSheetGlyph) super.clone();
		if (this.items != null) {
			datasheet.items = new LegendItem[this.items.length];
			for (int i = 0; i < this.items.length; i++) {
				datasheet.items[i] = (LegendItem) this.items[i].clone();
			}
		}
		return datasheet;
	}

	/**
	 * Compares the series list, legend items and font, then the superclass state; the layout
	 * fields set by doLayout and getPrefferedSize are not compared.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof DataSheetGlyph)) {
			return false;
		}
		DataSheetGlyph datasheet = (DataSheetGlyph) obj;
		if (!ComparatorUtils.equals(datasheet.seriesList, this.seriesList)) {
			return false;
		}
		if (!ComparatorUtils.equals(datasheet.items, this.items)) {
			return false;
		}
        return ComparatorUtils.equals(datasheet.font, this.font) && super.equals(obj);
    }

	/**
	 * Adds legend items and font only when present; the series data and the layout fields are not
	 * written.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		if (items != null && items.length > 0) {
			JSONArray items = new JSONArray();
			for (int i = 0; i < this.items.length; i++) {
				items.put(this.items[i].toJSONObject());
			}
			jo.put("items", items);
		}
		if (font != null) {
			jo.put("font", font.toJSONObject());
		}
		return jo;
	}

}
