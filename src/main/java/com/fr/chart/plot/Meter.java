/*
 * Draws a dial gauge: a rimmed arc face, coloured interval bands, tick marks with labels, a
 * digital readout with units, a needle for the current value and an optional title. Each draw
 * first runs initTransientValue, which derives the centre, radius, start and extent angles, arc
 * join type and meterShape from bounds and MeterStyle; every drawing helper then reads those
 * fields. Painting happens in coordinates local to the bounds origin through a translate that draw
 * undoes at the end. Values become angles through valueToAngle, in degrees counterclockwise from
 * the positive x axis as Arc2D expects. The interval bands must be drawn before the ticks, because
 * they set maxOuterSize, which the end ticks read.
 */
package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.OuterLight;
import com.fr.chart.core.Shadow;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;

import org.apache.batik.ext.awt.LinearGradientPaint;

public class Meter extends SoloGlyph {

    private static final long serialVersionUID = 3950923513149375891L;

	/**
	 * Shared dark tone for tick marks and tick labels; drawTickLine and drawTickLabel overwrite it
	 * with their own colours before stroking or writing.
	 */
	public static final Color  tickColor   = new Color(47, 46, 46);
    /**
     * Set as the paint before the hub glow is painted; the needle itself is filled red and the hub
     * with a gradient.
     */
    public static final Color  needleColor = new Color(47, 46, 46);

    /**
     * The reading the needle points at and the readout shows; the needle is drawn only when this
     * lies within the style's start and end values.
     */
    private double             value;

    private TextGlyph          titleGlyph;

    private MeterStyle         meterStyle;

    /**
     * Placement of the gauge in the caller's coordinates; draw, initTransientValue and getShape
     * all read it, so it must be set before any of them runs.
     */
    private Rectangle2D        bounds;

    /**
     * The transient fields below are recomputed on every draw and are meaningful only after
     * initTransientValue has run.
     */
    private transient double   meterMiddleX;
    private transient double   meterMiddleY;
    private transient double   radius;
    private transient double   startAngle;
    private transient double   extentAngle;
    private transient int      joinType;
    /**
     * Thickness of the interval band, reset to 0 in draw and raised by drawArcForInterval;
     * drawTickLine uses it to pull ticks inside the band and to stretch the end ticks across it.
     * It stays 0 when the style has no intervals.
     */
    private transient double maxOuterSize=0;

    /**
     * Starts at 0 by 0, so the layout reserves no vertical space when there is no title glyph.
     */
    private transient Dimension2D titleDim = new DoubleDimension2D(0, 0);
    /**
     * The face outline built by initTransientValue, in local coordinates; getShape returns
     * null-safe bounds until it exists.
     */
    private                        Arc2D    meterShape;

    public Meter() {

    }

    public Meter(TextGlyph titleGlyph, double value, MeterStyle meterStyle) {
        this.setTitle(titleGlyph);
        this.setValue(value);
        this.meterStyle = meterStyle;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public Rectangle2D getBounds() {
        return this.bounds;
    }

    @Override
    public void draw(Graphics g, int resolution) {
        // Must come first: every helper below reads the radius, centre and angles computed here.
        this.initTransientValue(resolution);
        Graphics2D g2d = (Graphics2D) g;
        // Shifts the origin to the top-left of bounds so all geometry can be computed from 0,0;
        // the matching reverse translate is at the end of this method.
        g2d.translate(this.bounds.getX(), this.bounds.getY());
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Soft blue glow painted outside the face outline before anything else, so the face covers
        // its inner part.
        OuterLight outerLight = new OuterLight();
        outerLight.setOuterAlpha(0.6f);
        outerLight.setOuterColor(Color.blue);
        outerLight.setOutSize(20);
        outerLight.paint(g2d, this.meterShape);
        this.drawBackgroundBorder(g2d);
        this.drawContenteBackground(g2d);
        int intervalCount = this.meterStyle.getIntervalCount();
        // Reset before the bands so that only this pass's band thickness reaches the tick drawing.
        this.maxOuterSize = 0;

        for (int i = 0; i < intervalCount; i++) {
            MeterInterval mi = this.meterStyle.getInterval(i);
            this.drawArcForInterval(g2d, mi, i);
        }

        // Ticks, readout and needle are drawn after the bands so they sit on top; the needle hub
        // is painted last inside drawArrow.
        this.drawTicks(g2d, resolution);
        this.drawDisplay(g2d);
        this.drawArrow(g2d);

        if (this.titleGlyph != null) {
            // Centres the title horizontally on the dial and places its bottom 2 pixels above the
            // top of the circle, at meterMiddleY - radius - 2.
            this.titleGlyph.setBounds(new Rectangle2D.Double(
                    this.meterMiddleX - this.titleDim.getWidth() / 2.0,
                    this.meterMiddleY - this.titleDim.getHeight() - this.radius - 2,
                    this.titleDim.getWidth(), this.titleDim.getHeight()));
            this.getTitle().draw(g2d, resolution);
        }

        // Restores the caller's origin; without this later drawing on the same Graphics would be
        // shifted.
        g2d.translate(-this.bounds.getX(), -this.bounds.getY());
    }

    private void initTransientValue(int resolution) {
        if (this.titleGlyph != null) {
            // Title height must be known before the radius is chosen, because it is subtracted
            // from the usable height.
            this.titleDim = TextGlyph.calculateTextDimension(
                    this.titleGlyph.getText(), this.getMeterStyle().getTitleTextAttr(), resolution);
        }

        // Keeps the needle and tick sweep within the dial's own sweep; maxArrowAngle is written
        // back into the style itself.
        if (this.meterStyle.getMaxArrowAngle() > this.meterStyle.getMeterAngle()) {
            this.meterStyle.setMaxArrowAngle(this.meterStyle.getMeterAngle());
        }

        // 计算圆外包矩形的边界，以决定圆的半径和圆心点的位置
        double outerBoundsHorizontalPadding = 6.0;

        double outerBoundsVerticalPadding = 6.0;

        // Usable area is bounds minus 8 pixels of margin and 6 of padding on each axis, with title
        // height also removed from the height; e.g. a 300 by 200 bounds with no title gives 286 by
        // 186.
        double outerBoundsWidth = this.bounds.getWidth() - 4 * 2.0 - outerBoundsHorizontalPadding;
        double outerBoundsHeight = this.bounds.getHeight() - 4 * 2.0 - outerBoundsVerticalPadding - this.titleDim.getHeight();

        this.meterMiddleX = this.bounds.getWidth() / 2.0;

        // A circular dial simply fits the largest circle into the usable area and centres it in
        // bounds.
        if (this.meterStyle.getDialShape().equals("CIRCLE")) {
            this.radius = Math.min(outerBoundsWidth, outerBoundsHeight) / 2.0;
            this.meterMiddleY = this.bounds.getHeight() / 2.0;
        } else {
            int meterAngle = this.getMeterStyle().getMeterAngle();

            // For sweeps past 180 degrees the arc dips below the centre by radius times the sine
            // of half the excess sweep, so the height must hold radius times (1 + sin). For 270
            // degrees the integer expression gives 45 degrees, sin is about 0.707, and the radius
            // is min(height / 1.707, width / 2).
            if (meterAngle >= 180) {
                this.radius = Math.min(outerBoundsHeight / (1 + Math.sin((meterAngle - 180) / 2 * Math.PI / 180.0)),
                        outerBoundsWidth / 2.0);
            } else {
                // A sweep under 180 degrees stays above the centre, so the full height can be the
                // radius.
                this.radius = Math.min(outerBoundsHeight, outerBoundsWidth / 2.0);
            }

            // When the radius fills more than half the height, the centre is pushed down by the
            // radius plus the title height so the arc top clears the title; otherwise it sits at
            // mid-height.
            if (this.radius > outerBoundsHeight / 2.0) {
                this.meterMiddleY = this.radius + this.titleDim.getHeight();
            } else {
                this.meterMiddleY = outerBoundsHeight / 2.0;
            }
        }

        // startAngle equals meterAngle / 2 + 90 and the extent comes out as minus meterAngle, so
        // the arc runs clockwise; for 180 degrees that is start 180 and extent -180, from the left
        // side over the top to the right.
        this.startAngle = valueToAngle(this.meterStyle.getStartValueResult(), this.getMeterStyle().getMeterAngle());
        this.extentAngle = valueToAngle(this.meterStyle.getEndValueFormula(), this.getMeterStyle().getMeterAngle()) - this.startAngle;
        this.joinType = Arc2D.OPEN;

        // Sweeps of 180 or more close with a chord, smaller sweeps with a pie wedge back to the
        // centre, and a full 360 uses an open arc with a positive 360 extent.
        if (meterStyle.getMeterAngle() >= 180) {
            this.joinType = Arc2D.CHORD;

            if (meterStyle.getMeterAngle() == 360) {
                this.joinType = Arc2D.OPEN;
                extentAngle = 360;
            }
        } else {
            this.joinType = Arc2D.PIE;
        }

        // Below 190 degrees the outline is widened by 5 degrees past each end: for 180 the arc
        // becomes start 185 with extent -190, ending at -5.
        if (meterStyle.getMeterAngle() < 190) {
            meterShape =
                    new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius, 2 * radius, 2 * radius, startAngle + 5, extentAngle - 10, joinType);
        } else {
            meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius, 2 * radius, 2 * radius, startAngle, extentAngle, joinType);
        }
    }

    private void drawBackgroundBorder(Graphics2D g2d) {
    	 float scale = 2f;
        // The gradient runs along the diagonal of the circle's bounding square, from top-left to
        // bottom-right.
        Point2D.Double p1 = new Point2D.Double(this.meterMiddleX - this.radius,
                this.meterMiddleY - this.radius);
        Point2D.Double p2 = new Point2D.Double(this.meterMiddleX + this.radius,
                this.meterMiddleY + this.radius);
        float[] dist = {0.0f, 0.1f, 0.4f, 0.75f, 0.92f, 1.0f};
        Color[] colors = {new Color(21, 21, 21), new Color(5, 5, 5),
                          new Color(250, 250, 250), new Color(19, 19, 19),
                          new Color(255, 255, 255), new Color(255, 255, 255)};
        LinearGradientPaint paint = new LinearGradientPaint(p1, p2, dist, colors);

        // The 2-pixel stroke draws the rim; the fill that follows uses a reversed gradient and
        // covers the inner half of that stroke, leaving a bevel-like edge.
        g2d.setStroke(new BasicStroke(scale));
        g2d.setPaint(paint);
        g2d.draw(this.meterShape);

        float[] dist2 = {0.0f, 0.18f, 0.46f, 0.68f, 0.86f, 1.0f};

        Color[] colors2 = {new Color(40, 40, 40), new Color(45, 45, 45),
                           new Color(250, 250, 250), new Color(70, 70, 70),
                           new Color(253, 253, 253), new Color(253, 253, 253)};
        g2d.setPaint(new LinearGradientPaint(p2, p1, dist2, colors2));
        g2d.fill(this.meterShape);
    }

    private void drawContenteBackground(Graphics2D g2d) {
        // Inset of the dark face from the rim: radius / 15, but at least 6; a radius of 150 gives
        // a 10-pixel inset.
        double scale = Math.max(radius / 15.0, 6);
        // Uses the unwidened start and extent, so for sweeps under 190 degrees the dark face is 5
        // degrees shorter at each end than the rim outline.
        Arc2D.Double ArcContenteBackground = new Arc2D.Double(
                this.meterMiddleX - this.radius + scale,
                this.meterMiddleY - this.radius + scale, 2 * (this.radius - scale),
                2 * (this.radius - scale), this.startAngle, this.extentAngle,
                this.joinType);

        g2d.setColor(new Color(32, 32, 32));
        g2d.fill(ArcContenteBackground);
    }

    private void drawArrow(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Paint and stroke are saved and restored at the end, because the caller goes on to draw
        // the title with the same Graphics.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(needleColor);
        //画主仪表盘箭头中间圆，圆半径  radius/15,上限为20
        double circleR = radius / 15.0 > 20 ? 20 : radius / 15.0;
        // A full 360-degree chord arc is simply a circle: the hub of the needle.
        Arc2D tower = new Arc2D.Double(meterMiddleX - circleR, meterMiddleY - circleR, 2 * circleR, 2 * circleR, 0, 360, Arc2D.CHORD);

        // Two orange glows of different sizes are layered around the hub, the wider one first.
        OuterLight outerLight = new OuterLight();
        outerLight.setOuterColor(new Color(249, 169, 75));
        outerLight.setOutSize(80);
        outerLight.setOuterAlpha(1.0f);
        outerLight.paint(g2d, tower);

        outerLight = new OuterLight();
        outerLight.setOuterColor(new Color(249, 169, 75));
        outerLight.setOutSize(20);
        outerLight.setOuterAlpha(1.0f);
        outerLight.paint(g2d, tower);

        // The gradient for the hub's rim ring runs horizontally from 10 pixels left of the hub to
        // 40 pixels right of its left edge.
        Point2D.Double p1 = new Point2D.Double(tower.getX() - 10, tower.getY());
        Point2D.Double p2 = new Point2D.Double(tower.getX() + 40, tower.getY());
        float[] dist = {0.00f, 0.4f, 0.79f, 1f};
        Color[] colors = {
                new Color(105, 105, 105),
                new Color(0, 0, 0),
                new Color(162, 162, 162),
                new Color(0, 0, 0)};
        LinearGradientPaint paint = new LinearGradientPaint(p1, p2, dist, colors);
        g2d.setStroke(new BasicStroke(3));
        g2d.setPaint(paint);
        // The ring is 1 pixel larger than the hub on every side and is stroked 3 wide, so it
        // frames the hub that is filled later.
        g2d.draw(new Arc2D.Double(meterMiddleX - circleR - 1, meterMiddleY - circleR - 1,
                2 * circleR + 2, 2 * circleR + 2, 0, 360, Arc2D.CHORD));
        // The needle is skipped entirely for values outside the start to end range; the hub is
        // still drawn.
        if (this.getValue() >= this.meterStyle.getStartValueResult() &&
            this.getValue() <= this.meterStyle.getEndValueFormula()) {
            // The needle angle uses maxArrowAngle rather than meterAngle, so it shares its scale
            // with the ticks and bands, which may be narrower than the dial face.
            double angle = this.valueToAngle(this.getValue(), this.getMeterStyle().getMaxArrowAngle());
            // 指针尾部朝向的反方向角度
            double tailAngle = angle + 180;
            // The needle tip stops short of the rim by radius / 10, but by at least 6 pixels.
            double size = Math.max(radius / 10.0, 6);
            double ox = this.meterMiddleX + (radius - size) * Math.cos((angle) * Math.PI / 180);
            double oy = this.meterMiddleY - (radius - size) * Math.sin((angle) * Math.PI / 180);

            // The tail is designed at a 300-pixel radius and scaled by radius / 300; at radius 150
            // the tail's farthest point is 15.5 pixels from the centre.
            double dwRatio = this.radius / 300;
            double ceX = meterMiddleX + 25.5 * dwRatio * Math.cos((tailAngle +11) * Math.PI / 180);
            double ceY = meterMiddleY - 25.5 * dwRatio * Math.sin((tailAngle +11) * Math.PI / 180);
            float bz1X = (float) (meterMiddleX + 22.1 * dwRatio * Math.cos((tailAngle +18) * Math.PI / 180));
            float bz1Y = (float) (meterMiddleY - 22.1* dwRatio * Math.sin((tailAngle +18) * Math.PI / 180));
            float bz2X = (float) (meterMiddleX + 29.43 * dwRatio * Math.cos((tailAngle +9.78) * Math.PI / 180));
            float bz2Y = (float) (meterMiddleY - 29.43* dwRatio * Math.sin((tailAngle +9.78) * Math.PI / 180));
            double baX =  meterMiddleX +  31 * dwRatio * Math.cos((tailAngle) * Math.PI / 180);
            double baY = meterMiddleY -  31* dwRatio * Math.sin((tailAngle) * Math.PI / 180);
            double cbX = meterMiddleX +  25.5 * dwRatio * Math.cos((tailAngle -11) * Math.PI / 180);
            double cbY = meterMiddleY - 25.5* dwRatio * Math.sin((tailAngle -11) * Math.PI / 180);
            float cz1X =  (float)(meterMiddleX +  31.1* dwRatio * Math.cos((tailAngle +5.5) * Math.PI / 180));
            float cz1Y = (float)(meterMiddleY -  31.1* dwRatio * Math.sin((tailAngle +5.5) * Math.PI / 180));
            float cz2X =  (float)(meterMiddleX +  31.1* dwRatio * Math.cos((tailAngle -5.5) * Math.PI / 180));
            float cz2Y = (float)(meterMiddleY -  31.1* dwRatio * Math.sin((tailAngle -5.5) * Math.PI / 180));

            // The needle runs from the tip to a point 11 degrees off the tail direction, curves
            // round through the far tail point and returns along another curve to the point 11
            // degrees on the other side, then closes back to the tip.
            GeneralPath needle = new GeneralPath();
            needle.moveTo((int)ox, (int)oy);
            needle.lineTo((float)ceX,(float)ceY);
            needle.curveTo(bz1X,bz1Y,bz2X,bz2Y,(float)baX,(float)baY);
            needle.curveTo(cz1X,cz1Y,cz2X,cz2Y,(float)cbX,(float)cbY);
            needle.closePath();
            // A black shadow is painted beneath the needle before its red fill.
            Shadow sha = new Shadow();
            sha.setShadowAlpha(1f);sha.setShadowColor(Color.black);sha.setShadowSize(6);
            sha.paint(g2d, needle);
            g2d.setColor(Color.RED);
            g2d.fill(needle);
        }
        // The hub is filled last with a diagonal grey-black-grey gradient, so it covers the
        // needle's base.
        Point2D.Double p3 = new Point2D.Double(tower.getX(), tower.getY());
        Point2D.Double p4 = new Point2D.Double(tower.getX() + tower.getWidth(), tower.getY() + tower.getHeight());
        float[] dist2 = {0.0f, 0.5f, 1f};
        Color[] colors2 = {
                new Color(94, 94, 94),
                new Color(0, 0, 0),
                new Color(94, 94, 94)};
        g2d.setPaint(new LinearGradientPaint(p3, p4, dist2, colors2));
        g2d.fill(tower);
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    /**
     * Before the first draw meterShape is null, so the plain bounds stand in as the hit shape.
     */
    public Shape getShape() {
        if (this.meterShape == null) {
            return this.bounds;
        }

        // meterShape is in local coordinates, so the bounds origin is added back to give the arc
        // in the caller's coordinates.
        return new Arc2D.Double(this.meterShape.getX() + this.bounds.getX(),
                 this.meterShape.getY() + this.bounds.getY(),
             this.meterShape.getWidth(),
                 this.meterShape.getHeight(),
                 this.meterShape.getAngleStart(),
             this.meterShape.getAngleExtent(),
                 this.meterShape.getArcType());

    }

    /**
     * Converts a data value to an angle.
     *
     * @param dataValue  the data value.
     * @param meterAngle the angle spanned by the meter.
     *
     * @return The angle (in degrees).
     */
    private double valueToAngle(double dataValue, int meterAngle) {

        // The start value maps to meterAngle / 2 + 90 and each unit of value moves clockwise by
        // meterAngle / span degrees. With a 180-degree sweep from 0 to 100, 0 gives 180, 50 gives
        // 90 and 100 gives 0. meterAngle / 2 is integer division, so an odd sweep loses half a
        // degree.
        double result = 0.0;

        double startValue = getMeterStyle().getStartValueResult();

        double skipValue = dataValue - startValue;

        result = meterAngle / 2 + 90 - skipValue / (getMeterStyle().getEndValueFormula() - getMeterStyle().getStartValueResult()) * meterAngle;

        return result;

    }

    private void drawArcForInterval(Graphics2D g2, MeterInterval mi, int i) {
        Paint oldPaint = g2.getPaint();
        Stroke oldStroke = g2.getStroke();
        g2.setPaint(mi.getBackgroundColor());

        // Held as a double so that the default split below divides without truncating.
        double intervalCount = this.meterStyle.getIntervalCount();

        double valueSpan = this.meterStyle.getEndValueFormula() - this.meterStyle.getStartValueResult();
        // By default interval i covers an equal share of the range: from 0 to 100 with 4
        // intervals, interval 1 covers 25 to 50. A begin or end value that converts to a number
        // replaces the default.
        double minAngleValue = this.meterStyle.getStartValueResult() + valueSpan * i / intervalCount;
        Number minValue = ChartUtils.formula2Number(mi.getBeginValue());
        if (minValue != null) {
            minAngleValue = minValue.doubleValue();
        }
        // Both ends are clamped to the style's range, and an interval left inverted after clamping
        // is not drawn.
        if (minAngleValue < this.meterStyle.getStartValueResult()) {
            minAngleValue = this.meterStyle.getStartValueResult();
        }

        double maxAngleValue = this.meterStyle.getStartValueResult() + valueSpan * (i + 1) / intervalCount;
        minValue = ChartUtils.formula2Number(mi.getEndValue());
        if (minValue != null) {
            maxAngleValue = minValue.doubleValue();
        }
        if (maxAngleValue > this.meterStyle.getEndValueFormula()) {
            maxAngleValue = this.meterStyle.getEndValueFormula();
        }

        if (minAngleValue > maxAngleValue) {
            return;
        }

        double minAngle = this.valueToAngle(minAngleValue, this.getMeterStyle().getMaxArrowAngle());
        double maxAngle = this.valueToAngle(maxAngleValue, this.getMeterStyle().getMaxArrowAngle());
        g2.setStroke(new BasicStroke(2.0f));

        // float1 is the gap between the rim and the band, float2 the band thickness; both are
        // capped at 15 pixels.
        double float1 = Math.min(this.radius / 15.0, 15);  //刻度位置计算
        double float2 = Math.min(this.radius / 20.0, 15);  //刻度大小
        double getY1 = radius - float1 - float2;
        // Every interval gives the same float2, since it depends only on the radius, so this ends
        // up as the band thickness whenever any interval is drawn.
        maxOuterSize = Math.max(maxOuterSize,float2);

        // The thick band is built from concentric 2-pixel open arcs, one per pixel of radius. At
        // radius 300, float1 and float2 are both 15, so arcs are drawn at radii 270 to 284.
        for (float j = (float) getY1; j < radius - float1; j++) {
            Rectangle2D.Double tempArcContenteBackground = new Rectangle2D.Double(
                    this.meterMiddleX - j,
                    this.meterMiddleY - j,
                    2 * (j),
                    2 * (j));
            g2.draw(new Arc2D.Double(tempArcContenteBackground, minAngle, maxAngle - minAngle, Arc2D.OPEN));
        }
        // A white line along the band's inner edge; its width steps with the radius: 3 above 100,
        // 2 from 51 to 100, otherwise 1.
        Arc2D.Double ArcContenteBackground = new Arc2D.Double(
                this.meterMiddleX - getY1,
                this.meterMiddleY - getY1, 2 * (getY1),
                2 * (getY1), minAngle, maxAngle - minAngle,
                Arc2D.OPEN);
        float strokeWidth=1;
        if (this.radius > 100) {
            strokeWidth =3;
        } else if (this.radius > 50 && this.radius <= 100) {
            strokeWidth = 2;
        } else if (this.radius > 10 && this.radius <= 50) {
            strokeWidth = 1;
        }


        g2.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.setColor(Color.WHITE);
        g2.draw(ArcContenteBackground);

        g2.setStroke(oldStroke);
        g2.setPaint(oldPaint);
    }

    private void drawTicks(Graphics2D g2, int resolution) {
        // Major tick spacing defaults to 50 when the style's tick size does not convert to a
        // number; a size of zero or less draws no ticks at all.
        double tickSize = 50;
        Number sizeResult = ChartUtils.formula2Number(this.meterStyle.getTickSize());
        if (sizeResult != null) {
            tickSize = sizeResult.doubleValue();
        }
        if (tickSize > 0) {

            double startVal = this.meterStyle.getStartValueResult();

            double endVal = this.meterStyle.getEndValueFormula();

            if (startVal > endVal) {
                return;
            }

            Paint savePaint = g2.getPaint();

            g2.setPaint(tickColor);

            FRFont font = getTickLabelFont(resolution);
            // Begins one step below the start value so the first addition in the loop yields
            // exactly the start value.
            BigDecimal currentBDValue = new BigDecimal(Double.toString(startVal)).subtract(new BigDecimal(Double.toString(tickSize)));
            // The double loop fixes how many ticks there are and where they go, while the label
            // text comes from the BigDecimal sum. With 0 to 100 and step 50, ticks fall at 0, 50
            // and 100.
            for (double currentValue = startVal; currentValue <= endVal; currentValue += tickSize) {
                // 标签值用BigDecimal累加，避免浮点误差
                currentBDValue = currentBDValue.add(new BigDecimal(Double.toString(tickSize)));
                // Only ticks whose value equals the start or end exactly get the heavy outlined
                // stroke and reach across the band; the other steps take the same thin stroke as
                // the minor ticks.
                if (currentValue == startVal || currentValue == endVal) {
                    this.drawTickLine(g2, currentValue, tickColor, true, true);
                } else {
                    this.drawTickLine(g2, currentValue, tickColor, false, true);
                }

                // On a full 360-degree sweep the end tick lands on the start tick, so its label is
                // skipped to avoid writing two labels in one spot.
                if (!(meterStyle.getMaxArrowAngle() == 360 && currentValue == endVal)) {
                    this.drawTickLabel(g2, currentBDValue.doubleValue(), font);
                }

            }

            // Minor ticks are spaced at a fifth of the major step; positions an exact multiple of
            // the step from the start are skipped, because the loop above already drew them.
            for (double currentValue = startVal; currentValue <= endVal; currentValue += tickSize / 5.0) {
                if ((currentValue - startVal) % tickSize != 0) {
                    this.drawTickLine(g2, currentValue, tickColor, false, false);
                }
            }

            g2.setPaint(savePaint);
        }
    }

    private void drawTickLine(Graphics2D g2, double value, Color color, boolean isMajor, boolean flag) {
        Paint  oldPaint   = g2.getPaint();
        Stroke oldPStroke = g2.getStroke();
        g2.setPaint(color);
        double angle = this.valueToAngle(value, this.getMeterStyle().getMaxArrowAngle());
        //刻度的起始点
        double tickStartSize = radius / 10.0;
        //刻度线的长度
        double maxOffSet = Math.min(0.05 * radius, 10);
        // Only ticks marked both major and flagged are stretched outward by maxOuterSize, so their
        // outer end reaches across the band; at radius 300 that adds 15 pixels.
        double getMaxOuterSize =0 ;
        if(flag&& isMajor){
            getMaxOuterSize = maxOuterSize;
        }
        //绘制大刻度
        double endx = this.meterMiddleX + (radius - tickStartSize - maxOuterSize  + getMaxOuterSize)* Math.cos(Math.PI*(angle / 180.0));
        double endy = this.meterMiddleY - (radius - tickStartSize - maxOuterSize +  + getMaxOuterSize)* Math.sin(Math.PI*(angle / 180.0));
        double startx = this.meterMiddleX + (radius - tickStartSize - maxOuterSize - maxOffSet)* Math.cos(Math.PI*(angle / 180.0));
        double starty = this.meterMiddleY - (radius - tickStartSize  - maxOuterSize - maxOffSet)* Math.sin(Math.PI*(angle / 180.0));

        g2.setColor(new Color(32,32,32));

        // Major ticks are stroked twice, first dark and then white one pixel narrower, giving a
        // white line with a dark edge; the width is 2 up to radius 100, 3 below 150 and 4 from
        // 150.
        if (isMajor) {
            //paint 宽度设置
            float strokeWidth=1;
            if (this.radius > 100&&radius<150) {
                strokeWidth =3;
            } else if (radius >= 150) {
                strokeWidth = 4;
            }else{
                strokeWidth = 2;
            }
            //fill color
            Color fillColor=Color.WHITE;
            // set stroke height
            g2.setStroke(new BasicStroke(strokeWidth));
            //draw stroke
            Line2D.Double gang = new Line2D.Double(startx, starty, endx, endy);
            g2.draw(gang);
            //fill color
            g2.setStroke(new BasicStroke(strokeWidth-1));
            g2.setColor(fillColor);
            g2.draw(gang);

        } else {

            // Other ticks are a single white line, 1 wide above radius 100 and 0.4 wide otherwise.
            g2.setStroke(new BasicStroke(this.radius>100?1:0.4f));
            Color fillColor=Color.WHITE;

            g2.setColor(fillColor);
            g2.draw(new Line2D.Double(startx, starty, endx, endy));

        }
        g2.setStroke(oldPStroke);
        g2.setPaint(oldPaint);
    }

    private void drawTickLabel(Graphics2D g2, double value, FRFont font) {
        Font  oldF     = g2.getFont();
        Color oldColor = g2.getColor();

        // When tick labels are hidden, only the saved font and colour are restored.
        if (meterStyle.isTickLabelsVisible()) {
            double angle = this.valueToAngle(value, this.getMeterStyle().getMaxArrowAngle());
            String label = null;

            if (this.meterStyle.getUnitFormat() != null) {
                // The value is first passed through Utils.doubleToString and parsed back before
                // the unit format is applied to it.
                label = this.meterStyle.getUnitFormat().format(Double.valueOf(Utils.doubleToString(value))).toString();
            } else {
                label = Utils.doubleToString(value);
            }

            g2.setPaint(tickColor);

            // Label size is radius / 15, capped at 20; at 11 or below the custom font gives way to
            // a fixed 10-point font drawn without antialiasing.
            float fontSize = Math.min(((float) this.radius) / 15, 20);
            if (fontSize > 11) {

                g2.setFont(ChartUtils.getCustomFont("MeterTickFont", fontSize));
            } else {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                g2.setFont(FRFont.getInstance("SimSun", 0, 10f));
            }

            Rectangle2D bounds = this.getTextBounds(label, g2, g2.getFontMetrics());

            // Labels are placed at 0.8 times the radius minus this inset. The inset is min(radius
            // / 7, 20), raised to half the label width so wide labels move inward; at radius 210
            // with a narrow label the centre sits 148 pixels from the middle.
            double size = Math.min(radius / 7, 20);

            if (size < bounds.getWidth() / 2.0) {
                size = bounds.getWidth() / 2.0;
            }

            double ox = this.meterMiddleX + (0.8 * this.radius - size) * Math.cos(Math.PI*(angle / 180.0));
            double oy = this.meterMiddleY - (0.8 * this.radius - size) * Math.sin(Math.PI*(angle / 180.0));

            double stringX = ox - bounds.getWidth() / 2.0;

            // Straight up or straight down, the label is moved down by a quarter of its height.
            if (angle == 90 || angle == 270) {
                stringX = ox - bounds.getWidth() / 2.0;

                oy += bounds.getHeight() / 4;
            }

            g2.setColor(Color.WHITE);
            g2.drawString(label, (float) stringX, (float) oy);
            // Antialiasing is turned back on only when the font size is 7 or less.
            if(fontSize<=7){
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }

        g2.setFont(oldF);
        g2.setColor(oldColor);
    }

    private void drawDisplay(Graphics2D g2) {

        Font saveFont = g2.getFont();

        // The readout uses the unit format on the value after a doubleToString round trip,
        // otherwise plain string concatenation.
        String valueInfo = "No value";

        Format unitFormat = meterStyle.getUnitFormat();
        if (unitFormat != null) {
            valueInfo = "" + unitFormat.format(Double.valueOf(Utils.doubleToString(this.getValue())));
        } else {
            valueInfo = "" + this.getValue();
        }

        // Readout font is radius / 7, between 9 and 30 points.
        float  fontSize  = (float)Math.min(this.radius/7, 30);
        if(fontSize < 9){
            fontSize  = Math.max(fontSize, 9);
        }

        Font valueF = ChartUtils.getCustomFont("MeterValueFont", fontSize);
        g2.setFont(valueF);
        Dimension2D size = GraphHelper.stringDimension(valueInfo, valueF, 0, BaseCoreConstants.DEFAULT_FRC);
        g2.setStroke(new BasicStroke(1.0f));
        // The box is the text width plus 5, capped at half the radius, and its right edge sits on
        // the vertical centre line, since x is the centre minus that width.
        double width2=Math.min(size.getWidth()+5,radius/2);
        double height= fontSize ;
        double x=meterMiddleX - width2 ;
        double y= meterMiddleY;
        // A PIE dial puts the box above the centre, ending 0.2 times the radius above it; other
        // shapes put its top 0.2 times the radius below the centre. At radius 140 with a non-PIE
        // dial, the box is 20 high and starts 28 pixels below the centre.
        if(getMeterStyle().getDialShape().equals("PIE")){
            y= meterMiddleY - this.radius *0.20 - height;
        }
        else{
            y=meterMiddleY  + this.radius *0.20;
        }
        // The box is filled dark green with a grey border and a darker inner border one pixel in.
        Rectangle2D.Double rect = new Rectangle2D.Double(x,y,width2,height);
        g2.setColor(new Color(24, 55, 19));
        g2.fill(rect);
        g2.setColor(new Color(64, 64, 64));
        g2.draw(rect);
        g2.setColor(new Color(32,32,32));
        Rectangle2D.Double rect2 = new Rectangle2D.Double(x+1,y+1,width2-2,height-2);
        g2.draw(rect2);

        g2.setColor(new Color(13, 207, 40));
        // The value is right-aligned in the box, with the baseline at 90 percent of the box
        // height.
        g2.drawString(valueInfo, (int)(x+width2-size.getWidth()), (int)(y+height*0.9));

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        // The units string is written just right of the box in a fixed font of 9 to 14 points,
        // without antialiasing, which is switched back on afterwards.
        g2.setFont(FRFont.getInstance("SimSun",0,(int)Math.max(Math.min(fontSize,14),9)));
        g2.setColor(Color.white);
        g2.drawString(meterStyle.getUnits(), (int)(x+width2)+2, (int)(y+height*0.9));

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setFont(saveFont);
    }

    private FRFont getTickLabelFont(int resolution) {

        double tickSize = meterStyle.getTickSizeFormula();

        // Returns null when labels are hidden or the tick size formula is zero; otherwise it finds
        // the smallest font over all labels, each sized to fit a square of 0.2 times the radius.
        if (!meterStyle.isTickLabelsVisible() || tickSize == 0) {
            return null;
        } else {
            FRFont tFont = null;

            double startVal =
                    meterStyle.getStartValueResult();

            double endVal =
                    meterStyle.getEndValueFormula();

            DoubleDimension2D arcBlobDim =
                    new DoubleDimension2D(radius * 0.2, radius * 0.2);

            // Label values are built the same way as in drawTicks, so the sizes are measured on
            // the same strings that are written later.
            BigDecimal currentBDValue = new BigDecimal(Double.toString(startVal)).subtract(new BigDecimal(Double.toString(tickSize)));
            for (double currentValue = startVal; currentValue <= endVal; currentValue += tickSize) {
                currentBDValue = currentBDValue.add(new BigDecimal(Double.toString(tickSize)));
                String tickLabel = null;
                if (this.meterStyle.getUnitFormat() != null) {
                    tickLabel = this.meterStyle.getUnitFormat().format(Double.valueOf(Utils.doubleToString(currentBDValue.doubleValue()))).toString();
                } else {
                    tickLabel = Utils.doubleToString(currentBDValue.doubleValue());
                }

                FRFont tickFont = getFont(arcBlobDim, tickLabel, resolution);

                if (currentValue == startVal) {
                    tFont = tickFont;
                } else {
                    // tFont is set on the first pass, where the value equals the start, so the
                    // comparison never sees null.
                    if (tickFont.getSize() < tFont.getSize()) {
                        tFont = tickFont;
                    }
                }
            }

            return tFont;
        }

    }

    private FRFont getFont(Dimension2D enabledDim, String text,
                           int resolution) {

        // Starts from the default font at 6 points and measures at 72 dpi.
        FRFont textFont = FRContext.getDefaultValues().getFRFont().applySize(6f);

        Dimension2D textDim = TextGlyph.calculateTextDimension(text,
                new TextAttr(textFont),
                72);

        // Grows the font one point at a time while the text still fits inside enabledDim in both
        // width and height; the loop ends at the first size that no longer fits, and that font is
        // the result.
        while (textDim.getHeight() < enabledDim.getHeight()
                && textDim.getWidth() < enabledDim.getWidth()) {

            textFont = textFont.applySize(textFont.getSize() + 1);

            textDim = TextGlyph.calculateTextDimension(text,
                    new TextAttr(textFont),
                    72);
            // Once the size passes 11, that font is returned at once, without the resolution
            // conversion below.
            if (textFont.getSize() > 11) {
                return textFont;
            }
        }

        // The point size found at 72 dpi is converted to the requested resolution.
        return textFont.applySize(FRFont.convResolution(textFont.getSize2D(), resolution));

    }

    /**
     * Returns the bounds of a specified line of text.
     *
     * @param text        The text.
     * @param g2          The graphics device.
     * @param metrics     The font metrics.
     *
     * @return The bounds.
     */
    private Rectangle2D getTextBounds(String text, Graphics2D g2,
                                      FontMetrics metrics) {

        // The width comes from the string bounds, but the height is replaced by the font's line
        // height for this text, which also counts the leading.
        Rectangle2D result = metrics.getStringBounds(text, g2);

        LineMetrics b
                = metrics.getFont().getLineMetrics(text,
                g2.getFontRenderContext());

        result.setRect(result.getX(), result.getY(),
                result.getWidth(), b.getHeight());

        return result;

    }

    public void setMeterStyle(MeterStyle s) {
        this.meterStyle = s;
    }

    public MeterStyle getMeterStyle() {
        return this.meterStyle;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return this.value;
    }

    public void setTitle(TextGlyph textGlyph) {
        this.titleGlyph = textGlyph;
    }

    public TextGlyph getTitle() {
        return this.titleGlyph;
    }

    @Override
    public boolean equals(Object obj) {
        // Two meters are equal when bounds, value, style and title all match; the transient layout
        // fields are not compared.
        if (!(obj instanceof Meter)) {
            return false;
        }

        Meter box = (Meter) obj;

        if (!ComparatorUtils.equals(box.getBounds(), this.getBounds())) {
            return false;
        }
        // Plain == comparison of the double values.
        if (box.getValue() != this.getValue()) {
            return false;
        }
        if (!ComparatorUtils.equals(box.getMeterStyle(), this.getMeterStyle())) {
            return false;
        }
        if (!ComparatorUtils.equals(box.getTitle(), this.getTitle())) {
            return false;
        }
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The style, bounds and title are replaced with their own clones so later edits to the
        // copy do not reach this meter; meterShape is rebuilt by the next draw.
        Meter meter = (Meter) super.clone();
        if (this.meterStyle != null) {
            meter.setMeterStyle((MeterStyle) this.meterStyle.clone());
        }

        if (this.bounds != null) {
            meter.setBounds((Rectangle2D) this.bounds.clone());
        }

        if (this.titleGlyph != null) {
            meter.setTitle((TextGlyph) this.titleGlyph.clone());
        }

        return meter;
    }
}
