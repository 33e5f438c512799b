/*
 * Holds the settings of a 3D category plot (projection, depth and series interval) and hands them
 * to an Area3DPlotGlyph when a chart is built. createPlotGlyph first installs the category
 * settings and these three values, then the axis glyphs. readXML and writeXML round-trip the
 * values through an Area3DAttr tag and a Projection tag inside Plot. A depth of -1 is left out of
 * the XML and read back as -1. clone gives each copy its own projection.
 */
package com.fr.chart.plot;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.core.glyph.Area3DPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.math.Plot3D;
import com.fr.chart.math.Projection;

public class Area3DPlot extends CategoryPlot implements Plot3D
{
	private static final long serialVersionUID = -2168856417697999430L;

	private Projection projection = new Projection();
	/**
	 * Defaults to 1.00, the same fallback readXML uses.
	 */
	private double seriesIntervalPercent = 1.00;
	/**
	 * Defaults to -1. writeXML omits the attribute at -1 and readXML restores -1 when it is
	 * absent, so the value survives a round trip.
	 */
	private int deep = -1;

	/**
	 * @return returns the is surport 3d
	 */
	public boolean isSurpport3D()
	{
		return true;
	}

	/**
	 * apply the color condition to the legend icon
	 */
	protected void dealCondition(LineMarkerIcon lineMarker, Object nameObj)
	{
		dealColorCondition(lineMarker, nameObj);
	}

	public void setProjection(Projection projection)
	{
		this.projection = projection;
	}

	public Projection getProjection()
	{
		return projection;
	}

	public void setDeep(int deep)
	{
		this.deep = deep;
	}

	public int getDeep()
	{
		return deep;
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
	 * create the plotglyph
	 * 
	 * @param chartData the chart data
	 * @return the plotglyph
	 */
	public PlotGlyph createPlotGlyph(ChartData chartData)
	{
		// glyph is declared as Area3DPlotGlyph, so this call resolves to the overload below, which
		// adds the 3D values after the category settings.
		Area3DPlotGlyph glyph =  new Area3DPlotGlyph();
		install4PlotGlyph(glyph, chartData);
		installAxisGlyph(glyph, chartData);
		return glyph;
    }
    
	public void install4PlotGlyph(Area3DPlotGlyph glyph, ChartData chartData)
	{
		// The category-plot settings are installed first; the projection, depth and interval are
		// then set on the glyph.
		super.install4PlotGlyph(glyph, chartData);
		glyph.setProjection(projection);
		glyph.setDeep(deep);
		glyph.setSeriesIntervalPercent(seriesIntervalPercent);
	}
    
    
    
    
    public ChartData defaultChartData(){
    	// Returns AreaPlot's static sample data, so every caller gets the same instance.
    	return AreaPlot.areaChartData;
	}





	/**
	 * read xml
	 * 
	 * @param reader xml reader
	 */
	public void readXML(XMLableReader reader)
	{
		// The superclass sees every child tag first; only Projection and Area3DAttr are handled
		// here.
		super.readXML(reader);
		if (reader.isChildNode())
		{
			String tagName = reader.getTagName();
			if ("Projection".equals(tagName))
			{
				// A Projection tag replaces the whole projection with a newly read object.
				projection = (Projection) reader.readXMLObject(new Projection());
			}
			else if ("Area3DAttr".equals(tagName))
			{
				seriesIntervalPercent = reader.getAttrAsDouble("seriesIntervalPercent", 1.00);
				deep = reader.getAttrAsInt("deep", -1);
			}
		}
	}

	/**
	 * write xml
	 * 
	 * @param writer xml write
	 */
	public void writeXML(XMLPrintWriter writer)
	{
		writer.startTAG("Plot");
		super.writeXML(writer);
		// Inside the Plot tag, super's content comes first, then Area3DAttr, then Projection. A
		// null projection writes no Projection tag, and reading that XML into a new plot keeps the
		// field's default new Projection().
		writer.startTAG("Area3DAttr").attr("seriesIntervalPercent", seriesIntervalPercent);
		if (deep != -1)
		{
			writer.attr("deep", deep);
		}
		writer.end();
		if (projection != null)
		{
			projection.writeXML(writer);
		}
		writer.end();
	}

	/**
	 * clone
	 * 
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// The projection is cloned separately so the two plots do not share it.
		Area3DPlot plot = (Area3DPlot) super.clone();
		if (projection != null)
		{
			plot.projection = (Projection) projection.clone();
		}
		return plot;
	}

	/**
	 * equals
	 * 
	 * @param object the object to compare
	 * @return whether the objects are equal
	 */
	public boolean equals(Object object)
	{
		if (!(object instanceof Area3DPlot))
		{
			return false;
		}
		Area3DPlot area3dPlot = (Area3DPlot) object;
		if (!super.equals(area3dPlot))
		{
			return false;
		}
		if (area3dPlot.getDeep() != this.getDeep())
		{
			return false;
		}
		if (area3dPlot.getSeriesIntervalPercent() != this.getSeriesIntervalPercent())
		{
			return false;
		}
		if (!ComparatorUtils.equals(area3dPlot.projection, this.projection))
		{
			return false;
		}
		return true;
	}
}
