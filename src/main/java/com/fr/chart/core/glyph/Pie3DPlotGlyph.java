/*
 * Lays out and draws 3D pies placed side by side, one per category, with each series providing one
 * slice. layoutDataSeriesGlyph gives every non-null point a Cylinder of fixed depth, moves it
 * slightly outward along its mid-angle, stores it in both the point's own Pie3D and the shared
 * pie3d, and sets the label bounds. dealLeadLineSeries then reads those cylinders back to place
 * lead lines, so it relies on layout having run first. draw paints the shared pie3d in a single
 * call and then draws the labels of every series.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.math.Projection;
import com.fr.chart.plot.DataPoint4Pie;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.shape3d.Cylinder;
import com.fr.chart.shape3d.Pie3D;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Pie3DPlotGlyph extends PiePlotGlyph {
    private static final long serialVersionUID = -8454922131125531977L;
    private int depth = 20;//系列是3D的,这个是zAxis固定的高度
    /**
     * The same projection is handed to the shared pie, to every slice glyph and to every cylinder
     * during layout.
     */
    private Projection projection = new Projection();
    /**
     * Collects every slice from the latest layout so that draw can paint them all together.
     */
    private Pie3D pie3d = new Pie3D();

    public boolean supportJSDrawing() {
        return false;
    }

    public void layoutAxisGlyph(double offset, int resolution) {
        // do nothing.
    }

    /**
     * Layout data series.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        // Clearing prevents slices from an earlier layout from piling up.
        pie3d.clearCylinder();
        GeneralPath labelPath = new GeneralPath();
        Rectangle2D rect = this.getBounds();
        //减掉间隙后平均分给每组,形成的是宽度
        double w = (rect.getWidth() - (getCategoryCount() - 1) * GAP) / getCategoryCount();

        for (int i = 0; i < getCategoryCount(); i++) {
            double extent = this.getPieDimension(i);
            // The radius leaves room for the outward shift, since extent=2r+2r*p/100; an extent of
            // 220 with 10% separation gives r=100 and sepW=10.
            double r = extent / (2 + 2 * getSeparatePercent() / 100.0);
            Rectangle2D bounds = new Rectangle2D.Double(0, 0, w, rect.getHeight());
            double sepW = r * (getSeparatePercent() / 100.0);
            pie3d.setProjection(getProjection());
            for (int j = 0; j < getSeriesSize(); j++) {
                double start = 0.0;
                DataSeries ds = this.getSeries(j);
                DataPoint4Pie dp = (DataPoint4Pie) ds.getDataPoint(i);
                if (dp.isValueIsNull()) {
                    continue;
                }
                Pie3D glyph = new Pie3D();
                glyph.setProjection(getProjection());
                start = getSeriesStartAngle(i, j);
                double half = this.getHalfAngle(start, j, i);
                // Pie i is centred at (w+GAP)*i+w/2 horizontally and at mid-height vertically.
                Point2D center = new Point2D.Double((w + GAP) * i + w / 2, getBounds().getHeight() / 2);
                Cylinder cylinder = new Cylinder(0, getDepth(), r);
                // The slice moves sepW along its half-angle; y is subtracted because screen y
                // grows downward.
                cylinder.setX(center.getX() + sepW * Math.cos(Math.toRadians(half)));
                cylinder.setY(center.getY() - sepW * Math.sin(Math.toRadians(half)));
                cylinder.setStart(start);
                // The percentage becomes degrees; 0.25 gives a 90 degree slice.
                cylinder.setExtent(this.getPercent(j, i) * 360);
                cylinder.setProjection(this.getProjection());
                cylinder.getColorInfo().dealCondition(this.getConditionCollection(), dp);

                glyph.addCylinder(cylinder);
                // The same cylinder goes into the point's glyph and into the shared pie, so each
                // slice is drawn only once, through pie3d.
                pie3d.addCylinder(cylinder);
                dp.setDrawImpl(glyph);

                TextGlyph tg = dp.getDataLabel();
                // Labels are placed from the slice's top face, using half of the pie extent as the
                // radius.
                dealLabelBounds(cylinder.top().getBounds2D(), center, half, j, i, tg, 0.5 * extent, labelPath, bounds,
                        resolution);
            }

        }
        this.dealLabelBoundsInOrder();
        // Lead lines are computed after the labels have been ordered.
        dealLeadLineSeries();
    }

    public void dealLeadLineSeries() {
        for (int i = 0; i < getCategoryCount(); i++) {
            for (int j = 0; j < getSeriesSize(); j++) {
                DataSeries ds = this.getSeries(j);
                DataPoint4Pie dp = (DataPoint4Pie) ds.getDataPoint(i);
                if (dp.isValueIsNull()) {
                    continue;
                }
                Pie3D glyph = (Pie3D) dp.getDrawImpl();
                // Layout adds exactly one cylinder to each point's glyph, so index 0 is the slice.
                Cylinder cylinder = (Cylinder) glyph.getCylinder(0);
                double half = this.getHalfAngle(getSeriesStartAngle(i, j), j, i);
                // The angle is reduced into 0 to 359, so 400 becomes 40.
                dealLeadLine(cylinder.top(), dp, half % 360);
            }
        }
    }

    public void draw(Graphics g, int resolution) {
        drawInfo(g);
        Graphics2D graphics = (Graphics2D) g;
        /* 系列位置：用于系列与坐标轴对齐 */
        graphics.translate(getBounds().getX(), getBounds().getY());
        // Slices are painted by the shared pie rather than by each point's own glyph.
        pie3d.draw(graphics, resolution);
        int categoryCount = getSeriesSize();//提升效率
        for (int i = 0; i < categoryCount; i++) {
            DataSeries ds = this.getSeries(i);
            ds.drawLabel(g, resolution);
        }
        graphics.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * 设置Projection
     *
     * @param projection
     */
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    /**
     * 获取Projection
     *
     * @return projection
     */
    public Projection getProjection() {
        return this.projection;
    }

    /**
     * 设置系列高度,pie3D的高度
     *
     * @param i
     */
    public void setDepth(int i) {
        depth = i;
    }

    /**
     * 获取Depth
     *
     * @return depth
     */
    public int getDepth() {
        return this.depth;
    }

    /**
     * 重写equals方法
     *
     * @param obj
     * @return
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Pie3DPlotGlyph)) {
            return false;
        }
        Pie3DPlotGlyph or = (Pie3DPlotGlyph) obj;
        if (!super.equals(or)) {
            return false;
        }
        // The shared pie3d is not part of equality.
        if (or.depth != this.depth) {
            return false;
        }
        if (!ComparatorUtils.equals(or.projection, this.projection)) {
            return false;
        }
        return true;

    }

    /**
     * Clone
     */
    public Object clone() throws CloneNotSupportedException {
        Pie3DPlotGlyph prig = (Pie3DPlotGlyph) super.clone();
        if (this.projection != null) {
            prig.projection = (Projection) this.projection.clone();
        }
        return prig;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("depth", this.depth);
        // projection must be non-null here, because it is dereferenced without a check.
        js.put("projection", this.projection.toJSONObject());
        return js;
    }
}
