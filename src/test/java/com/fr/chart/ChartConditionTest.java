/*
 * Paints a Bar2DPlot whose default attributes label points with ${VALUE}, plus one conditional
 * attribute for the second series: a red background, alpha 0.5 and the label ${SERIES}. It then
 * walks every data point of every series. Only series index 1 gets red, half alpha and the series
 * name, while the others keep alpha 1 and are labelled with their value.
 */
package com.fr.chart;

import com.fr.base.background.ColorBackground;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.AttrBackground;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.condition.ConditionAttr;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ShapeGlyph;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.DataPoint;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ConditionResult;
import com.fr.data.condition.ListCondition;
import com.fr.report.script.Calculator;
import org.junit.Test;
import java.awt.Color;
import static org.junit.Assert.*;

/**
 * Conditional attributes of a plot change the series their condition matches and leave the others
 * with the plot's defaults.
 */
public class ChartConditionTest {

    @Test
    public void conditionChangesOnlyTheMatchedSeries() {
        Bar2DPlot plot = new Bar2DPlot();
        plot.getConditionCollection().getDefaultAttr().addAttr(new AttrContents("${VALUE}"));
        ConditionAttr attr = new ConditionAttr();
        attr.addAttr(new AttrBackground(ColorBackground.getInstance(Color.RED)));
        AttrAlpha alpha = new AttrAlpha();
        attr.addAttr(alpha);
        // The alpha is set after the attribute has been added to attr, and the matched points are
        // still asserted to have 0.5.
        alpha.setAlpha(0.5f);
        attr.addAttr(new AttrContents("${SERIES}"));
        ListCondition cond = new ListCondition();
        // series indexes reach the condition counted from 1: this is the second series
        cond.addJoinCondition(0, new CommonCondition(ConditionResult.SERIES_INDEX, 0, new Integer(2)));
        attr.setCondition(cond);
        plot.getConditionCollection().add(attr);
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(plot));
        // Uses the plot's default data at 400 by 300; painting through ChartPaintTest builds the
        // glyphs read below.
        ChartPainter painter = cc.createChartPainter(plot.defaultChartData(), Calculator.createCalculator(), 400, 300);
        ChartPaintTest.paint(painter);
        PlotGlyph pg = ((ChartGlyph) painter.getGlyph(0)).getPlotGlyph();
        // At least two series are needed so that both the matched and the unmatched case are
        // checked.
        assertTrue(pg.getSeriesSize() >= 2);
        for (int s = 0; s < pg.getSeriesSize(); s++) {
            for (int p = 0; p < pg.getSeries(s).getDataPointCount(); p++) {
                DataPoint dp = pg.getSeries(s).getDataPoint(p);
                GeneralInfo info = ((ShapeGlyph) dp.getDrawImpl()).getInfo();
                boolean matched = s == 1;
                assertEquals(s + "," + p, matched, ColorBackground.getInstance(Color.RED).equals(info.getBackground()));
                assertEquals(s + "," + p, matched ? 0.5f : 1f, info.getAlpha(), 0.001);
                // Unmatched labels are compared with the value cast to int, so the default data's
                // values must print as whole numbers.
                String expected = matched ? dp.getSeriesName() : String.valueOf((int) dp.getValue());
                assertEquals(s + "," + p, expected, dp.getDataLabel().getText());
            }
        }
    }
}
