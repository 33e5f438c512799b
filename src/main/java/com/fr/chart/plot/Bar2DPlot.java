/*
 * A flat bar plot with a simulated-3D option, which is on by default, and its own sample data.
 * createPlotGlyph sets that option on a Bar2DPlotGlyph, installs the bar settings and axes, and
 * then marks the x axis to draw between ticks. The option is saved as isSimulation3D on a
 * Bar2DAttr tag, written after BarPlot's content inside Plot.
 */
package com.fr.chart.plot;

import com.fr.base.Inter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.glyph.Bar2DPlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;

/**
 * 2D Bar
 */
public class Bar2DPlot extends BarPlot
{
	private static final long serialVersionUID = 7944953095383884004L;
	/**
	 * 是否模拟3D效果
	 */
	private boolean isSimulation3D = true;

	private static final Object[] barCategoryName = new Object[]
	{ "a", "b", "c" };

	/**
	 * Series names come from Inter.getLocText with 1 and 2 appended. They are evaluated once, when
	 * the class loads.
	 */
	private static final Object[] barSeriesName = new Object[]
	{ Inter.getLocText("ChartF-Series") + "1", Inter.getLocText("ChartF-Series") + "2" };

	private static final Object[][] bar2DValues = new Object[][]
	{
	{ "27", "35", "20" },
	{ "32", "41", "23" } };

	/**
	 * Three categories by two series; returned by defaultChartData.
	 */
	public static final ReportChartData barChartData = new ReportChartData(barCategoryName, barSeriesName, bar2DValues);

	public Bar2DPlot()
	{
		super();
		this.setxAxis(new CategoryAxis());
		this.setyAxis(new ValueAxis());
	}

	public Bar2DPlot(boolean isStacked)
	{
		super();
		this.isStacked = isStacked;
	}

	public PlotGlyph createPlotGlyph(ChartData chdt)
	{
		Bar2DPlotGlyph glyph = new Bar2DPlotGlyph();
		glyph.setSimulation3D(isSimulation3D);
		install4PlotGlyph(glyph, chdt);
		installAxisGlyph(glyph, chdt);
		// Applied after installAxisGlyph. The value is true here, the opposite of AreaPlot.
		glyph.getxAxisGlyph().setDrawBetweenTick(true);
		return glyph;
	}
	
	public void setSimulation3D(boolean isSimulation3D){
		this.isSimulation3D = isSimulation3D;
	}
	
	public boolean isSimulation3D(){
		return isSimulation3D;
	}
	

	
	public ChartData defaultChartData()
	{
		return Bar2DPlot.barChartData;
	}

	public void readXML(XMLableReader reader)
	{
		super.readXML(reader);
		if (reader.isChildNode())
		{
			this.setSimulation3D(reader.getAttrAsBoolean("isSimulation3D", true));
		}
	}

	public void writeXML(XMLPrintWriter writer)
	{
		writer.startTAG("Plot");
		super.writeXML(writer);
		// super writes BarPlot's BarAttr inside the same Plot tag, before Bar2DAttr.
		writer.startTAG("Bar2DAttr").attr("isSimulation3D", isSimulation3D).end();
		writer.end();
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof Bar2DPlot))
		{
			return false;
		}
		Bar2DPlot bar2DPlot = (Bar2DPlot) obj;
		if (!super.equals(bar2DPlot))
		{
			return false;
		}
		if (bar2DPlot.isSimulation3D != this.isSimulation3D)
		{
			return false;
		}
		return true;
	}
}
