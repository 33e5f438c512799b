/*
 * A category plot that draws series as filled areas, optionally curved, and carries the sample
 * data area charts show by default. createPlotGlyph installs the category settings and the curve
 * flag on an AreaPlotGlyph, adds the axes, and then turns off between-tick drawing on the x axis.
 * The curve flag is saved in an AreaAttr tag, and the older Attr tag is still accepted when
 * reading.
 */
package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.glyph.AreaPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;

public class AreaPlot extends CategoryPlot
{
	private static final long serialVersionUID = -6892583553529732086L;

	private boolean isCurve = false;
	
	/**
	 * The sample data has six category names and two series names. Its value table has two rows of
	 * six, matching those counts.
	 */
	private static final Object[] areaCateName = new Object[] {"Apple", "Banana", "Pear", "Orange", "Grape", "Plum"};
	private static final Object[] areaSeriesName = new Object[] {"Jane", "King"};
	private static final Object[][] areaValue = new Object[][] { {"14", "20", "15", "18", "16", "22"},
			{"6", "9", "12", "8", "13", "18"}};
	
	/**
	 * This object is public and shared; Area3DPlot returns the same object as its default data.
	 */
	public static final ReportChartData areaChartData = new ReportChartData(areaCateName, areaSeriesName, areaValue);

	public AreaPlot()
	{
		super();
	}

	public AreaPlot(boolean isStacked)
	{
		super();
		this.isStacked = isStacked;
	}

	public void setCurve(boolean isCurve)
	{
		this.isCurve = isCurve;
	}

	public boolean isCurve()
	{
		return isCurve;
	}

	/**
	 * A factory hook: every series of this plot is built as a DataSeries4Area.
	 */
	protected DataSeries createDataSeries(int index)
	{
		return new DataSeries4Area(index);
	}

	/**
	 * Creates corresponding plotGlyph.
	 * 
	 * @param chdt
	 *            chartData.
	 * @return PlotGlyph.
	 */
	public PlotGlyph createPlotGlyph(ChartData chdt)
	{
		AreaPlotGlyph glyph = new AreaPlotGlyph();
		install4PlotGlyph(glyph, chdt);
		installAxisGlyph(glyph, chdt);
		// Applied after installAxisGlyph. The bar plots set the same flag to true instead.
		glyph.getxAxisGlyph().setDrawBetweenTick(false);
		return glyph;
	}

	public void install4PlotGlyph(AreaPlotGlyph areaPlotGlyph, ChartData chartData)
	{
		super.install4PlotGlyph(areaPlotGlyph, chartData);
		areaPlotGlyph.setCurve(this.isCurve);
		if(!this.getDataSheet().isVisible()) {
		}
	}
	

	public ChartData defaultChartData()
	{
		return AreaPlot.areaChartData;
	}

	public void readXML(XMLableReader reader)
	{
		super.readXML(reader);
		if (reader.isChildNode())
		{
			String tagName = reader.getTagName();
			if ("AreaAttr".equals(tagName))
			{
				// A missing Curve attribute gives a straight-edged area (false).
				setCurve(reader.getAttrAsBoolean("Curve", false));
			}
			//兼容旧的标签
			else if ("Attr".equals(tagName))
			{
				setCurve(reader.getAttrAsBoolean("Curve", false));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer)
	{
		writer.startTAG("Plot");
		super.writeXML(writer);
		// Curve is always written, so the reader's false default matters only for XML without the
		// attribute.
		writer.startTAG("AreaAttr").attr("Curve", isCurve).end();
		writer.end();
	}

	public boolean equals(Object object)
	{
		if (!(object instanceof AreaPlot))
		{
			return false;
		}
		AreaPlot areaPlot = (AreaPlot) object;
		if (!super.equals(areaPlot))
		{
			return false;
		}
		if (areaPlot.isCurve != this.isCurve)
		{
			return false;
		}
		return true;
	}
}
