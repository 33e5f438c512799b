/*
 * Tests the value-axis labels of a bar chart. barChart builds a one-series Bar2DPlot chart on a
 * given ValueAxis, and valueAxis reads the y axis glyph back from the painter after it has been
 * painted. The checks cover the width kept for labels against the top label, a unit read back from
 * XML through ChartXMLTest, the positions of log-axis labels found by scanning rows of ink, and
 * whether TextGlyph draws a label on one line. The sizes and the 96 passed to measuring calls
 * match those ChartPaintTest.paint uses.
 */
package com.fr.chart;

import com.fr.base.Formula;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.glyph.RectanglePlotGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.report.script.Calculator;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The labels of a bar chart's value axis: the room kept for them and the values they show.
 */
public class ValueAxisLabelTest {

    /**
     * Categories a and b with series s, so values needs exactly two entries. The 400 by 300 size
     * equals ChartPaintTest's W and H, so its paint and inkPixels fit these painters.
     */
    private static ChartPainter barChart(ValueAxis axis, String[] values) {
        Bar2DPlot plot = new Bar2DPlot();
        plot.setyAxis(axis);
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(plot));
        Calculator cal = Calculator.createCalculator();
        ChartData data = new ReportChartData(new Object[]{"a", "b"}, new Object[]{"s"}, new Object[][]{values});
        return cc.createChartPainter(data, cal, 400, 300);
    }

    private static AxisGlyph valueAxis(ChartPainter painter) {
        // Casts the plot glyph to RectanglePlotGlyph, which a Bar2DPlot is expected to yield; its
        // y axis is the value axis.
        return ((RectanglePlotGlyph) ((ChartGlyph) painter.getGlyph(0)).getPlotGlyph()).getyAxisGlyph();
    }

    @Test
    public void theRoomForTheLabelsTakesTheTopLabel() throws Exception {
        // the axis runs 0 to 100: "100" is the widest label, and the top one
        ValueAxis to100 = new ValueAxis();
        to100.setCustomMaxValue(true);
        to100.setMaxValue(new Formula("100"));
        ChartPainter painter = barChart(to100, new String[]{"30", "80"});
        // Painted only to lay out the glyphs; the image is discarded.
        ChartPaintTest.paint(painter);
        AxisGlyph axis = valueAxis(painter);
        // The label text the glyph formats for the axis maximum, that is the topmost label.
        String top = ((ValueAxisGlyph) axis).value2String(((ValueAxisGlyph) axis).getMaxValue());
        assertEquals("100", top);
        // The width kept for labels must cover at least the top label's own measured width.
        assertTrue(axis.getMaxLabelWidth(96) >= axis.getAxisLabelWidth(axis, top, false, 96));
    }

    @Test
    public void aStoredUnitOfAThousandReadsAndPaints() throws Exception {
        ValueAxis thousands = new ValueAxis();
        thousands.setShowUnit("1000");
        Bar2DPlot plot = new Bar2DPlot();
        plot.setyAxis(thousands);
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(plot));
        // Writes the collection to XML and reads it back, so the unit is checked as stored, not as
        // set.
        ChartCollection back = ChartXMLTest.read(ChartXMLTest.write(cc));
        ValueAxis axis = (ValueAxis) back.getChart(0).getPlot().getyAxis();
        assertEquals(ValueAxis.UNIT_STRING[2], axis.getShowUnit());
        // The read-back axis is placed on a fresh chart to show it still paints.
        ChartPainter painter = barChart(axis, new String[]{"3000", "8000"});
        assertTrue(ChartPaintTest.inkPixels(ChartPaintTest.paint(painter)) > 0);
    }

    @Test
    public void logAxisLabelsEveryOtherPowerOfTheBase() throws Exception {
        ValueAxis log = new ValueAxis();
        log.setLog(true);
        // On a log axis, a label number of 2 gives a label at every other power of the base.
        log.setLabelNumber(new Formula("2"));
        // the axis runs 1 to 10000: labels at 1, 100 and 10000, on the gridlines of the powers
        ChartPainter painter = barChart(log, new String[]{"10", "9990"});
        ChartPaintTest.paint(painter);
        ValueAxisGlyph axis = (ValueAxisGlyph) valueAxis(painter);
        // Draws only the axis ticks and labels into a separate image, shifted 20 pixels right and
        // down so labels left of the axis stay inside it; image coordinates are glyph coordinates
        // plus 20.
        BufferedImage img = new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, 200, 400);
        g.translate(20, 20);
        axis.drawTicks(g, 96);
        g.dispose();
        // the middles of the blocks of rows with ink left of the ticks, one block a label
        int strip = 20 + (int) axis.getPoint2D(1).getX() - 9;
        List middles = new ArrayList();
        // from is the first ink row of the open block and last its latest ink row; -1 means no
        // block is open.
        int from = -1, last = -1;
        for (int y = 0; y < 400; y++) {
            boolean ink = false;
            for (int x = 0; x < strip; x++) {
                ink |= (img.getRGB(x, y) & 0xffffff) != 0xffffff;
            }
            // Ink after a gap of more than 10 rows closes the previous block at its middle,
            // shifted back by 20 to glyph coordinates: rows 50 to 62 give 56 - 20 = 36. The next
            // step then opens a new block at this row.
            if (ink && from >= 0 && y - last > 10) {
                middles.add(new Double((from + last) / 2.0 - 20));
                from = -1;
            }
            if (ink) {
                from = from < 0 ? y : from;
                last = y;
            }
        }
        // Closes the last block, which the loop never closes itself.
        middles.add(new Double((from + last) / 2.0 - 20));
        // Top to bottom: the largest value is drawn highest, so its block comes first.
        double[] powers = {10000, 100, 1};
        assertEquals(middles.toString(), powers.length, middles.size());
        for (int i = 0; i < powers.length; i++) {
            // Each label's middle must be within 3 pixels of where the axis places its power.
            assertEquals(axis.getPoint2D(powers[i]).getY(), ((Double) middles.get(i)).doubleValue(), 3);
        }
    }

    @Test
    public void aLabelIsDrawnOnOneLineInTheRoomItMeasures() throws Exception {
        TextAttr attr = new TextAttr();
        // Measures "50", then draws it into a box exactly that size at (20, 40) and finds the
        // first and last rows with ink.
        Dimension2D dim = TextGlyph.calculateTextDimension("50", attr, 96);
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, 100, 100);
        TextGlyph.drawLabel(g, "50", attr, new Rectangle2D.Double(20, 40, dim.getWidth(), dim.getHeight()), 96);
        g.dispose();
        int top = -1, bottom = -1;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    top = top < 0 ? y : top;
                    bottom = y;
                }
            }
        }
        // "5" over "0" would take two lines' height
        assertTrue(top + " to " + bottom, top >= 0 && bottom - top < dim.getHeight());
    }
}
