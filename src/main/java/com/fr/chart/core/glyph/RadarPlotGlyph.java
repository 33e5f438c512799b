/*
 * Lays out and draws the plot area of a radar chart around one RadarAxisGlyph. layoutAxisGlyph
 * must run before layoutDataSeriesGlyph. It shrinks the plot bounds for labels and sets the axis
 * up in coordinates local to the plot. The series layout then maps each data point onto a spoke
 * through that axis. Drawing paints the background, rings and interval bands and then the axis,
 * with the graphics translated to the plot's corner and back, and finally hands over to the
 * parent.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.FoldLine;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.MarkerGlyph;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Plot area of a radar chart
 * @see PlotGlyph
 */
public class RadarPlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = 2762582684044348340L;

    /**
     * Every data point position comes from this axis, so it must be set before layout; drawing
     * skips it when null.
     */
    private RadarAxisGlyph radarAxisGlyph;
    private boolean isFilled = false;
    /**
     * Color for alternate bands between main grid rings; null paints no bands.
     */
    private Color intervalColor = null;

    public RadarPlotGlyph() {

    }

    /**
     * @param plotMargins frozen weight
     *
     */
    public void layoutAxisGlyph(double ratio, int plotMargins) {
        // The axis shrinks this rectangle in place and is then set up at 0,0 with the shrunk size,
        // so its points are relative to the plot's corner; calculateAxisLengthUnit must follow
        // init because it reads the spoke length.
        Rectangle2D plotBounds = this.getBounds();
        radarAxisGlyph.dealPlotBoundsWithAxisLabel(plotBounds, plotMargins);
        radarAxisGlyph.init(new Rectangle2D.Double(0, 0, plotBounds.getWidth(), plotBounds.getHeight()));
        radarAxisGlyph.calculateAxisLengthUnit();
        this.setBounds(plotBounds);
    }

    /**
     * @param plotMargins frozen weight
     */
    public void layoutDataSeriesGlyph(int plotMargins) {
        // One path shared by all series, so data point labels of different series are kept apart.
        GeneralPath dataSeriesPolar = new GeneralPath();
        for (int n = 0; n < this.getSeriesSize(); n++) {
            DataSeries dataSeries = this.getSeries(n);
            GeneralPath linePath = new GeneralPath();
            // Data point i is placed on spoke i, clamped to that spoke's range.
            for (int i = 0; i < dataSeries.getDataPointCount(); i++) {
                DataPoint dataPoint = dataSeries.getDataPoint(i);

                double value = dataPoint.getValue();

                Point2D p = this.getRadarAxisGlyph().getPointInBounds(i, value);

                // A null value is skipped when null values do not break the line, so its
                // neighbours join directly, and a skipped point gets no marker or label bounds;
                // otherwise it is drawn at the chart centre.
                if (dataPoint.isValueIsNull()) {
                    if (!this.isNullValueBreak()) {
                        continue;
                    }
                    p = this.getRadarAxisGlyph().getOrigin();
                }

                // The first placed point starts the path, and closePath below joins the last point
                // back to it, closing the polygon.
                if (linePath.getCurrentPoint() == null) {
                    linePath.moveTo((float) p.getX(), (float) p.getY());
                } else {
                    linePath.lineTo((float) p.getX(), (float) p.getY());
                }
//              deal with condition
                MarkerGlyph marker = new MarkerGlyph();
                dataPoint.setDrawImpl(marker);
                // The marker is a 10 by 10 square centred on the point.
                marker.setShape(new Rectangle2D.Double(p.getX() - 5, p.getY() - 5, 10, 10));

                marker.dealCondition4Line(getConditionCollection(), dataPoint);

                // Keep the data point labels from overlapping
                dealDataPointLabelBounds(dataPoint, dataSeriesPolar, plotMargins);
            }
            linePath.closePath();
            CompositeGlyph cg = new CompositeGlyph();
            FoldLine line = new FoldLine(linePath);
            cg.add(line);
            dataSeries.setDrawImpl(line);

            //deal with condition
            line.getLineStyleInfo().dealCondition(getConditionCollection(), dataSeries);

            // When filled, the filled shape replaces the fold line as the series' draw
            // implementation.
            if (this.isFilled()) {
                ShapeGlyph sg = new ShapeGlyph(linePath);
                sg.getInfo().dealCondition(getConditionCollection(), dataSeries);
                dataSeries.setDrawImpl(sg);
            }
        }
        // Runs once after all series are placed, when the label bounds of every point are known.
        dealLabelBoundsInOrder();
    }

    public Iterator selectableChildren() {
        List parts = new ArrayList();

        if (radarAxisGlyph != null) {
            parts.add(radarAxisGlyph);
        }

        // The axis is offered before the parent's children.
        return new IteratorChain(new Iterator[]{
                parts.iterator(), super.selectableChildren()});
    }

    public void draw(Graphics g, int plotMargins) {
        this.drawInfo(g);
        Graphics2D g2d = (Graphics2D) g;
        // The axis works in coordinates relative to the plot's corner, so the graphics are shifted
        // there and shifted back before the parent draws.
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());

        if (radarAxisGlyph != null) {
            this.radarAxisGlyph.draw(g2d, plotMargins);
        }

        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());

        super.draw(g2d, plotMargins);
    }

    public void drawInfo(Graphics g) {
        // Background first, then rings, then bands; since the bands come after the rings, they
        // cover ring lines lying inside them.
        this.getInfo().paint(g, this.getOutline4Fill());

        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());

        if (this.radarAxisGlyph != null) {
            this.radarAxisGlyph.drawAxisGrid(g2d);

            if (this.intervalColor != null) {
                radarAxisGlyph.paintRadarBackground(g2d, this.intervalColor);
            }
        }

        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
    }

    public void setRadarAxisGlyph(RadarAxisGlyph axisGlyph) {
        this.radarAxisGlyph = axisGlyph;
    }

    public RadarAxisGlyph getRadarAxisGlyph() {
        return radarAxisGlyph;
    }

    public void setFilled(boolean isFill) {
        this.isFilled = isFill;
    }

    public boolean isFilled() {
        return isFilled;
    }

    /**
     * @param intervalColor The interval color to be binded
     */

    public void setIntervalColor(Color intervalColor) {
        this.intervalColor = intervalColor;
    }

    /**
     * Get the interval color
     *
     * @return interval color
     */

    public Color getIntervalColor() {
        return this.intervalColor;
    }

    public boolean equals(Object o) {
        if (!(o instanceof RadarPlotGlyph)) {
            return false;
        }

        RadarPlotGlyph comp = (RadarPlotGlyph) o;

        if (!ComparatorUtils.equals(comp.radarAxisGlyph, radarAxisGlyph)) {
            return false;
        }
        if (comp.isFilled != isFilled) {
            return false;
        }
        if (!ComparatorUtils.equals(comp.intervalColor, intervalColor)) {
            return false;
        }
        return super.equals(comp);
    }

    /**
     * clone
     *
     * @return clone
     * @throws CloneNotSupportedException
     */

    public Object clone() throws CloneNotSupportedException {
        RadarPlotGlyph clone = (RadarPlotGlyph) super.clone();
        if (this.radarAxisGlyph != null) {
            // The clone gets its own axis object, so init and the setters called during its layout
            // do not change this plot's axis.
            clone.radarAxisGlyph = (RadarAxisGlyph) this.radarAxisGlyph.clone();
        }

        return clone;
    }

    /**
     * @return JSONObject
     */

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        if (radarAxisGlyph != null) {
            jo.put("radarAxisGlyph", radarAxisGlyph.toJSONObject());
        }
        jo.put("isFilled", isFilled);

        if (this.intervalColor != null) {
            // Stored as a CSS color string.
            jo.put("intervalColor", Utils.javaColorToCSSColor(intervalColor));
        }

        return jo;
    }

    public String getPlotGlyphType() {
        return "RadarPlotGlyph";
    }

}
