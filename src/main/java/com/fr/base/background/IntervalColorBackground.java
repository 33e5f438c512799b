/*
 * Fills a rectangle with alternating bands of one color, horizontal when position is 2 or 4 and
 * vertical otherwise. Each band is intervalLength thick and the gaps between bands are left
 * unpainted. Only Rectangle2D shapes are painted, and an interval of 0 paints nothing. draw does
 * nothing, and the JSON methods return null.
 */
package com.fr.base.background;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Background with of intervalcolor.
 */
public class IntervalColorBackground extends AbstractBackground {
    private static final long serialVersionUID = -3686146578900215327L;

    /***
     * 背景颜色
     */
    private Color bgColor;

    /**
     * 斑马线方向, 2 或 4 为水平方向, 其余为竖直方向
     */
    private int position = 2;

    /**
     * 斑马线的间隔高度
     */
    private double intervalLength;

    /**
     * Starts with position 2 and an interval of 0, so paint draws nothing until setIntervalLength
     * is called.
     */
    public IntervalColorBackground() {
        super();
    }

    public IntervalColorBackground(Color bgColor, int position) {
        super();
        this.bgColor = bgColor;
        this.position = position;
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
        Graphics2D g2d = (Graphics2D) g;
        final Paint old = g2d.getPaint();
        double height = getIntervalLength();
        // Returns before any division by the interval. The default Paint has not been changed at
        // this point.
        if (height == 0) {
            return;
        }

        // Shapes that are not Rectangle2D only have their Paint set back; no bands are drawn.
        if (shape instanceof Rectangle2D) {
            Rectangle2D r2d = (Rectangle2D) shape;
            double width = r2d.getWidth();
            double report_h = r2d.getHeight();
            double x = r2d.getX();
            double y = r2d.getY();
            double max_y = y + report_h;
            // 计算出在当前区域内 显示的行数 或者列数
            int h = (int) (report_h / height);
            int w = (int) (width / height);

            g2d.setPaint(bgColor);

            // 绘制长方形区域
            if (getPosition() == 2 || getPosition() == 4) {
                // Horizontal bands are counted up from the bottom edge and even indexes are
                // filled. With a height of 100 and an interval of 30, the bands at y+70..y+100 and
                // y+10..y+40 are filled.
                for (int i = 0; i < h; i++) {
                    if (i % 2 == 0) {
                        GraphHelper.fillRect(g2d, x, max_y - (i + 1) * height, width, height);
                    }
                }
                // The leftover strip at the top continues the pattern: it is filled only when its
                // index h is even. With a height of 130, h = 4, so the top 10 pixels are filled.
                if (h % 2 == 0) {
                    GraphHelper.fillRect(g2d, x, y, width, report_h - h * height);
                }
            } else {
                // Vertical bands are counted from the left edge, and the leftover strip on the
                // right follows the same even-index rule.
                for (int i = 0; i < w; i++) {
                    if (i % 2 == 0) {
                        GraphHelper.fillRect(g2d, x + i * height, y, height, report_h);
                    }
                }
                if (w % 2 == 0) {
                    GraphHelper.fillRect(g2d, x + w * height, y, width - w * height, report_h);
                }
            }
        }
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
    }

    /**
     * 
     * @Description: 设置背景颜色
     * @param color
     *            背景颜色
     */
    public void setColor(Color color) {
        this.bgColor = color;
    }

    /**
     * 
     * @Description: 获取背景颜色
     * @return Color
     */
    public Color getColor() {
        return this.bgColor;
    }

    /**
     * 
     * @Description: 设置斑马背景位置
     * @param position
     *            斑马背景位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 
     * @Description: 获取斑马背景位置
     * @return int
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * 
     * @Description: 设置间隔值
     * @param length
     *            间隔值
     */
    public void setIntervalLength(double length) {
        this.intervalLength = length;
    }

    /**
     * 
     * @Description: 获取间隔值
     * @return double
     */
    public double getIntervalLength() {
        return this.intervalLength;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Returns null rather than JSON data for this type.
        return null;
    }

    @Override
    public String getBackgroundType() {
        return null;
    }
}
