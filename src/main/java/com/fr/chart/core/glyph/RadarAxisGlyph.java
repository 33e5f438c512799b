/*
 * Maps values onto the spokes of a radar chart and draws that axis. There is one spoke per
 * category, each starting at the plot centre and running for half the smaller side of the plot.
 * During layout, dealPlotBoundsWithAxisLabel first shrinks the plot rectangle. Then init fixes the
 * centre, the spoke length and the angle between spokes, and calculateAxisLengthUnit must come
 * after it. getPoint2D maps a category and a value to a point; the grid rings, bands, ticks,
 * labels and (through getPointInBounds) the plot's data series all use it. Each spoke's range
 * comes from radarMin and radarMax by index, falling back to the shared minimum and maximum, and
 * isAllMaxMin decides whether rings and bands are drawn and whether only spoke 0 or every spoke
 * gets ticks.
 */
package com.fr.chart.core.glyph;

import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.condition.TextAttr;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Axis of a radar chart
 * @see com.fr.chart.core.glyph.NumberAxisGlyph
 */
public class RadarAxisGlyph extends NumberAxisGlyph {
    private static final long serialVersionUID = -2702639014404531055L;
    /**
     * Smaller side of the rectangle passed to init; half of it becomes the spoke length.
     */
    private double D = 0.0;

    // The angle between two neighbouring axes
    private double radian = 0.0;
    /**
     * Number of spokes; init divides 360 degrees by it, so it must be set before init.
     */
    private int categoryCount;

    // Coordinate axis label
    private List labelList = new ArrayList();

    // Whether all axes share the same minimum and maximum
    private boolean isAllMaxMin = true;
    /**
     * Per-category maxima indexed by category number; with this default, category 0 ends at 100
     * and every other category falls back to getMaxValue until a new array is set.
     */
    private double[] radarMax = {100};
    /**
     * Per-category minima; while the array is empty, every category starts at getCrossValue.
     */
    private double[] radarMin = new double[0];

    public RadarAxisGlyph() {
    }

    /**
     * Expects plotBounds in the plot's own coordinates. Example: a 300 by 200 rectangle at 0,0
     * gives centre (150,100), D 200 and spoke length 100; with 5 categories the radian is 72
     * degrees.
     */
    public void init(Rectangle2D plotBounds) {
        this.setBounds(plotBounds);
        this.setOrigin(new Point2D.Double(plotBounds.getCenterX(), plotBounds.getCenterY()));
        this.setD(Math.min(plotBounds.getWidth(), plotBounds.getHeight()));
        this.setRadian(Math.toRadians(360.0 / getCategoryCount()));
        this.setAxisLength(getD() / 2);
    }

    /**
     * Shrinks plotBounds in place so the spokes plus their category and value labels fit; the
     * caller reads the changed rectangle back.
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int frozenWgt) {
        // Starting width before any label is measured, so an empty label list still yields 8.
        double maxCategoryValue = 8.0;

        for (int i = 0; i < labelList.size(); i++) {
            maxCategoryValue = Math.max(TextGlyph.calculateTextDimension(labelList.get(i).toString(), getTextAttr(), frozenWgt).getWidth(), maxCategoryValue);
        }
        double axisValueWidth = this.getMaxLabelWidth(frozenWgt);
        double topBottomGap = 12.0;
        // Side gap: the category text width, but at least the top and bottom gap
        double sideGap = Math.max(maxCategoryValue, topBottomGap);
        // The gap is stored before the non-aligned branch may widen it, so the stored width
        // reflects the category text and the 12-pixel floor only.
        this.setAxisLabelWidth(sideGap);
        // Align mode 1 insets only the left and top edges, the top by the axis value width (at
        // least 12); otherwise both sides and both top and bottom are inset. Example with shared
        // ranges: a 400 by 300 plot whose widest category label is 40 becomes x+40, width 320,
        // y+12, height 276.
        if (getTextAttr().getAlignText() == 1) {
            axisValueWidth = Math.max(topBottomGap, axisValueWidth);
            // Plot's actual area width
            plotBounds.setRect(plotBounds.getX() + sideGap, plotBounds.getY() + axisValueWidth,
                    plotBounds.getWidth() - sideGap, plotBounds.getHeight() - axisValueWidth);
        } else {
            // If every axis has its own range, the axis values are drawn beside each axis,
            // so the larger of the category text width and the axis value width is taken
            if (!isAllMaxMin) {
                sideGap = Math.max(maxCategoryValue, axisValueWidth);
            }
            plotBounds.setRect(plotBounds.getX() + sideGap, plotBounds.getY() + topBottomGap,
                    plotBounds.getWidth() - 2 * sideGap, plotBounds.getHeight() - 2 * topBottomGap);
        }

    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public void setD(double d) {
        this.D = d;
    }

    public double getD() {
        return D;
    }

    public void setRadian(double radian) {
        this.radian = radian;
    }

    public double getRadian() {
        return radian;
    }

    /**
     * Uses the shared minimum and maximum and must run after init sets axisLength; getPoint2D
     * works out its own unit per category instead of reading this one.
     */
    public void calculateAxisLengthUnit() {
        this.unitLength = axisLength / (getMaxValue() - getMinValue());
    }

    /**
     * Reads radarMin[cateNum] when the array holds that index, otherwise the shared minimum
     * through getCrossValue; a negative index also falls back.
     */
    public double getCateMin(int cateNum) {
        if (cateNum >= 0 && getRadarMin() != null && getRadarMin().length > cateNum) {
            return getRadarMin()[cateNum];
        }
        return this.getCrossValue();
    }

    /**
     * Reads radarMax[cateNum] when the array holds that index, otherwise the shared maximum.
     */
    public double getCateMax(int cateNum) {
        if (cateNum >= 0 && getRadarMax().length > cateNum) {
            return getRadarMax()[cateNum];
        }
        return this.getMaxValue();
    }

    /**
     * Get a point on the axis and calculate the actual value within the plot area
     * @param categoryNum the number
     * @param value the scale
     * @return point
     */
    public Point2D getPointInBounds(int categoryNum, double value) {
        double min = getCateMin(categoryNum);
        double max = getCateMax(categoryNum);
        // Clamping keeps data points on their spoke: values below the spoke minimum land on the
        // centre, values above the maximum on the spoke tip.
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        return getPoint2D(categoryNum, value);
    }

    /**
     * Get a point on the axis
     * @param categoryNum the number
     * @param value the scale
     * @return point
     */
    public Point2D getPoint2D(int categoryNum, double value) {
        // The origin is the smallest value on the polar axis, that is, the center of the polar axis
        double min = getCateMin(categoryNum);
        double max = getCateMax(categoryNum);

        // Unlike getPointInBounds, nothing is clamped here, so values outside the range land
        // beyond the tip or on the far side of the centre.
        double length = value - min;
        // Each spoke scales its own range to the full spoke length. Example: axisLength 100, range
        // 0 to 50 and value 25 give 50 pixels; category 0 has angle pi/2, so the point is 50
        // pixels straight above the centre. Higher categories turn counter-clockwise on screen by
        // radian each, since y is subtracted.
        double lengthUnit = axisLength / (max - min);
        // x=originP.x+(value-min)*unitLength * cos( Math.PI / 2 +i * radian)
        // y=originP.y-(value-min)*unitLength * sin( Math.PI / 2 +i * radian)
        return new Point2D.Double(originPoint.getX() + Math.cos(Math.PI / 2 + categoryNum * radian) * length * lengthUnit,
                originPoint.getY() - Math.sin(Math.PI / 2 + categoryNum * radian) * length * lengthUnit
        );
    }

    /**
     * Draws the polygon grid lines of the secondary and main units
     */
    protected void drawAxisGrid(Graphics g) {
        // Rings are drawn only with one shared range, because with separate ranges a single value
        // sits at a different distance on each spoke.
        if (!isAllMaxMin) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;

        if (getSecondGridStyle() != 0 && getSecUnit() > 0.0 && getSecondGridColor() != null) {
            // Stroke and paint are saved and restored around each grid level so the caller's
            // graphics state is left as it was.
            Stroke oStroke = g2d.getStroke();
            Paint oPaint = g2d.getPaint();
            g2d.setPaint(getSecondGridColor());
            g2d.setStroke(GraphHelper.getStroke(getSecondGridStyle()));

            // Secondary rings use a strict bound, so none is drawn at the maximum, while the main
            // loop below includes it; both loops start at the cross value and rely on the positive
            // unit checked above to end.
            for (double value = getCrossValue(); value < getMaxValue(); value += getSecUnit()) {
                Line2D[] lines = getGridLine(value);
                for (int i = 0; i < lines.length; i++) {
                    g2d.draw(lines[i]);
                }
            }
            g2d.setPaint(oPaint);
            g2d.setStroke(oStroke);
        }

        if (getMainGridStyle() != 0 && getMainUnit() > 0.0 && getMainGridColor() != null) {
            Stroke oStroke = g2d.getStroke();
            Paint oPaint = g2d.getPaint();
            g2d.setPaint(getMainGridColor());
            g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));
            for (double value = getCrossValue(); value <= getMaxValue(); value += getMainUnit()) {
                Line2D[] lines = getGridLine(value);
                for (int i = 0; i < lines.length; i++) {
                    g2d.draw(lines[i]);
                }
            }
            g2d.setPaint(oPaint);
            g2d.setStroke(oStroke);
        }
    }

    /**
     * Fill the background color of the polar grid interval
     */
    protected void paintRadarBackground(Graphics g, Color paint) {
        if (!isAllMaxMin) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        if (getMainUnit() > 0.0 && paint != null) {
            Paint oPaint = g2d.getPaint();
            g2d.setPaint(paint);
            // Fills every other band between neighbouring main rings, starting at the minimum.
            // Example: range 0 to 100 with main unit 20 fills 0-20, 40-60 and 80-100.
            for (double value = getCrossValue(); value <= getMaxValue() - getMainUnit(); value += 2 * getMainUnit()) {
                g2d.fill(this.getRadarPath(value, getMainUnit()));
            }
            g2d.setPaint(oPaint);
        }
    }

    /**
     * One segment per category joins neighbouring spokes at the same value, the last wrapping back
     * to spoke 0, so together they form a closed polygon; zero categories give an empty array.
     */
    protected Line2D[] getGridLine(double value) {
        Line2D[] lines = new Line2D[getCategoryCount()];
        Line2D line = null;
        for (int i = 0; i < getCategoryCount(); i++) {
            if (i == getCategoryCount() - 1) {
                line = new Line2D.Double(getPoint2D(i, value), getPoint2D(0, value));
            } else {
                line = new Line2D.Double(getPoint2D(i, value), getPoint2D(i + 1, value));
            }
            lines[i] = line;
        }
        return lines;
    }

    protected GeneralPath getRadarPath(double value, double unit) {
        // Traces the inner polygon at value, then the outer one at value plus unit, as one path.
        // The even-odd rule leaves the inner polygon unfilled, so filling paints only the ring
        // between them; the joining segment along spoke 0 is traced twice and adds no area.
        GeneralPath gPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        for (int i = 0; i < getCategoryCount(); i++) {
            if (i == 0) {
                gPath.moveTo((float) getPoint2D(i, value).getX(), (float) getPoint2D(i, value).getY());
            } else {
                gPath.lineTo((float) getPoint2D(i, value).getX(), (float) getPoint2D(i, value).getY());
            }
            if (i == getCategoryCount() - 1) {
                gPath.lineTo((float) getPoint2D(0, value).getX(), (float) getPoint2D(0, value).getY());
            }
        }
        for (int i = 0; i < getCategoryCount(); i++) {
            gPath.lineTo((float) getPoint2D(i, value + unit).getX(), (float) getPoint2D(i, value + unit).getY());
            if (i == getCategoryCount() - 1) {
                gPath.lineTo((float) getPoint2D(0, value + unit).getX(), (float) getPoint2D(0, value + unit).getY());
            }
        }
        gPath.closePath();

        return gPath;
    }

    /**
     * Draw the axis lines with their arrows, category labels and ticks
     */
    protected void drawAxisLine(Graphics g, int frozenWgt) {
        // With no line color nothing is drawn here, including category labels and ticks.
        if (this.getLineColor() == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oColor = g2d.getPaint();
        Stroke oStroke = g2d.getStroke();

        Line2D[] lines = this.getAxisLines();
        for (int i = 0; i < lines.length; i++) {
            // Paint and stroke are set anew for each spoke, so whatever the arrow and label
            // drawing leave on g2d does not restyle the next line.
            g2d.setPaint(getLineColor());
            g2d.setStroke(GraphHelper.getStroke(getLineStyle()));
            g2d.draw(lines[i]);

            drawArrow(g2d, lines[i].getP1(), lines[i].getP2());
            if (this.isArrowShow()) {
                // With arrows shown, the label is pushed 16 pixels further out along the spoke to
                // clear the arrow head.
                drawCateLabel(g2d, i, lines[i].getP2(), 16.0, frozenWgt);
            } else {
                drawCateLabel(g2d, i, lines[i].getP2(), 0, frozenWgt);
            }

        }
        drawTicks(g2d, frozenWgt);
        g2d.setStroke(oStroke);
        g2d.setPaint(oColor);
    }

    public void drawTicks(Graphics g, int frozenWgt) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oPaint = g2d.getPaint();
        g2d.setPaint(lineColor);
        int mainTickLength = 8;
        int secTickLength = 4;
        // One-pixel stroke with round caps and mitred joins, used for every tick line.
        Stroke oStroke = new BasicStroke(1.0f, 1, 0);

        // Collects the rectangles of value labels already drawn on every spoke, so automatic
        // labelling can skip overlapping ones.
        GeneralPath path = new GeneralPath();
        // Each axis may have its own range, so the ticks are calculated per axis
        for (int i = 0; i < getCategoryCount(); i++) {
            int num = 0;
            // A positive label number means only every num-th main tick is drawn and labelled;
            // otherwise every main tick is.
            if (this.getLabelNumber() > 0) {
                num = getLabelNumber();
            } else {
                num = 1;
            }
            double cateMin = getCateMin(i);
            double cateMax = getCateMax(i);

            // Without a custom main unit, the step comes from this spoke's own range, so spokes
            // with different ranges get different steps; the secondary unit defaults to a fifth of
            // the main unit.
            BigDecimal _mainUnit = isCustomMainUnit() ? getBigDecimalMainUnit() : Axis.calculateIncrement(cateMin, cateMax);
            double mainUnit = _mainUnit.doubleValue();
            double secUnit = isCustomSecUnit() ? getSecUnit() : (mainUnit / (double) 5);

            // The label value is accumulated in BigDecimal, starting from the decimal string of
            // the minimum, so repeated additions do not pile binary rounding error into the label
            // text, while the tick position uses the double counter.
            BigDecimal bigValue = new BigDecimal(Double.toString(cateMin));
            BigDecimal _mainUnit1 = _mainUnit;
            BigDecimal _tempNum = new BigDecimal(Double.toString(num));
            double divUnit = 1;
            String unit = this.getShowUnit();
            // With a display unit set, label values are divided by it and a unit caption is drawn
            // in a fixed rectangle above and left of the plot's corner; this happens once per
            // spoke, at the same place each time.
            if (unit != null) {
                divUnit = ValueAxis.getDivideUnit(unit);
                TextGlyph textLg = new TextGlyph(Inter.getLocText("Unit") + ":" + unit, null);
                textLg.setBounds(new Rectangle(-20, -20, 80, 20));
                textLg.draw(g2d, frozenWgt);

            }
            // Example: range 0 to 100, main unit 20 and num 2 put ticks and labels at 0, 40 and
            // 80.
            for (double mainTickCount = cateMin; mainTickCount <= cateMax; mainTickCount += mainUnit * (double) num) {
                // With a shared range only spoke 0 gets ticks and labels; with separate ranges
                // every spoke does.
                if (i == 0 || !isAllMaxMin) {
                    double tempA = bigValue.doubleValue();
                    drawTickLine(g2d,
                            getTickLine(i, mainTickCount, mainTickLength, this.getTickMarkType()),
                            oStroke);
                    drawFirstAxisLabel(g, i, tempA, divUnit, path, frozenWgt);
                }
                bigValue = bigValue.add(_mainUnit1.multiply(_tempNum));
            }

            // Secondary ticks start one step above the minimum, so none lands on the main tick
            // there; with main unit 20 they fall every 4 up to 100.
            for (double secTickCount = cateMin + secUnit; secTickCount <= cateMax; secTickCount += secUnit) {
                if (i == 0 || !isAllMaxMin) {
                    drawTickLine(g2d,
                            getTickLine(i, secTickCount, secTickLength, this.getSecTickMarkType()),
                            oStroke);
                }
            }

        }
        g2d.setPaint(oPaint);
    }

    private void drawCateLabel(Graphics g, int i, Point2D p1, double offset, int frozenWgt) {
        Graphics2D g2d = (Graphics2D) g;
        String value = getLabelList().get(i).toString();
        // Moves the label anchor outward along the spoke's direction by offset.
        Point2D measurePoint = new Point2D.Double(p1.getX() + offset * Math.cos(Math.PI / 2 + i * radian), p1.getY() - offset * Math.sin(Math.PI / 2 + i * radian));

        // Default gap between spoke tip and label; with separate ranges it also covers the width
        // of this spoke's largest value label (after the display unit), which is drawn left of the
        // spoke.
        double deviation = 2;
        if (!isAllMaxMin) {
            double maxCate = getCateMax(i);
            double exp = 1;
            if (getShowUnit() != null) {
                exp = ValueAxis.getDivideUnit(getShowUnit());
            }
            deviation = 4 + TextGlyph.calculateTextDimension(value2String(maxCate / exp), new TextAttr(), frozenWgt).getWidth();
        }
        Dimension2D size = TextGlyph.calculateTextDimension(value, new TextAttr(), frozenWgt);
        // Integer arithmetic gives the spoke's angle in whole degrees, counter-clockwise from the
        // right with spoke 0 at 90. Example: 5 categories and i=1 give 72+90=162, in the left
        // half, so the text moves left by its width plus the gap, and in the upper half, so it
        // moves up by its height.
        double cateAngle = (i * 360 / getCategoryCount() + 90) % 360;
        double tempY = measurePoint.getY();
        double tempX = measurePoint.getX();
        if (cateAngle > 90 && cateAngle < 270) {
            tempX = tempX - size.getWidth() - deviation;
        }
        if (cateAngle > 0 && cateAngle < 180) {
            tempY -= size.getHeight();
        }
        Rectangle2D.Double rect = new Rectangle2D.Double(tempX, tempY, size.getWidth(), size.getHeight());
        TextGlyph.drawLabel(g2d, value, new TextAttr(), rect, frozenWgt);

    }

    /**
     * Calculate the path of the scale
     * @param cateNum category
     * @param tickCount scale value
     * @param length tick length
     * @param type tick mark type
     * @return Line
     */
    protected Line2D getTickLine(int cateNum, double tickCount, int length, int type) {
        // The tick crosses the spoke at a right angle: the spoke points along pi/2 plus
        // cateNum*radian, so cateNum*radian is the crossing direction, with y negated for screen
        // coordinates. On spoke 0, startP lies left of the point and endP right of it.
        Point2D p = getPoint2D(cateNum, tickCount);
        Point2D.Double startP = new Point2D.Double(p.getX() - length / 2.0 * Math.cos(cateNum * radian),
                p.getY() + length / 2.0 * Math.sin(cateNum * radian));
        Point2D.Double endP = new Point2D.Double(p.getX() + length / 2.0 * Math.cos(cateNum * radian),
                p.getY() - length / 2.0 * Math.sin(cateNum * radian));

        // Type 3 draws the full tick across the spoke, type 1 the half towards startP, type 2 the
        // half towards endP; any other type yields a zero-length line at the point.
        if (type == 3) {
            return new Line2D.Double(startP, endP);
        }

        if (type == 1) {
            return new Line2D.Double(startP, p);
        }
        if (type == 2) {
            return new Line2D.Double(p, endP);
        }

        return new Line2D.Double(p, p);
    }

    /**
     * Draw first-level axis scale
     * @param cateNum category
     * @param firstTickCount Scale value
     * @param divUnit Display unit
     * @param mid Areas of the labels drawn so far; without a label interval, a label overlapping them is not shown
     * @param frozenWgt frozen weight
     */
    protected void drawFirstAxisLabel(Graphics g, int cateNum, double firstTickCount, double divUnit, GeneralPath mid, int frozenWgt) {
        if (!this.isShowAxisLabel()) {
            return;
        }

        // The label is right-aligned 4 pixels left of the tick point and centred on it vertically.
        Point2D p1 = getPoint2D(cateNum, firstTickCount);
        String label = this.value2String(firstTickCount / divUnit);

        TextAttr showTextAttr = getTextAttr();
        if (showTextAttr == null) {
            showTextAttr = new TextAttr();
        }

        Dimension2D size = TextGlyph.calculateTextDimension(label, showTextAttr, frozenWgt);
        double x = p1.getX() - size.getWidth() - 4;
        double y = p1.getY() - size.getHeight() / 2;
        Rectangle2D.Double rect = new Rectangle2D.Double(x, y, size.getWidth(), size.getHeight());
        // With a fixed label number every label is drawn; with automatic labelling a label
        // overlapping one already in mid is dropped, and each drawn label's rectangle is added to
        // mid.
        if (this.getLabelNumber() != 0) {
            TextGlyph.drawLabel(g, label, showTextAttr, rect, frozenWgt);
        } else {
            if (!mid.intersects(rect)) {
                mid.append(rect, false);
                TextGlyph.drawLabel(g, label, showTextAttr, rect, frozenWgt);
            }

        }
    }

    /**
     * Each spoke runs from its minimum, which maps to the centre, out to its maximum at full spoke
     * length.
     */
    private Line2D[] getAxisLines() {
        Line2D[] lines = new Line2D[getCategoryCount()];
        for (int i = 0; i < getCategoryCount(); i++) {
            lines[i] = new Line2D.Double(getPoint2D(i, getCateMin(i)), getPoint2D(i, getCateMax(i)));
        }
        return lines;
    }

    /**
     * Get the shape made of all axis lines
     * @return Axis lines
     */
    public Shape getShape() {
        GeneralPath line = new GeneralPath();
        Line2D[] lines = this.getAxisLines();
        for (int i = 0; i < lines.length; i++) {
            // Appended without connecting, so the shape stays a set of separate spokes.
            line.append(lines[i], false);
        }
        return line;
    }

    /**
     * The radar axis crosses at its minimum, so every spoke starts there unless radarMin overrides
     * it.
     */
    public double getCrossValue() {
        return minValue;
    }

    public double getArrowValue() {
        return maxValue;
    }

    public void setLabelList(List labelList) {
        this.labelList = labelList;
    }

    public List getLabelList() {
        return labelList;
    }

    /**
     * drawCateLabel reads labels by category index, so they must be added in spoke order, one per
     * category.
     */
    public void addCategoryLabel(Object ob) {
        labelList.add(ob);
    }

    /**
     * The radar axis draws no title
     */
    protected void drawAxisTitle(Graphics g, int frozenWgt) {

    }

    /**
     * Compares the inherited state plus D, radian, category count and isAllMaxMin; the label list
     * and per-category ranges take no part.
     */
    public boolean equals(Object o) {

        if (!(o instanceof RadarAxisGlyph)) {
            return false;
        }
        RadarAxisGlyph comp = (RadarAxisGlyph) o;

        if (!super.equals(comp)) {
            return false;
        }

        if (comp.getD() != this.getD()) {
            return false;
        }

        if (comp.getRadian() != this.getRadian()) {
            return false;
        }

        if (comp.getCategoryCount() != this.getCategoryCount()) {
            return false;
        }

        if (comp.isAllMaxMin() != this.isAllMaxMin()) {
            return false;
        }

        return true;
    }

    /**
     * JSONObject
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("D", this.D);
        jo.put("radian", this.radian);
        jo.put("categoryCount", this.categoryCount);
        // The label list is written only when it has entries; the range arrays and the flag are
        // always written.
        if (this.labelList != null && this.labelList.size() > 0) {
            jo.put("labelList", this.labelList.toArray());
        }

        jo.put("radarMax", this.getRadarMax());
        jo.put("radarMin", this.getRadarMin());
        jo.put("isAllMaxMin", this.isAllMaxMin());

        return jo;
    }

    public String getJSAxisType() {
        return "RadarAxisGlyph";
    }

    public void axisExtends(int fromIndex, int w) {
    }

    public void setRadarMax(double[] radarMax) {
        this.radarMax = radarMax;
    }

    public double[] getRadarMax() {
        return radarMax;
    }

    public void setRadarMin(double[] radarMin) {
        this.radarMin = radarMin;
    }

    public double[] getRadarMin() {
        return radarMin;
    }

    public void setAllMaxMin(boolean allMaxMin) {
        isAllMaxMin = allMaxMin;
    }

    public boolean isAllMaxMin() {
        return isAllMaxMin;
    }

}
