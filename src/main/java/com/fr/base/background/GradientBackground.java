package com.fr.base.background;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * Class representing two colors gradient background.
 */
public class GradientBackground extends AbstractBackground {
    /**
     * setDirection accepts only these two values. The three-argument constructor stores its
     * direction unchecked.
     */
    public static int LEFT2RIGHT = 0;

    public static int TOP2BOTTOM = 1;

    /*
     * color1, color2 Gradient color, from color1 to color2 direction : Gradient direction
     */
    private int direction = LEFT2RIGHT;

    /**
     * When true, the gradient spans the shape's bounding box. When false, it runs between begin
     * and finish, taken as absolute coordinates on the direction's axis.
     */
    private boolean useCell = true;

    /**
     * Passed straight to GradientPaint. When true the two colors repeat past the end points. When
     * false, points before p1 take color1 and points past p2 take color2.
     */
    private boolean cyclic = false;

    /**
     * begin and finish are read only when useCell is false. They are absolute positions, not
     * offsets inside the shape. With a shape starting at x=100, begin=0 and finish=50, a
     * non-cyclic gradient ends before the shape, so the shape fills with color2 only.
     */
    private float begin = 0f;

    private float finish = 0f;

    private Color color1, color2;

    public GradientBackground() {
    }

    public GradientBackground(Color color1, Color color2, int direction) {
        super();

        this.color1 = color1;
        this.color2 = color2;
        this.direction = direction;
    }

    /**
     * Sets the first color of the two gradient colors.
     * 
     * @param c
     *            The first color of the gradient.
     */
    public void setColor1(Color c) {
        this.color1 = c;
    }

    /**
     * Returns the first color of the two background colors.
     * 
     * @return The first color of the gradient.
     */
    public Color getColor1() {
        return color1;
    }

    /**
     * Sets the second color of the two gradient colors.
     * 
     * @param c
     *            The second color of the gradient.
     */
    public void setColor2(Color c) {
        this.color2 = c;
    }

    /**
     * Returns the second color of the two background colors.
     * 
     * @return The second color of the gradient.
     */
    public Color getColor2() {
        return color2;
    }

    /**
     * Sets the layout direction of the two gradient colors.
     */
    public void setDirection(int direction) {
        // Any other value is ignored and the previous direction is kept.
        if (direction != LEFT2RIGHT && direction != TOP2BOTTOM)
            return;
        this.direction = direction;
    }

    /**
     * Returns the layout direction of the two background colors.
     * 
     * @return The layout of the gradient.
     */
    public int getDirection() {
        return this.direction;
    }

    /**
     * Whether use cell size to calculate the begin and finish place.
     * 
     * @return whether use the cell size.
     * 
     */
    public boolean isUseCell() {
        return this.useCell;
    }

    /**
     * Set whether use cell size to calculate the begin and finish place.
     * 
     */
    public void setUseCell(boolean useCell) {
        this.useCell = useCell;
    }

    /**
     * Return whether cyclic.
     */
    public boolean isCyclic() {
        return this.cyclic;
    }

    /**
     * Set whether cyclic.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * Set the first color begin point.
     * 
     * @param begin
     *            The first color begin point.
     */
    public void setBeginPlace(float begin) {
        this.begin = begin;
    }

    /**
     * Return the first color begin point.
     * 
     * @return The first color begin point.
     */
    public float getBeginPlace() {
        return this.begin;
    }

    /**
     * Set the finish point between the two color.
     * 
     * @param finish
     *            The finish point between the two color.
     */
    public void setFinishPlace(float finish) {
        this.finish = finish;
    }

    /**
     * Return the finish point between the two color.
     * 
     * @return The finish point between the two color.
     */
    public float getFinishPlace() {
        return this.finish;
    }

    /**
     * 按照当前背景内容填充到指定的g图形上下文中的shape内
     * 
     * @param g
     *            指定的图形上下文
     * @param shape
     *            指定的形状
     */
    public void paint(Graphics g, Shape shape) {
        // Nothing is painted for a null shape or when either color is missing.
        if (shape == null) {
            return;
        }
        // 如果color1或color2其中有 一个没有值, 则不绘制
        if (color1 == null || color2 == null) {
            return;
        }

        // 生成渐变色
        final Paint gradPaint = createPaint(shape);

        Graphics2D g2d = (Graphics2D) g;
        final Paint old = g2d.getPaint();
        g2d.setPaint(gradPaint);
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    /**
     * draw the shape.
     * 
     * @param g
     *            Graphics
     * @param shape
     *            the part which will be painted.
     */
    public void draw(Graphics g, Shape shape) {
        if (shape == null) {
            return;
        }
        // 如果color1或color2其中有 一个没有值, 则不绘制
        if (color1 == null || color2 == null) {
            return;
        }

        // 生成渐变色
        final Paint gradPaint = createPaint(shape);

        Graphics2D g2d = (Graphics2D) g;
        final Paint old = g2d.getPaint();
        g2d.setPaint(gradPaint);
        g2d.draw(shape);
        g2d.setPaint(old);
    }

    /*
     * Create the GradientPaint of the shape.
     */
    private Paint createPaint(Shape shape) {
        Object gradPaint = null;
        Point2D.Float p1 = null;
        Point2D.Float p2 = null;

        // With bounds x=10, y=20, width=100, height=30, p1 is (10,20). p2 is (110,20) left to
        // right, or (10,50) top to bottom.
        if (isUseCell()) {
            p1 = new Point2D.Float(shape.getBounds().x, shape.getBounds().y);
            if (direction == LEFT2RIGHT) {
                p2 = new Point2D.Float((float) shape.getBounds().x + shape.getBounds().width, shape.getBounds().y);
            } else if (direction == TOP2BOTTOM) {
                p2 = new Point2D.Float(shape.getBounds().x, (float) shape.getBounds().y + shape.getBounds().height);
            }
        } else {
            if (direction == LEFT2RIGHT) {
                // Only the x values matter for a horizontal gradient, so the y used here has no
                // visible effect.
                p1 = new Point2D.Float(begin, shape.getBounds().y);
                p2 = new Point2D.Float(finish, shape.getBounds().y);
            } else if (direction == TOP2BOTTOM) {
                p1 = new Point2D.Float(shape.getBounds().x, begin);
                p2 = new Point2D.Float(shape.getBounds().x, finish);
            }
        }

        gradPaint = new GradientPaint(p1, color1, p2, color2, cyclic);
        return (Paint) gradPaint;
    }

    public void toImage() {
    }

    public boolean equals(Object object) {
        if (!(object instanceof GradientBackground))
            return false;

        GradientBackground bak = (GradientBackground) object;

        // Every setting takes part, and the colors are compared through comparaColor. The places
        // are compared as floats with ==.
        if (this.getBeginPlace() == bak.getBeginPlace() && this.getFinishPlace() == bak.getFinishPlace()
                && this.isCyclic() == bak.isCyclic() && this.isUseCell() == bak.isUseCell()
                && this.direction == bak.getDirection() && comparaColor(this.getColor1(), bak.getColor1())
                && comparaColor(this.getColor2(), bak.getColor2()))
            return true;

        return false;
    }

    /**
     * Colors match when their packed ARGB values are equal, so alpha counts. Two nulls match, and
     * exactly one null does not.
     */
    public boolean comparaColor(Color c1, Color c2) {
        if (c1 != null && c2 != null) {
            if (c1.getRGB() == c2.getRGB())
                return true;

            return false;
        }

        if (c1 == null && c2 == null)
            return true;

        return false;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject backgroundData = super.toJSONObject();

        // The direction is written as its int code.
        backgroundData.put("direction", this.direction);
        backgroundData.put("beginColor", Utils.javaColorToCSSColor(this.color1));
        backgroundData.put("endColor", Utils.javaColorToCSSColor(this.color2));
        backgroundData.put("begin", this.begin);
        backgroundData.put("finish", this.finish);
        backgroundData.put("cyclic", this.cyclic);
        backgroundData.put("useCell", this.useCell);

        return backgroundData;
    }

    @Override
    public String getBackgroundType() {
        return "GradientBackground";
    }
}
