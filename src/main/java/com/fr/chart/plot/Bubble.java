/*
 * Draws one chart bubble as a translucent circle in its ColorInfo color, with white highlights on
 * top. The constructor stores the center and radius and derives a square bounds around the circle.
 * draw fills that bounds with a radial gradient, overlays a white upper highlight and a small
 * tilted ellipse, then restores the graphics state it changed. getShape returns the same bounds as
 * the outline.
 */
package com.fr.chart.plot;

import com.fr.chart.ColorInfo;
import com.fr.chart.core.glyph.SoloGlyph;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.apache.batik.ext.awt.RadialGradientPaint;

public class Bubble extends SoloGlyph {
    private double centerX = 0;    //圆心坐标
    private double centerY = 0;
    private double radius = 0;  //半径
    private ColorInfo colorInfo = new ColorInfo();    //颜色
    /**
     * Kept apart from centerX, centerY and radius, because the setters do not update it. draw
     * fills and places highlights from these bounds but centers the gradients on the center
     * fields, so moving or resizing a bubble needs setBounds as well.
     */
    private Rectangle2D bounds;

    public Bubble() {
        this(0, 0, 0);
    }

    public Bubble(double centerX, double centerY, double radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        // Square enclosing the circle: center (50, 40) with radius 10 gives x 40, y 30, width and
        // height 20.
        setBounds(new Rectangle2D.Double(centerX - radius, centerY - radius, 2 * radius, 2 * radius));
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public double getCenterX() {
        return centerX;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public double getCenterY() {
        return centerY;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public void setColorInfo(ColorInfo colorInfo) {
        this.colorInfo = colorInfo;
    }

    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    public void setBounds(Rectangle2D rec) {
        bounds = rec;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void draw(Graphics g, int areaIndex) {
        // Returns before the composite or paint is touched, so there is nothing to restore.
        if (radius <= 1) { //半径大于1才画
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Composite temp = g2d.getComposite();
        Paint tempp = g2d.getPaint();
        //圆的不透明度
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                colorInfo.getSeriesAttrAlpha().getAlpha()));
        // Every gradient stop reuses this color with rising alpha, from 0 at the center to 0.7 at
        // the rim, so the bubble darkens toward its edge. The composite alpha set above multiplies
        // all of these.
        Color color = colorInfo.getSeriesAttrColor().getSeriesColor();
        //画圆和高光
        RadialGradientPaint rp = new RadialGradientPaint(new Point2D.Double(centerX, centerY),
                (float) radius,
                new float[]{0f, 0.5f, 0.7f, 0.9f, 0.95f, 1f},
                new Color[]{new Color(color.getRed() / 255f,
                                    color.getGreen() / 255f, color.getBlue() / 255f, 0f),
                            new Color(color.getRed() / 255f,
                                    color.getGreen() / 255f, color.getBlue() / 255f, 0f),

                            new Color(color.getRed() / 255f,
                                    color.getGreen() / 255f, color.getBlue() / 255f, 0.1f),
                            new Color(color.getRed() / 255f,
                                    color.getGreen() / 255f, color.getBlue() / 255f, 0.3f),
                            new Color(color.getRed() / 255f,
                                    color.getGreen() / 255f, color.getBlue() / 255f, 0.5f),
                            new Color(color.getRed() / 255f,
                                    color.getGreen() / 255f, color.getBlue() / 255f, 0.7f)});
        g2d.setPaint(rp);
        Arc2D arc2d = new Arc2D.Double(getBounds(), 0, 360, Arc2D.OPEN);

        g2d.fill(arc2d);

        //画高光
        int x = (int) getBounds().getX();
        int y = (int) getBounds().getY();
        int width = (int) getBounds().getWidth();
        // Clamped to 1 so the highlight gradient radius, 1.5 * width / 2, stays positive for very
        // thin bounds.
        if (width <= 0) width = 1;
        // Offsets are measured from the truncated top-left corner, which becomes the origin after
        // the translate below. Bounds (40, 30, 20, 20) give bcx 10, bcy 10 and arcRadius 10.
        double bcx = arc2d.getCenterX() - x;
        double bcy = arc2d.getCenterY() - y;
        double arcRadius = arc2d.getWidth() / 2;

        g2d.translate(x, y);

        GeneralPath hp = new GeneralPath();

        float sx = 0f;
        // The curve runs between the side edges just above the center line and bows down through a
        // control point one radius below center. With the example above it goes from (0, 9)
        // through (10, 20) to (20, 9). Together with the upper half-circle filled after it, this
        // covers the top half plus a lens below center.
        float sy = (float) (bcy - 1);
        float cx = (float) (bcx);
        float cy = (float) (bcy + arcRadius);
        float ex = (float) (bcx + arcRadius);
        float ey = (float) (bcy - 1);
        hp.moveTo(sx, sy);
        hp.quadTo(cx, cy, ex, ey);

        g2d.setPaint(new RadialGradientPaint(new Point2D.Double(0, 0),
                (float) (1.5 * width / 2),
                new float[]{0.0f, 1.0f},
                new Color[]{new Color(1f, 1f, 1f, 0.4f),
                            new Color(1f, 1f, 1f, 0.1f)}));
        g2d.fill(hp);
        g2d.fill(new Arc2D.Double(0, 0, 2 * arcRadius, 2 * arcRadius, 0, 180, Arc2D.OPEN));
        // 高光还原移动
        g2d.translate(-x, -y);

        //画椭圆高光
        g2d.setPaint(new Color(1f, 1f, 1f, 0.7f));
        // A -45 degree turn about the center swings the small ellipse, which sits just under the
        // top of the circle, toward the upper left. The turn is undone right after the fill.
        g2d.rotate(-Math.PI / 4, centerX, centerY);
        g2d.fill(new Arc2D.Double(centerX - radius * 0.15, centerY - radius * 0.9,
                radius * 0.3, radius * 0.2, 0, 360, Arc2D.OPEN));
        // 高光还原旋转
        g2d.rotate(Math.PI / 4, centerX, centerY);
        // The translate and rotate were already reversed, so restoring these two leaves the
        // graphics as they were on entry.
        g2d.setComposite(temp);
        g2d.setPaint(tempp);
    }

    public Shape getShape() {
        return getBounds();
    }


    private static final long serialVersionUID = -6475998623025879245L;
}
