/*
 * Paints an inner glow over a shape and holds its colour, size and alpha. paint draws part of an
 * image from ChartUtils.createDropShadow into the shape's bounding box, then restores the graphics
 * state.
 */
package com.fr.chart.core;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * baseChart 内发光
 */
public class InnerLight implements Cloneable, Serializable {
    private static final long serialVersionUID = 7305968109967741353L;
    // 内发光属性
    private Color innerColor;          // 内发光颜色
    private int innerSize;             // 内发光大小
    private float alpha;                // 内发光透明度

    public InnerLight() {
    }

    /**
     * InnerLight 绘制内发光效果
     *
     * @param g      图形设备接口
     * @param normal 图形
     */
    public void paint(Graphics g, Shape normal) {

        // g must be a Graphics2D; the bounds are truncated to whole pixels.
        Graphics2D g2d = (Graphics2D) g;
        int shapeX = (int) normal.getBounds().getX();
        int shapeY = (int) normal.getBounds().getY();
        int width = (int) normal.getBounds().getWidth();
        int height = (int) normal.getBounds().getHeight();
        Composite composite = g2d.getComposite();
        // alpha must lie between 0 and 1, or AlphaComposite throws IllegalArgumentException; the
        // field starts at 0, which leaves the glow invisible.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
        BufferedImage bi = ChartUtils.createDropShadow(normal, getInnerSize(), getInnerColor());
        g2d.translate(shapeX, shapeY);
        //内发光效果: 从源图像中偏移 2 * innerSize 处截取与图形同大小的区域
        g2d.drawImage(bi, 0, 0, width, height, 2 * getInnerSize(), 2 * getInnerSize(), 2 * getInnerSize() + width, 2 * getInnerSize() + height, null);
        // The translation and composite are undone so that later drawing on g is unaffected.
        g2d.translate(-shapeX, -shapeY);
        g2d.setComposite(composite);
    }

    /**
     * 设置内发光颜色
     *
     * @param innerColor Color
     */
    public void setInnerColor(Color innerColor) {
        this.innerColor = innerColor;
    }

    public Color getInnerColor() {
        return this.innerColor;
    }

    /**
     * 设置内发光大小
     *
     * @param innerSize int
     */
    public void setInnerSize(int innerSize) {
        this.innerSize = innerSize;
    }

    public int getInnerSize() {
        return this.innerSize;
    }

    /**
     * 设置内发光透明度
     *
     * @param alpha float
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return this.alpha;
    }
}
