/*
 * Configures a category line chart whose single extra setting, isCurve, says whether lines are
 * drawn as curves. createPlotGlyph builds a LinePlotGlyph, copies the flag onto it through
 * install4PlotGlyph and then sets up its axes. The flag also takes part in match4GUI, equals and
 * XML reading and writing. When reading, older showLine and showMarker attributes are turned into
 * condition settings.
 */
package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.ChartXMLCompatibleUtils;
import com.fr.chart.core.glyph.LinePlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.legend.LineMarkerIcon;

public class LinePlot extends CategoryPlot {
    private static final long serialVersionUID = 8277372084403680598L;
    /**
     * 是否要显示为曲线
     */
    private boolean isCurve = false;

    public LinePlot() {
        super();
    }

    /**
     * Sets the inherited stacked flag after the implicit superclass constructor has run.
     */
    public LinePlot(boolean isStacked) {
        this.isStacked = isStacked;
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        LinePlotGlyph plot = new LinePlotGlyph();
        install4PlotGlyph(plot, data);
        installAxisGlyph(plot, data);
        plot.getxAxisGlyph().setDrawBetweenTick(true);
        return plot;
    }

    /**
     * This overload takes a LinePlotGlyph, so the call in createPlotGlyph picks it over the
     * superclass method and the curve flag reaches the glyph.
     */
    public void install4PlotGlyph(LinePlotGlyph plot, ChartData data) {
        super.install4PlotGlyph(plot, data);
        plot.setCurve(isCurve);
    }

    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    public boolean isCurve() {
        return isCurve;
    }

    protected LineMarkerIcon getLineMarkerIcon(DataSeries ds) {
        return getLineMarkerIcon4Line(ds);
    }

    /**
     * 判断是否等值
     *@param plot
     *@return
     *         返回true，说明两个plot完全相同
     *         返回false，说明两个plot有部分或完全不相同
     */
    public boolean match4GUI(Plot plot) {
        // The cast follows a true superclass comparison, after which curved and straight lines
        // count as different.
        return super.match4GUI(plot) && this.isCurve == ((LinePlot) plot).isCurve;
    }

    /**
     * Sample data for defaultChartData: two series over eight categories.
     */
    private static final Object[] lineCateName = { "A", "B", "C", "D", "E", "F", "G", "H" };
    private static final Object[] lineSeriesName = { "N", "C" };
    private static final Object[][] lineValue = {
            { "5", "40", "18", "14", "70", "85", "75", "30" },
            { "36", "75", "53", "57", "40", "45", "35", "10" } };
    public static final ReportChartData lineChartData = new ReportChartData(lineCateName, lineSeriesName, lineValue);

    public ChartData defaultChartData() {
        return lineChartData;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            // A false showLine or showMarker is turned into condition attributes by
            // changeAttrNone, with true for lines and false for markers. Attributes that are left
            // out default to true and change nothing.
            if ("Show".equals(name)) {
                setCurve(reader.getAttrAsBoolean("Curve", false));
                //兼容showLine和showMarker属性
                if (!reader.getAttrAsBoolean("showLine", true)) {
                    ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), true);
                }
                if (!reader.getAttrAsBoolean("showMarker", true)) {
                	ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), false);
                }
            }
        }
    }

    /**
     * Wraps superclass output in a Plot tag and adds a Show child holding only Curve, so showLine
     * and showMarker are never written back.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("Show").attr("Curve", this.isCurve).end();
        writer.end();
    }

    /**
     *返回一个clone
     */
    public Object clone() throws CloneNotSupportedException {
        return (LinePlot) super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LinePlot)) {
            return false;
        }
        LinePlot lp = (LinePlot) obj;
        if (!(super.equals(lp))) {
            return false;
        }
        if (lp.isCurve() != this.isCurve()) {
            return false;
        }
        return true;
    }
}
