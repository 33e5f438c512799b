/*
 * The abstract base for bar plots, adding orientation, series overlap and category interval to the
 * category-plot settings. install4PlotGlyph passes these three values to a BarPlotGlyph after the
 * category settings, and the subclasses call it before adding their own. setHorizontal also moves
 * the x, y and secondary axes, so reading a BarAttr tag repositions them too. writeXML writes
 * content only; each subclass opens and closes the surrounding Plot tag.
 */
package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.core.glyph.BarPlotGlyph;

/**
 * Bar plot interface signing some bar plot features.
 */
public abstract class BarPlot extends CategoryPlot
{
	private static final long serialVersionUID = 6388999613764540798L;

	protected boolean isHorizontal = false; // 水平垂直
	/**
	 * Defaults to -0.15, the same fallback readXML uses for the overlap attribute.
	 */
	protected double seriesOverlapPercent = -0.15; // Overlap同一类别图形重复度
	/**
	 * Defaults to 1.00, matching readXML's fallback for interval.
	 */
	protected double categoryIntervalPercent = 1.00d; // 类别间隔

	/**
	 * Constructor.
	 */
	public BarPlot()
	{
		super();
	}
	
	public void install4PlotGlyph(BarPlotGlyph barPlotGlyph, ChartData chartData)
	{
		super.install4PlotGlyph(barPlotGlyph, chartData);
		barPlotGlyph.setIsHorizontal(isHorizontal);
		barPlotGlyph.setSeriesOverlapPercent(seriesOverlapPercent);
		barPlotGlyph.setCategoryIntervalPercent(categoryIntervalPercent);
	}

	/**
	 * Set the direction if bar is horizontal.
	 * 
	 * @param isHorizontal
	 *            whether the bar is horizontal.
	 */
	public void setHorizontal(boolean isHorizontal)
	{
		this.isHorizontal = isHorizontal;
		
		// 根据方向调整各坐标轴的位置
		if(isHorizontal == true) {
			// Horizontal puts x at 2, y at 3 and the second axis at 1; vertical puts x at 3, y at
			// 2 and the second axis at 4. All three axes must already exist, because each getter's
			// result is used directly.
			this.getxAxis().setPosition(2);
			this.getyAxis().setPosition(3);
			this.getSecondAxis().setPosition(1);
		} else {
			this.getxAxis().setPosition(3);
			this.getyAxis().setPosition(2);
			this.getSecondAxis().setPosition(4);
		}
	}

	/**
	 * Return if the bar is horizontal.
	 * 
	 * @return whether the bar is horizontal.
	 */
	public boolean isHorizontal()
	{
		return this.isHorizontal;
	}

	/**
	 * Set Series Overlap Percent.
	 * 
	 * @param seriesOverlapPercent
	 *            seriesOverlapPercent.
	 */
	public void setSeriesOverlapPercent(double seriesOverlapPercent)
	{
		this.seriesOverlapPercent = seriesOverlapPercent;
	}

	/**
	 * Return Series Overlap Percent.
	 * 
	 * @return seriesOverlapPercent
	 */
	public double getSeriesOverlapPercent()
	{
		return this.seriesOverlapPercent;
	}

	/**
	 * Set Category Interval.
	 * 
	 * @param categoryIntervalPercent
	 *            categoryIntervalPercent.
	 */
	public void setCategoryIntervalPercent(double categoryIntervalPercent)
	{
		this.categoryIntervalPercent = categoryIntervalPercent;
	}

	/**
	 * Return Category Interval.
	 * 
	 * @return categoryIntervalPercent.
	 */
	public double getCategoryIntervalPercent()
	{
		return this.categoryIntervalPercent;
	}
	
	public boolean match4GUI(Plot cmpPlot)
	{
		// The cast runs only after super.match4GUI returns true, because && short-circuits. For a
		// match, the orientation must also be the same.
		return super.match4GUI(cmpPlot) && isHorizontal == ((BarPlot)cmpPlot).isHorizontal;
	}
	
	public void readXML(XMLableReader reader)
	{
		super.readXML(reader);
		if (reader.isChildNode())
		{
			String tagName = reader.getTagName();
			if ("BarAttr".equals(tagName))
			{
				// setHorizontal is used instead of a plain assignment, so loading an orientation
				// also resets the three axis positions. The axes must therefore be present when
				// this tag is read.
				this.setHorizontal(reader.getAttrAsBoolean("isHorizontal", false));
				this.setSeriesOverlapPercent(reader.getAttrAsDouble("overlap", -0.15));
				this.setCategoryIntervalPercent(reader.getAttrAsDouble("interval", 1.0));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer)
	{
		super.writeXML(writer);
		// No Plot tag is opened here; the subclass's writeXML wraps this output, and BarAttr
		// follows super's content.
		writer.startTAG("BarAttr").attr("isHorizontal", isHorizontal).attr("overlap", seriesOverlapPercent)
				.attr("interval", categoryIntervalPercent).end();

	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof BarPlot))
		{
			return false;
		}
		BarPlot barplot = (BarPlot) obj;
		if (!super.equals(barplot))
		{
			return false;
		}
		if (barplot.getCategoryIntervalPercent() != this.getCategoryIntervalPercent())
		{
			return false;
		}
		if (barplot.getSeriesOverlapPercent() != this.getSeriesOverlapPercent())
		{
			return false;
		}
		if (barplot.isHorizontal() != this.isHorizontal())
		{
			return false;
		}
		return true;
	}
}
