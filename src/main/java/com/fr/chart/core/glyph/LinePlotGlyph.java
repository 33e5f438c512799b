/*
 * Builds line-chart geometry for a category plot. For each series it maps non-null points to
 * screen coordinates and joins them into a straight or curved path. Each point gets a 10 by 10
 * marker glyph and label bounds. The path then goes to dealLinePath and, when the plot is not
 * stacked, the collected coordinates go to trendLineFitting. One label path is shared by all
 * series, and label bounds are ordered only after every series is done.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.FoldLine;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.MarkerGlyph;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class LinePlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = -1824689734124193168L;

    /**
     * Selects curves built through FoldLine from collected control points instead of straight
     * segments.
     */
    private boolean isCurve;

    public LinePlotGlyph() {
        isCurve = false;
    }

    public void layoutDataSeriesGlyph(int labelType) {
        GeneralPath labelPath = new GeneralPath();
        for (int i = 0; i < getSeriesSize(); i++) {
            dealLine4PlotGlyph(getSeries(i), this, getxAxisGlyph(), getSeriesAxisGlyph(i), labelPath, labelType);
        }

        dealLabelBoundsInOrder();
    }
    /**
     * Percentages come from the pg argument; stacking, conditions and null-break settings come
     * from this glyph.
     */
    public void dealLine4PlotGlyph(DataSeries series, CategoryPlotGlyph pg, AxisGlyph x, AxisGlyph y, GeneralPath labelPath, int labelType) {
        //绘制Main图形的.

        //为了进行趋势线拟合
        //首先记录有效个数,剔除空值
        int ln = 0;
        for (int i = 0; i < series.getDataPointCount(); i++) {
            if (!series.getDataPoint(i).isValueIsNull()) {
                ln++;
            }
        }
        // Both arrays are sized to the non-null count, and cn advances for exactly those points
        // below, so they end up fully filled.
        double[] pointXs = new double[ln];
        double[] pointYs = new double[ln];
        int cn = 0;

        GeneralPath linePath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        GeneralPath curveControlPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);

        boolean start = true;

        for (int j = 0; j < series.getDataPointCount(); j++) {
            DataPoint dp = series.getDataPoint(j);

            // A null point gets no marker or label. The line joins its neighbours unless
            // isNullValueBreak() holds, in which case the next point starts a new subpath.
            if (!dp.isValueIsNull()) {
                double per = pg.getDataPointPercentValue(series.getSeriesIndex(), j);
                // The x value sits halfway between j and j + 1 past the cross value: cross value 0
                // and j = 2 give 2.5.
                float x0 = (float) x.getPoint2D(x.getCrossValue() + j + 0.5).getX();
                float y0;
                if (isStacked()) {
                    double preSum = pg.getPreSum4Line(series.getSeriesIndex(), j);
                    // A stacked point plots the running sum of earlier series plus its own
                    // percentage. Both branches shift by the top of the y-axis bounds.
                    y0 = (float) y.getBounds().getY() + (float) y.getPoint2D(preSum + per).getY();
                } else {
                    y0 = (float) y.getBounds().getY() + (float) y.getPoint2D(per).getY();
                }

                pointXs[cn] = x0;
                pointYs[cn] = y0;
                cn++;

                if (isCurve) {
                    if (start) {
                        // At each new segment, the control points gathered so far go to
                        // FoldLine.curveTo with the line path, and then the control path restarts
                        // at this point.
                        FoldLine.curveTo(linePath, curveControlPath);
                        curveControlPath.reset();
                        curveControlPath.moveTo(x0, y0);
                        linePath.moveTo(x0, y0);
                        start = false;
                    } else {
                        curveControlPath.lineTo(x0, y0);
                    }
                } else {
                    if (start) {
                        linePath.moveTo(x0, y0);
                        start = false;
                    } else {
                        linePath.lineTo(x0, y0);
                    }
                }

                MarkerGlyph mg = new MarkerGlyph();
                mg.dealCondition4Line(getConditionCollection(), dp);
                // The marker box is 10 by 10, centred on the point.
                mg.setShape(new Rectangle2D.Double(x0 - 5, y0 - 5, 10, 10));
                dp.setDrawImpl(mg);

                dealDataPointLabelBounds(dp, labelPath, labelType);
            } else if (isNullValueBreak()) {
                //断开
                start = true;
            }
        }

        // In curve mode the last segment's control points are still in curveControlPath, so
        // dealLinePath gets both paths and the flag.
        dealLinePath(isCurve, linePath, curveControlPath, series);

        //趋势线拟合,不支持堆积的
        if (!isStacked()) {
            trendLineFitting(pointXs, pointYs, series.getSeriesIndex());
        }
    }

    public void setCurve(boolean curve) {
        isCurve = curve;
    }

    public boolean isCurve() {
        return isCurve;
    }

    /**
     * Adds isCurve to the superclass comparison.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof LinePlotGlyph)) {
            return false;
        }

        LinePlotGlyph rhs = (LinePlotGlyph) obj;

        if (!super.equals(rhs)) {
            return false;
        }

        if (rhs.isCurve != this.isCurve) {
            return false;
        }

        return true;
    }

    public Object clone() throws CloneNotSupportedException {
        LinePlotGlyph pg = (LinePlotGlyph) super.clone();

        return pg;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();

        jo.put("isCurve", isCurve);

        return jo;
    }

    public String getPlotGlyphType() {
        return "LinePlotGlyph";
    }
}
