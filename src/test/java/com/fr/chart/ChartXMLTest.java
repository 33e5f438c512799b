/*
 * Round-trips chart objects through XML and checks the copies that clone makes. write and read
 * wrap BaseXMLUtils so that a ChartCollection becomes a string and back. The main test builds one
 * collection per plot kind and requires the read-back copy to write exactly the same text, with
 * spot checks on names, selection, plot class, title and conditions. The other tests cover single
 * pieces: a marker icon's two backgrounds, a title's shadow and outer light, and clones of a line
 * style, a map plot and a stock data point that must not share state with their originals.
 */
package com.fr.chart;

import com.fr.base.background.ColorBackground;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.condition.AttrBackground;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.condition.AttrMarkerType;
import com.fr.chart.condition.ConditionAttr;
import com.fr.chart.core.OuterLight;
import com.fr.chart.core.Shadow;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.RoundFilledMarker;
import com.fr.chart.plot.*;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ConditionResult;
import com.fr.data.condition.ListCondition;
import org.junit.Test;
import java.awt.Color;
import java.io.StringReader;
import java.io.StringWriter;
import static org.junit.Assert.*;

/**
 * A chart collection written into the template XML and read back as the template reader reads a
 * "CC" element (PolyChartBlock, ChartWorkBook): the copy writes the same XML again.
 */
public class ChartXMLTest {

    /**
     * Serializes the collection to a string with ChartCollection.XML_TAG as the element name;
     * comparing two such strings is how these tests judge a round trip.
     */
    static String write(ChartCollection cc) {
        StringWriter out = new StringWriter();
        BaseXMLUtils.writeXMLable(XMLPrintWriter.create(out), cc, ChartCollection.XML_TAG);
        return out.toString();
    }

    static ChartCollection read(String xml) throws Exception {
        // readXMLable is given only the reader, so the result comes back as a general object and
        // is cast.
        return (ChartCollection) BaseXMLUtils.readXMLable(XMLableReader.createXMLableReader(new StringReader(xml)));
    }

    @Test
    public void chartsOfEveryKindReadBackAsWritten() throws Exception {
        // One instance of each plot kind; StockPlot is the only one built with an argument,
        // OPEN_HIGH_LOW_CLOSE.
        Plot[] plots = {new Bar2DPlot(), new Bar3DPlot(), new LinePlot(), new PiePlot(), new Pie3DPlot(),
                new AreaPlot(), new Area3DPlot(), new XYScatterPlot(), new StockPlot(StockPlot.OPEN_HIGH_LOW_CLOSE),
                new RadarPlot(), new MeterPlot(), new BubblePlot(), new RangePlot(), new CustomPlot(), new MapPlot()};
        for (int i = 0; i < plots.length; i++) {
            Plot plot = plots[i];
            String kind = plot.getClass().getSimpleName();
            // a condition on the second series, as the chart designer saves one
            ConditionAttr attr = new ConditionAttr();
            attr.setName("second");
            attr.addAttr(new AttrBackground(ColorBackground.getInstance(Color.RED)));
            attr.addAttr(new AttrMarkerType("TriangleMarker"));
            ListCondition cond = new ListCondition();
            cond.addJoinCondition(0, new CommonCondition(ConditionResult.SERIES_INDEX, 0, new Integer(2)));
            attr.setCondition(cond);
            plot.getConditionCollection().add(attr);
            // Besides the conditional attr, the default attr gets a content pattern, so both the
            // condition list and the default are written and must survive the round trip. Only the
            // one added attr counts in getAttrList, as the last assertion checks.
            plot.getConditionCollection().getDefaultAttr().addAttr(new AttrContents("${VALUE}"));
            Chart chart = new Chart(plot);
            chart.setTitle(new Title("Sales " + kind));
            ChartCollection cc = new ChartCollection();
            cc.addNamedChart("first", chart);
            // A second, plain chart gives the collection two entries, so selected index 1 points
            // at a real chart and the size and name checks can tell the charts apart.
            cc.addNamedChart("second", new Chart(new LinePlot()));
            cc.setSelectedIndex(1);
            // The filter definition is built through the ChartPaintTest helpers from the plot's
            // own default chart data, so each kind is written with data shaped for it.
            cc.setFilterDefinition(new MoreNameCDDefinition(ChartPaintTest.table(plot.defaultChartData()), "Cat",
                    ChartPaintTest.columns(plot.defaultChartData())));
            String xml = write(cc);
            ChartCollection back = read(xml);
            // The strictest check: writing the read copy again must reproduce the XML character
            // for character, so any value the reader drops or alters fails here, with the plot
            // kind as the message.
            assertEquals(kind, xml, write(back));
            assertEquals(kind, 2, back.getChartSize());
            assertEquals(kind, "first", back.getChartName(0));
            assertEquals(kind, 1, back.getSelectedIndex());
            assertEquals(kind, plot.getClass(), back.getChart(0).getPlot().getClass());
            assertEquals(kind, "Sales " + kind, back.getChart(0).getTitle().getTextObject());
            assertEquals(kind, 1, back.getChart(0).getPlot().getConditionCollection().getAttrList().size());
        }
    }

    @Test
    public void aMarkerBackgroundReadsBackOnTheMarkerAndLeavesTheIconBackground() throws Exception {
        Marker marker = new RoundFilledMarker();
        marker.setBackground(ColorBackground.getInstance(Color.RED));
        // The marker is red and the icon blue, so a reader that put the marker's background on the
        // icon, or the other way round, fails one of the two assertions.
        LineMarkerIcon icon = new LineMarkerIcon(ColorBackground.getInstance(Color.BLUE), 1, marker);
        StringWriter out = new StringWriter();
        BaseXMLUtils.writeXMLable(XMLPrintWriter.create(out), icon, LineMarkerIcon.XML_TAG);
        LineMarkerIcon back = (LineMarkerIcon) BaseXMLUtils.readXMLable(XMLableReader.createXMLableReader(new StringReader(out.toString())));
        assertEquals(ColorBackground.getInstance(Color.RED), back.getMarker().getBackground());
        assertEquals(ColorBackground.getInstance(Color.BLUE), back.getBackground());
    }

    @Test
    public void aTitleShadowAndOuterLightReadBack() throws Exception {
        Shadow shadow = new Shadow();
        shadow.setShadowColor(Color.GRAY);
        OuterLight light = new OuterLight();
        light.setOuterColor(Color.YELLOW);
        Chart chart = new Chart(new LinePlot());
        chart.setTitle(new Title("Sales"));
        chart.getTitle().setShadow(shadow);
        chart.getTitle().setOutLight(light);
        ChartCollection cc = new ChartCollection();
        cc.addNamedChart("first", chart);
        String xml = write(cc);
        Title back = read(xml).getChart(0).getTitle();
        // Shadow and OuterLight are compared with equals, and then the whole collection is written
        // again to check that the text matches too.
        assertEquals(shadow, back.getShadow());
        assertEquals(light, back.getOutLight());
        assertEquals(xml, write(read(xml)));
    }

    @Test
    public void aCopiedLineStyleCanBeChangedWithoutChangingTheOriginal() throws Exception {
        LineStyleInfo style = new LineStyleInfo();
        style.getAttrLineColor().setSeriesColor(Color.BLUE);
        // The copy's colour and alpha are changed after cloning. The original keeping blue and
        // alpha 1.0 shows that clone copied those attribute objects rather than sharing them; 1.0
        // is the alpha a new LineStyleInfo is expected to have.
        LineStyleInfo copy = (LineStyleInfo) style.clone();
        copy.getAttrLineColor().setSeriesColor(Color.MAGENTA);
        copy.getSeriesAttrAlpha().setAlpha(0.5f);
        assertEquals(Color.BLUE, style.getAttrLineColor().getSeriesColor());
        assertEquals(1.0f, style.getSeriesAttrAlpha().getAlpha(), 0);
    }

    @Test
    public void aCopiedMapPlotWithAnotherMapOrNamingIsAChange() throws Exception {
        MapPlot plot = new MapPlot();
        // Each copy changes one thing, the map name or a name mapping, so equals must compare
        // both. remapped also shows that the name map is not shared, since a shared map would
        // change plot too and keep the two equal. The last assertion makes sure that an unchanged
        // clone is still equal.
        MapPlot renamed = (MapPlot) plot.clone();
        renamed.setMapName("World");
        MapPlot remapped = (MapPlot) plot.clone();
        remapped.getNameMap().put("Anhui", "AH");
        assertFalse(plot.equals(renamed));
        assertFalse(plot.equals(remapped));
        assertEquals(plot, plot.clone());
    }

    @Test
    public void aCopiedStockPointKeepsItsOwnValues() throws Exception {
        DataPoint4Stock point = new DataPoint4Stock();
        // initValues takes five numbers and the test reads back index 4, the last: 11 for the
        // original and 21 for the copy, so the copy has its own array.
        point.initValues(100, 10, 12, 9, 11);
        DataPoint4Stock copy = (DataPoint4Stock) point.clone();
        copy.initValues(200, 20, 22, 19, 21);
        assertEquals(11, point.getStockValues()[4], 0);
        assertEquals(21, copy.getStockValues()[4], 0);
    }
}
