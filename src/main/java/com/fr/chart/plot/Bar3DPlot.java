/*
 * A bar plot drawn in 3D. On top of the bar settings it keeps a projection, a depth, a series
 * interval and a category drawing-order flag, and passes them all to a Bar3DPlotGlyph.
 * createPlotGlyph installs these settings, then the axes, and then sets the x axis to draw between
 * ticks. The values travel through an Attr3D tag and a Projection tag inside Plot; a depth of -1
 * is left out of the XML and read back as -1. clone gives the copy its own projection, and equals
 * checks each of these fields after the bar-plot ones.
 */
package com.fr.chart.plot;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.glyph.Bar3DPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.math.Plot3D;
import com.fr.chart.math.Projection;

import java.awt.Insets;

/**
 * Bar3D Plot
 */
public class Bar3DPlot extends BarPlot implements Plot3D
{
	private static final long serialVersionUID = 3019714978415207642L;

	/**
	 * Defaults to 0, the same fallback readXML uses; Area3DPlot's default is 1.00 instead.
	 */
	private double seriesIntervalPercent = 0;
	/**
	 * Defaults to -1. It is omitted from XML at -1 and restored as -1 when absent.
	 */
	private int deep = -1;
	private Projection projection = new Projection(); // 偏移信息

	private boolean horizontalDrawBar = false; // 水平柱类别从左往右排

	private static final String[] bar3DCate = new String[]
	{ "Cat", "Dog" };
	private static final String[] bar3DSeries = new String[]
	{ "Food", "Apple" };
	private static final String[][] bar3DValue = new String[][]
	{
	{ "10", "10" },
	{ "20", "20" } };
	/**
	 * Two categories by two series, returned by defaultChartData. Unlike the other plots' sample
	 * data, this one is private.
	 */
	private static final ReportChartData bar3DData = new ReportChartData(bar3DCate, bar3DSeries, bar3DValue);

	public Bar3DPlot()
	{
		super();
	}

	public void setSeriesIntervalPercent(double seriesIntervalPercent)
	{
		this.seriesIntervalPercent = seriesIntervalPercent;
	}

	public double getSeriesIntervalPercent()
	{
		return this.seriesIntervalPercent;
	}

	/**
	 * Set three-dimensional vision of Projection.
	 * 
	 * @param projection
	 *            Projection.
	 */
	public void setProjection(Projection projection)
	{
		this.projection = projection;
	}

	/**
	 * Return Projection.
	 * 
	 * @return Projection.
	 */
	public Projection getProjection()
	{
		return projection;
	}

	/**
	 * Set the drawing order of the bar categories.
	 * 
	 * @param horizontalDrawBar
	 *            the drawing order flag.
	 */
	public void setHorizontalDrawBar(boolean horizontalDrawBar)
	{
		this.horizontalDrawBar = horizontalDrawBar;
	}

	public boolean isHorizontalDrawBar()
	{
		return horizontalDrawBar;
	}

	public void setDeep(int deep)
	{
		this.deep = deep;
	}

	public int getDeep()
	{
		return deep;
	}

	/*
	 * 3D plot is supported.
	 */
	public boolean isSurpport3D()
	{
		return true;
	}

	/**
	 * Create the outer intsets.
	 * 
	 * @return the outer intsets.
	 */
	public Insets createOuterIntsets()
	{
		// Insets take top, left, bottom and right in that order, so this reserves 10 above, 10 on
		// the left, 20 below and none on the right.
		return new Insets(10, 10, 20, 0);
	}
	
	/*
	 * Creates the corresponding plot glyph.
	 */
	public PlotGlyph createPlotGlyph(ChartData chartData)
	{
		// glyph is declared as Bar3DPlotGlyph, so this call resolves to the overload below rather
		// than BarPlot's.
		Bar3DPlotGlyph glyph = new Bar3DPlotGlyph();
		install4PlotGlyph(glyph, chartData);
		installAxisGlyph(glyph, chartData);
		glyph.getxAxisGlyph().setDrawBetweenTick(true);
		return glyph;
	}

	public void install4PlotGlyph(Bar3DPlotGlyph glyph, ChartData chartData)
	{
		// BarPlot's overload runs first and applies orientation, overlap and category interval;
		// the 3D values are set after it.
		super.install4PlotGlyph(glyph, chartData);
		glyph.setDeep(deep);
		glyph.setProjection(projection);
		glyph.setHorizontalDrawBar(horizontalDrawBar);
		glyph.setSeriesIntervalPercent(seriesIntervalPercent);
	}

	
	
	public ChartData defaultChartData()
	{
		return Bar3DPlot.bar3DData;
	}
	
	public void readXML(XMLableReader reader)
	{
		super.readXML(reader);
		if (reader.isChildNode())
		{
			String tagName = reader.getTagName();
			// All three values come from one Attr3D tag. Any missing attribute falls back to its
			// field default.
			if ("Attr3D".equals(tagName))
			{
				this.setHorizontalDrawBar(reader.getAttrAsBoolean("horizontalDrawBar", false));
				this.setSeriesIntervalPercent(reader.getAttrAsDouble("seriesIntervalPercent", 0));
				this.setDeep(reader.getAttrAsInt("deep", -1));
			}
			else if ("Projection".equals(tagName))
			{
				// A Projection tag replaces the whole projection with a newly read object.
				this.setProjection((Projection) reader.readXMLObject(new Projection()));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer)
	{
		writer.startTAG("Plot");
		super.writeXML(writer);
		// Attr3D always carries horizontalDrawBar and seriesIntervalPercent; deep is added only
		// when it is not -1.
		writer.startTAG("Attr3D").attr("horizontalDrawBar", this.horizontalDrawBar).attr("seriesIntervalPercent", seriesIntervalPercent);
		if (deep != -1)
		{
			writer.attr("deep", deep);
		}
		writer.end();

		// A null projection writes no Projection tag, and reading that XML into a new plot keeps
		// the default Projection.
		if (this.getProjection() != null)
		{
			this.getProjection().writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException
	{
		// The projection is cloned so the copy can change it without affecting this plot.
		Bar3DPlot plot = (Bar3DPlot) super.clone();
		if (projection != null)
		{
			plot.projection = (Projection) projection.clone();
		}
		return plot;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof Bar3DPlot))
		{
			return false;
		}
		Bar3DPlot barPlot = (Bar3DPlot) obj;
		if (!super.equals(barPlot))
		{
			return false;
		}

		if (barPlot.horizontalDrawBar != this.horizontalDrawBar)
		{
			return false;
		}
		
		if (barPlot.getDeep() != this.getDeep()){
			return false;
		}
		
		if(barPlot.getSeriesIntervalPercent() != this.getSeriesIntervalPercent()){
			return false;
		}
		
		if(!ComparatorUtils.equals(barPlot.getProjection(), this.getProjection())){
			return false;
		}
		
		return true;
	}
}
