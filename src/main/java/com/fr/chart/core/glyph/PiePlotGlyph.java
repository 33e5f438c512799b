package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.core.HighLightChart;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataPoint4Pie;
import com.fr.chart.plot.DataSeries;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 饼图的图表块. 每个分类画一个饼, 从左到右并排, 每个系列是饼中的一块.
 * 各块从开始角度起顺时针排列; 角度以度为单位, 逆时针为正, 0 度指向右方.
 */
public class PiePlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = 3398204675310592683L;

    /**
     * 相邻两个饼之间的间隙.
     */
    public static final double GAP = 10.0;

    /**
     * Share of the space a pie takes when its labels are drawn outside it, and when it has no
     * outside labels.
     */
    private static final double LABEL_PIE_RATIO = 0.7;

    private static final double PIE_RATIO = 0.9;

    /**
     * Distance from the rim to an outside label, which leaves room for the lead line.
     */
    private static final double LABEL_GAP = 10.0;

    //开始角度
    private int startAngle = 90;

    //各部分间隔, 为半径的百分比
    private int separatePercent = 0;

    //是否分开
    private boolean separateOut = false;

    //是否采用对数显示
    private boolean log = false;

    //对数的底
    private double bottomNumber = 10;

    public PiePlotGlyph() {
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setSeparatePercent(int separatePercent) {
        this.separatePercent = separatePercent;
    }

    public int getSeparatePercent() {
        return this.separatePercent;
    }

    /**
     * 设置是否分开. The flag is handed to the browser-side drawing, which moves a slice out when it
     * is clicked; the slices drawn here are set apart by separatePercent alone.
     */
    public void setSeparateOut(boolean separateOut) {
        this.separateOut = separateOut;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public void setBottomNumber(double bottomNumber) {
        this.bottomNumber = bottomNumber;
    }

    public String getPlotGlyphType() {
        return "PiePlotGlyph";
    }

    public void layoutAxisGlyph(double offset, int resolution) {
        // A pie has no axis.
    }

    /**
     * Lays out one pie per category in the plot's own 0,0-based area: each slice becomes an arc
     * glyph coloured by the conditions of its data point, then the labels and their lead lines
     * are placed.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        // The labels placed so far collect here, across all pies, so that each new label moves off
        // the earlier ones.
        GeneralPath labelPath = new GeneralPath();
        Rectangle2D rect = this.getBounds();
        int categoryCount = getCategoryCount();
        // With no categories nothing is laid out, and the label and lead-line passes below are not
        // run either.
        if (categoryCount == 0) {
            return;
        }
        double w = getPieWidth();
        for (int i = 0; i < categoryCount; i++) {
            double extent = getPieDimension(i);
            // The diameter holds the pie plus the push-out on both sides: extent = 2r + 2r * p /
            // 100. An extent of 180 at 20% gives r = 75, and each slice moves out by 15.
            double r = extent / (2 + 2 * getSeparatePercent() / 100.0);
            double sepW = r * (getSeparatePercent() / 100.0);
            // Pie i is centred in cell i; the cells are w wide, separated by GAP, and start at x
            // 0.
            Point2D center = new Point2D.Double((w + GAP) * i + w / 2, rect.getHeight() / 2);
            // Only its height is used, to keep outside labels within the plot vertically.
            Rectangle2D bounds = new Rectangle2D.Double(0, 0, w, rect.getHeight());
            for (int j = 0; j < getSeriesSize(); j++) {
                DataPoint4Pie dp = (DataPoint4Pie) getSeries(j).getDataPoint(i);
                // Null values get no slice, glyph or label; their share is 0 anyway.
                if (dp.isValueIsNull()) {
                    continue;
                }
                double start = getSeriesStartAngle(i, j);
                double half = getHalfAngle(start, j, i);
                // The slice moves out along its middle angle; y is subtracted because screen y
                // grows downward while angles run counterclockwise.
                double cx = center.getX() + sepW * Math.cos(Math.toRadians(half));
                double cy = center.getY() - sepW * Math.sin(Math.toRadians(half));
                // Arc2D runs counterclockwise from start, and start is the clockwise end of the
                // slice. For startAngle 90 and shares 0.25 and 0.75, slice 0 spans 0 to 90 and
                // slice 1 spans -270 to 0.
                Arc2D arc = new Arc2D.Double(cx - r, cy - r, 2 * r, 2 * r, start, getPercent(j, i) * 360, Arc2D.PIE);

                ShapeGlyph slice = new ShapeGlyph(arc);
                slice.getInfo().dealCondition(getConditionCollection(), dp);
                // The plot-wide shadow and outer light replace those from the conditions, but only
                // when they are set.
                if (getShadow() != null) {
                    slice.getInfo().setShadow(getShadow());
                }
                if (getOuterLight() != null) {
                    slice.getInfo().setOutLight(getOuterLight());
                }
                dp.setDrawImpl(slice);

                // Empty slices get no highlight.
                if (isHighChart() && getPercent(j, i) > 0) {
                    addHighLightChart(new HighLightChart(arc));
                }

                // Half the full diameter is the fallback distance when no rim is found along the
                // middle angle.
                dealLabelBounds(arc.getBounds2D(), center, half, j, i, dp.getDataLabel(), 0.5 * extent, labelPath, bounds,
                        resolution);
            }
        }
        // All labels are placed before any lead line is made, so the lines run to each label's
        // final place.
        dealLabelBoundsInOrder();
        dealLeadLineSeries();
    }

    /**
     * Sets the lead line of every slice from the label's final place.
     */
    public void dealLeadLineSeries() {
        for (int i = 0; i < getCategoryCount(); i++) {
            for (int j = 0; j < getSeriesSize(); j++) {
                DataPoint4Pie dp = (DataPoint4Pie) getSeries(j).getDataPoint(i);
                if (dp.isValueIsNull() || dp.getShape() == null) {
                    continue;
                }
                double half = getHalfAngle(getSeriesStartAngle(i, j), j, i);
                // Java's % keeps the sign, so a negative middle angle stays negative, which gives
                // the same cos and sin.
                dealLeadLine(dp.getShape(), dp, half % 360);
            }
        }
    }

    public void draw(Graphics g, int resolution) {
        drawInfo(g);
        super.draw(g, resolution);
    }

    /**
     * 每个饼可用的宽度.
     */
    protected double getPieWidth() {
        // At least 1, so an empty plot does not divide by zero. A width of 330 with 3 pies gives
        // (330 - 20) / 3 = 103.3 each.
        int count = Math.max(1, getCategoryCount());
        return (getBounds().getWidth() - (count - 1) * GAP) / count;
    }

    /**
     * 第 i 个饼的直径 (包括各块分开的间隔): a share of the smaller side of its cell, smaller when
     * its labels go outside the pie.
     *
     * @param i 分类序号
     */
    public double getPieDimension(int i) {
        double side = Math.min(getPieWidth(), getBounds().getHeight());
        // Kept at 0 or above when the gaps take more than the width. For a 103.3 by 200 cell the
        // diameter is 93, or 72.3 with outside labels.
        return Math.max(0, side * (hasOutsideLabel(i) ? LABEL_PIE_RATIO : PIE_RATIO));
    }

    private boolean hasOutsideLabel(int i) {
        for (int j = 0; j < getSeriesSize(); j++) {
            DataPoint dp = getSeries(j).getDataPoint(i);
            if (dp.getDataLabel() != null && !isInsideLabel(dp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Label positions 0 (centre), 5 and 7 (inside edges) put the label inside the slice; any other
     * position puts it outside.
     */
    private boolean isInsideLabel(DataPoint dp) {
        AttrContents contents = (AttrContents) getConditionCollection().getConditionAttr(AttrContents.class, dp);
        // Without AttrContents the position counts as 1, which puts the label outside.
        int position = contents == null ? 1 : contents.getPosition();
        return position == 0 || position == 5 || position == 7;
    }

    /**
     * 第 j 个系列在第 i 个饼中所占的比例. Negative and null values count as 0. In log mode the
     * shares follow log(1 + value) to the bottom number instead of the values, so small values
     * still get a visible slice.
     */
    public double getPercent(int j, int i) {
        // The total is recomputed on every call, and getSeriesStartAngle calls this j + 1 times.
        double total = 0;
        for (int k = 0; k < getSeriesSize(); k++) {
            total += shareValue(k, i);
        }
        // When every value in a category is null, zero or negative, all shares are 0 and the
        // slices have no extent.
        if (total <= 0) {
            return 0;
        }
        return shareValue(j, i) / total;
    }

    private double shareValue(int j, int i) {
        DataSeries series = getSeries(j);
        if (series == null) {
            return 0;
        }
        DataPoint dp = series.getDataPoint(i);
        if (dp.isValueIsNull() || dp.getValue() <= 0) {
            return 0;
        }
        if (log) {
            // A base that is not positive, or is 1, falls back to 10, since the log of 1 is 0 and
            // would divide by zero. In base 10, values 9 and 99 give 1 and 2, so shares of 1/3 and
            // 2/3 instead of 0.08 and 0.92.
            double base = bottomNumber > 0 && bottomNumber != 1 ? bottomNumber : 10;
            return Math.log(1 + dp.getValue()) / Math.log(base);
        }
        return dp.getValue();
    }

    /**
     * 第 j 个系列在第 i 个饼中的开始角度. The slices run clockwise from the start angle, so slice j
     * starts where the slices 0 to j together end: startAngle - 360 * (their shares).
     */
    public double getSeriesStartAngle(int i, int j) {
        double sum = 0;
        for (int k = 0; k <= j; k++) {
            sum += getPercent(k, i);
        }
        // For startAngle 90 and shares 0.25 and 0.75, slice 0 starts at 0 and slice 1 at -270.
        return startAngle - sum * 360;
    }

    /**
     * 一块的中间角度.
     *
     * @param start 开始角度
     * @param j     系列序号
     * @param i     分类序号
     */
    public double getHalfAngle(double start, int j, int i) {
        // The slice spans start to start + share * 360, so the middle lies half the extent
        // counterclockwise from start.
        return start + getPercent(j, i) * 360 / 2;
    }

    /**
     * Places the label of a slice. Inside labels are centred at 0.6 of the way from the centre to
     * the rim; outside labels sit LABEL_GAP beyond the rim along the middle angle, to its right or
     * left side, and are kept within the height of bounds. The label is then moved off the labels
     * already placed in labelPath.
     *
     * @param sliceBounds 这块的边界
     * @param center      饼的中心
     * @param half        中间角度
     * @param j           系列序号
     * @param i           分类序号
     * @param label       标签, 为null时不处理
     * @param radius      饼的半径 (包括间隔)
     * @param labelPath   已放好的标签
     * @param bounds      饼所在的区域
     * @param resolution  分辨率
     */
    public void dealLabelBounds(Rectangle2D sliceBounds, Point2D center, double half, int j, int i, TextGlyph label,
                                double radius, GeneralPath labelPath, Rectangle2D bounds, int resolution) {
        if (label == null) {
            return;
        }
        Dimension2D dim = label.preferredDimension(resolution);
        double dx = Math.cos(Math.toRadians(half));
        double dy = -Math.sin(Math.toRadians(half));
        // This is the distance from the pie's centre to the edge of the slice's bounds, which
        // includes any push-out.
        double reach = rayExit(sliceBounds, center, dx, dy, radius);
        Rectangle2D labelBounds;
        if (isInsideLabel(getSeries(j).getDataPoint(i))) {
            double lx = center.getX() + dx * reach * 0.6;
            double ly = center.getY() + dy * reach * 0.6;
            labelBounds = new Rectangle2D.Double(lx - dim.getWidth() / 2, ly - dim.getHeight() / 2,
                    dim.getWidth(), dim.getHeight());
        } else {
            double ax = center.getX() + dx * (reach + LABEL_GAP);
            double ay = center.getY() + dy * (reach + LABEL_GAP);
            // On the right half the label starts at the anchor, on the left it ends there, so the
            // text grows away from the pie.
            double lx = dx >= 0 ? ax : ax - dim.getWidth();
            double ly = ay - dim.getHeight() / 2;
            if (bounds != null) {
                // Only the vertical place is kept within bounds; the label may still go past the
                // sides.
                ly = Math.max(bounds.getMinY(), Math.min(ly, bounds.getMaxY() - dim.getHeight()));
            }
            labelBounds = new Rectangle2D.Double(lx, ly, dim.getWidth(), dim.getHeight());
        }
        Rectangle2D placed = avoidCoverLabelBounds(labelPath, labelBounds);
        label.setBounds(placed == null ? labelBounds : placed);
    }

    /**
     * How far from the point the ray (dx, dy) goes before it leaves the rectangle on its far side
     * (the rim of the slice); the fallback when the ray does not reach the rectangle.
     */
    private static double rayExit(Rectangle2D rect, Point2D from, double dx, double dy, double fallback) {
        if (rect == null) {
            return fallback;
        }
        double reach = Math.min(far(rect.getMinX(), rect.getMaxX(), from.getX(), dx),
                far(rect.getMinY(), rect.getMaxY(), from.getY(), dy));
        // A ray that starts on or beyond the far edge, or never crosses it, gives the fallback.
        return reach > 0 && reach < Double.MAX_VALUE ? reach : fallback;
    }

    private static double far(double min, double max, double p, double d) {
        // Near-zero directions count as parallel and never cross that axis; otherwise the far side
        // is max when moving forward and min when moving back.
        if (d > 1e-9) {
            return (max - p) / d;
        } else if (d < -1e-9) {
            return (min - p) / d;
        }
        return Double.MAX_VALUE;
    }

    /**
     * Sets the lead line from the rim of the slice to its label: out along the middle angle for
     * a few pixels, then across to the near side of the label. A slice whose label is inside, is
     * missing, has no bounds or whose contents hide the guide line gets no lead line.
     *
     * @param sliceShape 这块的形状
     * @param dp         数据点
     * @param half       中间角度
     */
    public void dealLeadLine(Shape sliceShape, DataPoint4Pie dp, double half) {
        // Cleared first, so a slice that no longer gets a line does not keep an old one.
        dp.setLeadLine(null);
        TextGlyph label = dp.getDataLabel();
        if (sliceShape == null || label == null || label.getBounds() == null) {
            return;
        }
        AttrContents contents = (AttrContents) getConditionCollection().getConditionAttr(AttrContents.class, dp);
        if (contents == null || !contents.isShowGuidLine() || isInsideLabel(dp)) {
            return;
        }
        Rectangle2D labelBounds = label.getBounds();
        // A label that overlaps its slice gets no line.
        if (sliceShape.intersects(labelBounds)) {
            return;
        }
        double dx = Math.cos(Math.toRadians(half));
        double dy = -Math.sin(Math.toRadians(half));
        Point2D rim = rimPoint(sliceShape, dx, dy);
        // The line leaves the rim straight out for half of LABEL_GAP, 5 pixels, before turning
        // toward the label.
        double bendX = rim.getX() + dx * LABEL_GAP / 2;
        double bendY = rim.getY() + dy * LABEL_GAP / 2;
        // If the label lies right of the bend, the line ends on its left edge, otherwise on its
        // right edge.
        double endX = labelBounds.getCenterX() >= bendX ? labelBounds.getMinX() : labelBounds.getMaxX();
        double endY = labelBounds.getCenterY();

        GeneralPath leadLine = new GeneralPath();
        leadLine.moveTo((float) rim.getX(), (float) rim.getY());
        leadLine.lineTo((float) bendX, (float) bendY);
        leadLine.lineTo((float) endX, (float) endY);
        dp.setLeadLine(leadLine);
    }

    /**
     * The last point of the shape met going from the centre of its bounds along (dx, dy), found
     * in half-pixel steps.
     */
    private static Point2D rimPoint(Shape shape, double dx, double dy) {
        Rectangle2D b = shape.getBounds2D();
        double cx = b.getCenterX();
        double cy = b.getCenterY();
        // Any ray from the centre leaves the bounds within this distance. At half-pixel steps a
        // 100 by 100 slice needs about 283 tests.
        double limit = Math.sqrt(b.getWidth() * b.getWidth() + b.getHeight() * b.getHeight());
        Point2D last = null;
        for (double t = 0; t <= limit; t += 0.5) {
            double px = cx + dx * t;
            double py = cy + dy * t;
            // The last point inside is kept, not the first one outside, so the rim is still found
            // when the centre of the bounds lies outside the slice.
            if (shape.contains(px, py)) {
                last = new Point2D.Double(px, py);
            }
        }
        // If no step lands inside the shape, the point where the ray leaves the bounds is used.
        if (last == null) {
            double t = Math.min(far(b.getMinX(), b.getMaxX(), cx, dx), far(b.getMinY(), b.getMaxY(), cy, dy));
            last = new Point2D.Double(cx + dx * t, cy + dy * t);
        }
        return last;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PiePlotGlyph)) {
            return false;
        }
        PiePlotGlyph pie = (PiePlotGlyph) obj;
        if (!super.equals(pie)) {
            return false;
        }
        return pie.startAngle == this.startAngle && pie.separatePercent == this.separatePercent
                && pie.separateOut == this.separateOut && pie.log == this.log
                && pie.bottomNumber == this.bottomNumber;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("startAngle", startAngle);
        jo.put("separatePercent", separatePercent);
        // The keys isSeparateOut and isLog differ from the field names.
        jo.put("isSeparateOut", separateOut);
        jo.put("isLog", log);
        jo.put("bottomNumber", bottomNumber);
        return jo;
    }
}
