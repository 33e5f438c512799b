/*
 * Gives a shape a glossy look by filling it again with a white gradient whose alpha peaks partway
 * across. The gradient spans the shape's bounding box. It runs from the left edge to the right
 * edge by default, or from the top to the bottom when horizontal is set.
 */
package com.fr.chart.core;

import com.fr.base.core.ComparatorUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * 高亮效果: 在图形 (如柱子) 上盖一层半透明的白色渐变, 使其看起来有光泽.
 * 竖直的柱子从左到右渐变, 水平的柱子从上到下渐变.
 */
public class HighLightChart implements Serializable {

    private static final long serialVersionUID = -4513873014695330517L;

    /**
     * These stops pair one to one with COLORS. The alpha is 40 at the start edge, rises to 150 at
     * 35%, drops to 60 at the middle and is fully clear at the far edge.
     */
    private static final float[] FRACTIONS = {0.0f, 0.35f, 0.5f, 1.0f};

    private static final Color[] COLORS = {
            new Color(255, 255, 255, 40),
            new Color(255, 255, 255, 150),
            new Color(255, 255, 255, 60),
            new Color(255, 255, 255, 0)
    };

    private Shape shape;

    private boolean horizontal = false;

    public HighLightChart(Shape shape) {
        this.shape = shape;
    }

    /**
     * 设置图形是否水平 (横向柱形图).
     */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Paints the highlight over the shape. A null or empty shape paints nothing; the paint of the
     * Graphics is restored afterwards.
     */
    public void paint(Graphics2D g2d) {
        if (shape == null) {
            return;
        }
        Rectangle2D bounds = shape.getBounds2D();
        // An empty bounds box would give equal gradient start and end points, which
        // LinearGradientPaint rejects.
        if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            return;
        }
        Point2D start = new Point2D.Double(bounds.getX(), bounds.getY());
        Point2D end = horizontal
                ? new Point2D.Double(bounds.getX(), bounds.getMaxY())
                : new Point2D.Double(bounds.getMaxX(), bounds.getY());
        // The current paint is kept and restored, so later drawing on g2d is not affected by the
        // gradient.
        Paint paint = g2d.getPaint();
        g2d.setPaint(new LinearGradientPaint(start, end, FRACTIONS, COLORS, MultipleGradientPaint.CycleMethod.NO_CYCLE));
        g2d.fill(shape);
        g2d.setPaint(paint);
    }

    public boolean equals(Object obj) {
        return obj instanceof HighLightChart
                && ((HighLightChart) obj).horizontal == this.horizontal
                && ComparatorUtils.equals(((HighLightChart) obj).shape, this.shape);
    }
}
