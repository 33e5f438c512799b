/*
 * Tests that charts built through a ChartCollection paint and lay out as expected. Each test puts
 * a plot on a chart and feeds the collection's createChartPainter one of three inputs: chart data
 * from a MoreNameCDDefinition over the table that table and columns build, chart data that a
 * ReportDataDefinition makes from cell values, or ReportChartData passed in directly. The painter
 * is rendered with paint, and only then is its glyph tree read: ChartGlyph, PlotGlyph, series and
 * data points. inkPixels counts non-white pixels to show that something was drawn.
 */
package com.fr.chart;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.plot.*;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.util.function.NoneFunction;
import com.fr.report.script.Calculator;
import com.fr.web.dav.LocalEnv;
import org.junit.Test;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import static org.junit.Assert.*;

/**
 * Charts of every plot kind built from table data and from report cell values, made into a
 * ChartPainter by the ChartCollection and painted into an image as PaintUtils does.
 */
public class ChartPaintTest {
    /**
     * Size of each test image; inkPixels walks exactly W times H pixels, so it expects images made
     * by paint.
     */
    private static final int W = 400, H = 300;

    /** Paints the painter's selected glyph into a white image, as the cell painters do. */
    static BufferedImage paint(ChartPainter painter) {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setBackground(java.awt.Color.WHITE);
        // Fills the image with the white background set above; a TYPE_INT_RGB image starts black,
        // and without this fill every pixel would count as ink.
        g.clearRect(0, 0, W, H);
        painter.paint(g, W, H, 96, Style.DEFAULT_STYLE);
        g.dispose();
        return img;
    }

    /**
     * Counts pixels whose RGB differs from pure white, with alpha masked off by 0xffffff. A single
     * index walks the whole image: i % W is the column and i / W the row, so i = 401 is x = 1, y =
     * 1.
     */
    static int inkPixels(BufferedImage img) {
        int n = 0;
        for (int i = 0; i < W * H; i++) {
            n += (img.getRGB(i % W, i / W) & 0xffffff) != 0xffffff ? 1 : 0;
        }
        return n;
    }

    /** A category column and one column for each series, a row for each category. */
    static EmbeddedTableData table(ChartData cd) {
        // Lays the chart data out by category: column Cat holds the labels and S0 to Sn-1 hold one
        // series each. Two series over three categories give three rows of three cells.
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("Cat", String.class);
        for (int s = 0; s < cd.getSeriesCount(); s++) {
            td.addColumn("S" + s, Object.class);
        }
        for (int c = 0; c < cd.getCategoryLabelCount(); c++) {
            Object[] row = new Object[cd.getSeriesCount() + 1];
            // String.valueOf turns a null label into the text "null", never into a null cell.
            row[0] = String.valueOf(cd.getCategoryLabel(c));
            for (int s = 0; s < cd.getSeriesCount(); s++) {
                row[s + 1] = cd.getValueAt(s, c);
            }
            td.addRow(Arrays.asList(row));
        }
        return td;
    }

    /** The series columns, named as the chart data's series. */
    static ChartSummaryColumn[] columns(ChartData cd) {
        // Each column reads S0, S1 and so on, the same names table gives, and is labelled with
        // that series' label, so the read-back labels can be compared.
        ChartSummaryColumn[] cols = new ChartSummaryColumn[cd.getSeriesCount()];
        for (int s = 0; s < cols.length; s++) {
            cols[s] = new ChartSummaryColumn("S" + s, String.valueOf(cd.getSeriesLabel(s)), new NoneFunction());
        }
        return cols;
    }

    @Test
    public void everyPlotKindPaintsFromTableDataWhereTheLayoutPutsIt() throws Exception {
        // MapPlot reads its shapes from the map database under WEB-INF/resources/chartdb
        FRContext.setCurrentEnv(new LocalEnv("src/main/webapp/WEB-INF"));
        // Every kind runs through the same steps: its own defaultChartData is written into a
        // table, read back through the collection, compared with the sample, painted, and then
        // checked for layout and ink.
        List plots = new ArrayList(Arrays.asList(new Plot[]{new Bar2DPlot(), new Bar3DPlot(), new LinePlot(),
                new PiePlot(), new Pie3DPlot(), new AreaPlot(), new Area3DPlot(), new XYScatterPlot(),
                new StockPlot(StockPlot.HIGH_LOW_CLOSE), new RadarPlot(), new BubblePlot(), new RangePlot(),
                new CustomPlot(), new MeterPlot(), new GanttPlot(GanttPlot.PLAN), new MapPlot()}));
        // One calculator is shared by all plot kinds.
        Calculator cal = Calculator.createCalculator();
        for (int i = 0; i < plots.size(); i++) {
            Plot plot = (Plot) plots.get(i);
            String kind = plot.getClass().getSimpleName();
            ChartData sample = plot.defaultChartData();
            ChartCollection cc = new ChartCollection();
            Chart chart = new Chart(plot);
            chart.setTitle(new Title("Sales"));
            cc.addChart(chart);
            cc.setFilterDefinition(new MoreNameCDDefinition(table(sample), "Cat", columns(sample)));
            // The second argument is false only for XYPlot subclasses and GanttPlot, and true for
            // every other kind.
            ChartData data = cc.dealChartTableData(cal, !(plot instanceof XYPlot || plot instanceof GanttPlot));
            assertEquals(kind, sample.getSeriesCount(), data.getSeriesCount());
            assertEquals(kind, sample.getCategoryLabelCount(), data.getCategoryLabelCount());
            assertEquals(kind, sample.getSeriesLabel(0), data.getSeriesLabel(0));
            // Series 0 at category 1, so each kind's default data needs at least two categories.
            assertEquals(kind, sample.getValueAt(0, 1), data.getValueAt(0, 1));
            ChartPainter painter = cc.createChartPainter(data, cal, W, H);
            BufferedImage img = paint(painter);
            // Index 0 is the only chart added to the collection.
            ChartGlyph glyph = (ChartGlyph) painter.getGlyph(0);
            PlotGlyph pg = glyph.getPlotGlyph();
            Rectangle2D plotBounds = pg.getBounds();
            // Y grows downward, so the title's bottom edge must lie at or above the plot's top
            // edge.
            assertTrue(kind + " title above plot", glyph.getTitleGlyph().getBounds().getMaxY() <= plotBounds.getY());
            // The legend is checked only when a legend glyph exists and has a width.
            if (glyph.getLegendGlyph() != null && glyph.getLegendGlyph().getBounds().getWidth() > 0) {
                // position 4: the legend stands right of the plot
                assertTrue(kind + " legend right", glyph.getLegendGlyph().getBounds().getX() >= plotBounds.getMaxX());
            }
            // CustomPlot is handled before the point and ink checks, which continue skips.
            if (plot instanceof CustomPlot) {
                // Without a licence CustomPlot makes an empty glyph: no axes and no series.
                assertEquals(0, pg.getSeriesSize());
                continue;
            }
            // The plot's bounds in its own coordinates, starting at its top-left corner, with one
            // pixel of slack on every side: a 300 by 200 plot accepts x from -1 to 301 and y from
            // -1 to 201.
            Rectangle2D local = new Rectangle2D.Double(-1, -1, plotBounds.getWidth() + 2, plotBounds.getHeight() + 2);
            for (int s = 0; s < pg.getSeriesSize(); s++) {
                for (int p = 0; p < pg.getSeries(s).getDataPointCount(); p++) {
                    DataPoint dp = pg.getSeries(s).getDataPoint(p);
                    // A point passes if it has no shape, if its plot is 3D (those shapes are not
                    // checked), or if its shape's bounds touch the plot area.
                    assertTrue(kind + " point " + s + "," + p, dp.getShape() == null
                            || plot instanceof com.fr.chart.math.Plot3D || local.intersects(dp.getShape().getBounds2D()));
                }
            }
            // At least 2000 of the 120000 pixels must be ink, which axes and a title alone are not
            // expected to reach.
            assertTrue(kind + " data drawn: " + inkPixels(img), inkPixels(img) > 2000);
        }
    }

    @Test
    public void aRowWithAnEmptyCategoryCellStillGivesTheTableData() throws Exception {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("Cat", String.class);
        td.addColumn("S0", Object.class);
        td.addRow(Arrays.asList(new Object[]{"Jan", new Integer(3)}));
        // Null category cell: both rows must still become categories, with their values kept in
        // row order, 3 and then 5.
        td.addRow(Arrays.asList(new Object[]{null, new Integer(5)}));
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(new Bar2DPlot()));
        cc.setFilterDefinition(new MoreNameCDDefinition(td, "Cat",
                new ChartSummaryColumn[]{new ChartSummaryColumn("S0", "Sales", new NoneFunction())}));
        // Same true argument as the first test gives to bar plots.
        ChartData data = cc.dealChartTableData(Calculator.createCalculator(), true);
        assertEquals("Sales", data.getSeriesLabel(0));
        assertEquals(2, data.getCategoryLabelCount());
        assertEquals(3, data.getValueAt(0, 0).intValue());
        assertEquals(5, data.getValueAt(0, 1).intValue());
    }

    @Test
    public void radarSkipsABlankFirstValueWhenNullsDoNotBreak() throws Exception {
        RadarPlot plot = new RadarPlot();
        // With nulls not breaking the line, the blank first value must be marked null and skipped,
        // while the later points still get shapes.
        plot.setNullValueBreak(false);
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(plot));
        ReportDataDefinition def = new ReportDataDefinition();
        // createTopChartData below turns the raw cell values into the chart data that is painted.
        cc.setFilterDefinition(def);
        // One row per series as text cells: North is blank, 40, 25 and South is 30, 5, 15, over
        // Jan, Feb and Mar.
        ChartData cells = new ReportChartData(new Object[]{"Jan", "Feb", "Mar"}, new Object[]{"North", "South"},
                new Object[][]{{"", "40", "25"}, {"30", "5", "15"}});
        Calculator cal = Calculator.createCalculator();
        ChartPainter painter = cc.createChartPainter(def.createTopChartData(cells, cal), cal, W, H);
        assertTrue(inkPixels(paint(painter)) > 2000);
        PlotGlyph pg = ((ChartGlyph) painter.getGlyph(0)).getPlotGlyph();
        assertTrue(pg.getSeries(0).getDataPoint(0).isValueIsNull());
        assertNotNull(pg.getSeries(0).getDataPoint(1).getShape());
    }

    @Test
    public void reportCellValuesWithLabelsAndMarkersAndEmptyData() throws Exception {
        // As ReportExpander builds it: labels and one row of values per series from the cells.
        LinePlot plot = new LinePlot();
        // Gives every data point a label whose text is its value; the ${VALUE} text is expected to
        // resolve to 40 for Feb below.
        plot.getConditionCollection().getDefaultAttr().addAttr(new AttrContents("${VALUE}"));
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(plot));
        ReportDataDefinition def = new ReportDataDefinition();
        cc.setFilterDefinition(def);
        ChartData cells = new ReportChartData(new Object[]{"Jan", "Feb", "Mar"}, new Object[]{"North", "South"},
                new Object[][]{{"10", "40", "25"}, {"30", "5", "15"}});
        Calculator cal = Calculator.createCalculator();
        ChartPainter painter = cc.createChartPainter(def.createTopChartData(cells, cal), cal, W, H);
        assertTrue(inkPixels(paint(painter)) > 2000);
        PlotGlyph pg = ((ChartGlyph) painter.getGlyph(0)).getPlotGlyph();
        assertEquals(2, pg.getSeriesSize());
        // North's Feb point holds 40, the largest of the six values, so its marker should be the
        // highest.
        DataPoint feb = pg.getSeries(0).getDataPoint(1);
        assertEquals(40, feb.getValue(), 0);
        assertEquals("40", feb.getDataLabel().getText());
        Rectangle2D label = feb.getDataLabel().getBounds();
        Rectangle2D marker = feb.getShape().getBounds2D();
        // the highest point of the chart is the topmost marker, its label just above it
        assertTrue(marker.getY() < pg.getSeries(1).getDataPoint(0).getShape().getBounds2D().getY());
        // The label's bottom may reach at most one pixel below the marker's centre and must lie
        // less than 30 pixels above the marker's top.
        assertTrue(label.getMaxY() <= marker.getCenterY() + 1 && label.getMaxY() > marker.getY() - 30);
        // no data: the expander's one-cell blank placeholder paints axes and no series values
        ChartData blank = new ReportChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}}, false);
        // The placeholder goes straight to the painter without createTopChartData, and only some
        // ink is required, not the 2000-pixel threshold.
        painter = cc.createChartPainter(blank, cal, W, H);
        assertTrue(inkPixels(paint(painter)) > 0);
        pg = ((ChartGlyph) painter.getGlyph(0)).getPlotGlyph();
        assertTrue(pg.getSeries(0).getDataPoint(0).isValueIsNull());
        assertNull(pg.getSeries(0).getDataPoint(0).getDataLabel());
        // an empty collection paints nothing at all
        assertEquals(0, inkPixels(paint(new ChartCollection().createChartPainter(blank, cal, W, H))));
    }

    @Test
    public void areaWithFirstValueEmptyAndNullBreakOffPaints() {
        AreaPlot plot = new AreaPlot();
        // The same blank-first-value case as for radar, but the cells go straight to the painter
        // with no filter definition set.
        plot.setNullValueBreak(false);
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(plot));
        ChartData cells = new ReportChartData(new Object[]{"Jan", "Feb", "Mar"}, new Object[]{"North"},
                new Object[][]{{"", "40", "25"}}, false);
        Calculator cal = Calculator.createCalculator();
        ChartPainter painter = cc.createChartPainter(cells, cal, W, H);
        assertTrue(inkPixels(paint(painter)) > 2000);
        PlotGlyph pg = ((ChartGlyph) painter.getGlyph(0)).getPlotGlyph();
        assertTrue(pg.getSeries(0).getDataPoint(0).isValueIsNull());
        assertNotNull(pg.getSeries(0).getDataPoint(1).getShape());
    }
}
