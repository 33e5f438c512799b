/*
 * Lays out a Gantt chart: for each non-null DataPoint4Gantt it builds a planned bar, an optional
 * progress bar and optional markers for actual start and end, and stores each glyph back on the
 * data point. Bar rectangles come from a helper Bar2DPlotGlyph. Colour and alpha are looked up per
 * point in the plot's condition collection. Positions are read from the x and y axis glyphs, so
 * they follow whatever layout those axes hold when layoutDataSeriesGlyph runs.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.ColorBackground;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.marker.DiamondFilledMarker;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.TriangleFilledMarker;
import com.fr.chart.plot.DataPoint4Gantt;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.MarkerGlyph;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GanttPlotGlyph extends RectanglePlotGlyph {
    private static final long serialVersionUID = 7888272466260745014L;

    /**
     * Only stored and written to JSON under "subType"; the layout code here never reads it.
     */
    private int subType;

    public String getPlotGlyphType() {
        return "GanttPlotGlyph";
    }

    public void layoutAxisGlyph(double axisLineLength, int axisPosition) {
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), axisLineLength, axisPosition);

        // After the shared two-axis layout, the y of the returned y-axis origin point is set to
        // the top edge of the y-axis bounds, and its x is kept.
        Point2D origin = getyAxisGlyph().getOrigin();
        origin.setLocation(origin.getX(), getyAxisGlyph().getBounds().getY());
    }

    public void layoutDataSeriesGlyph(int labelType) {
        // Used only for getBarShape4GanttPlot. That call maps a start/end pair, category index j
        // and series index i out of getSeriesSize() series to a bar rectangle.
        Bar2DPlotGlyph plot = new Bar2DPlotGlyph();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);

            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint4Gantt dp = (DataPoint4Gantt) series.getDataPoint(j);
                if (!dp.isValueIsNull()) {
                    AttrColor cl = (AttrColor) getConditionCollection().getConditionAttr(AttrColor.class, dp);
                    AttrAlpha al = (AttrAlpha) getConditionCollection().getConditionAttr(AttrAlpha.class, dp);

                    Rectangle2D r = plot.getBarShape4GanttPlot(dp.getPlanStart(), dp.getPlanEnd(), j, getyAxisGlyph(), getxAxisGlyph(), getSeriesSize(), i);
                    //计划栏
                    ShapeGlyph s = new ShapeGlyph(r);
                    // The planned bar gets a desaturated series colour, so it differs from the
                    // progress bar, which uses the plain series colour.
                    s.setBackground(ColorBackground.getInstance(ChartUtils.saturationDown(cl.getSeriesColor())));
                    s.setAlpha(al.getAlpha());
                    dp.setPlanImpl(s);
                    // A negative progress means no progress bar. Otherwise the bar ends at that
                    // fraction of the plan: plan 10 to 20 with progress 0.3 ends at 10 + 10 * 0.3
                    // = 13.
                    if (dp.getProgress() >= 0) {
                        Rectangle2D r2 = plot.getBarShape4GanttPlot(dp.getPlanStart(), dp.getPlanStart() + (dp.getPlanEnd() - dp.getPlanStart()) * dp.getProgress(), j, getyAxisGlyph(), getxAxisGlyph(), getSeriesSize(), i);
                        //进度栏
                        s = new ShapeGlyph(r2);
                        s.setBackground(ColorBackground.getInstance(cl.getSeriesColor()));
                        s.setAlpha(al.getAlpha());
                        dp.setProgressImpl(s);
                    }

                    // A negative realStart skips the marker. The value passes through int2Date and
                    // then date2Int with the x-axis main type to reach the scale that getPoint2D
                    // expects. The cast requires the x axis to be a DateAxisGlyph.
                    if (dp.getRealStart() >= 0) {
                        double epochDay = ChartUtils.date2Int(ChartUtils.int2Date((long) dp.getRealStart(), 6), ((DateAxisGlyph) getxAxisGlyph()).getMainType());
                        Point2D startPoint = getxAxisGlyph().getPoint2D(epochDay);
                        double x = startPoint.getX();
                        double barHeight = r.getHeight();
                        Marker marker = new TriangleFilledMarker();
                        marker.setSize((double) barHeight / 4);

                        marker.setBackground(ColorBackground.getInstance(Color.black));
                        MarkerGlyph startMarkerGlyph = new MarkerGlyph(marker, Color.black);
                        // The marker box is a square half the bar height wide, centred on x and
                        // filling the lower half of the bar. For a bar 20 high at y 100, it spans
                        // x-5 to x+5 and y 110 to 120.
                        startMarkerGlyph.setShape(new Rectangle2D.Double(x - barHeight / 4, r.getY() + barHeight / 2, barHeight / 2, barHeight / 2));
                        startMarkerGlyph.setAlpha(al.getAlpha());
                        dp.setRealStartImpl(startMarkerGlyph);
                    }
                    // The real end is sized and placed like the real start, but as a diamond in a
                    // fixed RGB colour instead of a black triangle.
                    if (dp.getRealEnd() >= 0) {

                        double epochDay = ChartUtils.date2Int(ChartUtils.int2Date((long) dp.getRealEnd(), 6), ((DateAxisGlyph) getxAxisGlyph()).getMainType());
                        Point2D endPoint = getxAxisGlyph().getPoint2D(epochDay);
                        double x = endPoint.getX();
                        double barHeight = r.getHeight();
                        Marker marker = new DiamondFilledMarker();
                        marker.setSize((double) barHeight / 4);
                        marker.setBackground(ColorBackground.getInstance(new Color(122, 225, 108)));
                        MarkerGlyph endMarkerGlyph = new MarkerGlyph(marker, new Color(122, 225, 108));
                        endMarkerGlyph.setShape(new Rectangle2D.Double(x - barHeight / 4, r.getY() + barHeight / 2, barHeight / 2, barHeight / 2));
                        endMarkerGlyph.setAlpha(al.getAlpha());
                        dp.setRealEndImpl(endMarkerGlyph);
                    }
                }
            }
        }
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
    public int getSubType() {
        return subType;
    }
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("subType", subType);
        return jo;
    }
}
