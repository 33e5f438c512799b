/*
 * Paints an outer glow around a shape and stores its colour, alpha and size, which it writes as
 * XML and JSON and reads back from XML. paint renders the shape to an image through
 * ChartUtils.shapeToImage and turns that into a glow image with ShadowRenderer. It then draws the
 * glow with the set alpha, shifted up and left of the shape's corner by a quarter of the size. A
 * positive threeThick moves the glow that many more pixels up and left.
 */
package com.fr.chart.core;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * baseChart 外发光
 */
public class OuterLight implements XMLReadable, Cloneable, Serializable {
    private static final long serialVersionUID = -1342740737463578588L;
    public static final String XML_TAG = "OuterLight";
    //外发光属性
    private Color outerColor;                 //  外发光颜色
    private float outerAlpha;                 //  外发光透明度
    private int outerSize;                //  外发光大小

    public OuterLight() {
    }

    /**
     * 绘制外发光效果
     *
     * @param g      图形设备接口
     * @param normal 基本图形
     */
    public void paint(Graphics g, Shape normal) {
        // Same as calling paint with a threeThick of 0.
        this.paint(g, normal, 0);
    }

    public void paint(Graphics g, Shape normal, int threeThick) {

        // Nothing is drawn for a null shape, zero alpha or size, a missing or empty bounding box,
        // or a box starting at a negative x or y.
        if (normal == null || getOuterAlpha() == 0 || getOutSize() == 0) {
            return;
        }
        if ((normal.getBounds2D() == null) || (normal.getBounds2D().getWidth() <= 0) || (normal.getBounds2D().getHeight() <= 0)) {
            return;
        }
        Rectangle2D rec = normal.getBounds2D();
        if (rec.getX() < 0 || rec.getY() < 0) {
            return;
        }

        // Integer division: a size of 10 gives a corner of 2, while sizes 1 to 3 give 0.
        int shadowCorner = getOutSize() / 4;
        float shadowOpacity = 1.0f;

        BufferedImage original = ChartUtils.shapeToImage(normal, threeThick);

        // Create shadow
        BufferedImage shadow = new ShadowRenderer(shadowCorner, shadowOpacity, getOuterColor()).createShadow(original);
        Graphics2D g2d = (Graphics2D) g;
        double shapeX = normal.getBounds().getX();
        double shapeY = normal.getBounds().getY();
        Composite composite = g2d.getComposite();
        // outerAlpha must lie between 0 and 1, or AlphaComposite throws IllegalArgumentException.
        AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.getOuterAlpha());
        g2d.setComposite(alphaComposite);   // 填充图案形状透明度
        g2d.translate(shapeX, shapeY);
        // Example: corner 2 and threeThick 5 place the glow image at (-7,-7) from the shape's
        // corner; a threeThick of 0 or less gives (-2,-2).
        if (threeThick <= 0) {
            g2d.drawImage(shadow, -shadowCorner, -shadowCorner, null);
        } else {
            g2d.drawImage(shadow, -shadowCorner - threeThick, -shadowCorner - threeThick, null);
        }
        // The composite and translation are restored so that later drawing on g is unaffected.
        g2d.setComposite(composite);
        g2d.translate(-shapeX, -shapeY);

    }

    /**
     * 设置外发光颜色
     *
     * @param outerColor Color
     */
    public void setOuterColor(Color outerColor) {
        this.outerColor = outerColor;
    }

    public Color getOuterColor() {
        return this.outerColor;
    }

    /**
     * 设置外发光透明度
     *
     * @param outerAlpha float
     */
    public void setOuterAlpha(float outerAlpha) {
        this.outerAlpha = outerAlpha;
    }

    public float getOuterAlpha() {
        return this.outerAlpha;
    }

    /*
      * 设置外发光大小
      *
      * @param outerSize int
      */
    public void setOutSize(int outerSize) {
        this.outerSize = outerSize;
    }

    public int getOutSize() {
        return this.outerSize;
    }

    /**
     * 输出为json
     *
     * @return json对象
     * @throws JSONException 异常
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("outerSize", outerSize);
        jo.put("outerAlpha", outerAlpha);
        if (outerColor != null) {
            // The colour goes out as CSS text and is omitted when null.
            jo.put("outerColor", Utils.javaColorToCSSColor(outerColor));
        }

        return jo;
    }

    /**
     * 读取XML文件
     *
     * @param reader XML 读取接口
     */
    public void readXML(XMLableReader reader) {
        // Only an Attr child is read; any attribute it lacks becomes 0, 0.0 or null, and with zero
        // size or alpha paint then draws nothing.
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("Attr")) {
                outerSize = reader.getAttrAsInt("outerSize", 0);
                outerAlpha = reader.getAttrAsFloat("outerAlpha", 0.0f);
                outerColor = reader.getAttrAsColor("outerColor", null);
            }
        }
    }

    /**
     * 写出XML.
     *
     * @param writer XML 写出接口
     */
    public void writerXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The colour is written as the int from getRGB and left out when null; the two end calls
        // close Attr and then OuterLight.
        writer.startTAG("Attr").attr("outerSize", outerSize).attr("outerAlpha", outerAlpha);
        if (outerColor != null) {
            writer.attr("outerColor", outerColor.getRGB());
        }
        writer.end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the three fields; the Color instance is shared, and java.awt.Color
        // is immutable.
        return (OuterLight) super.clone();
    }

    /**
     * 判断两个对象是否相等
     *
     * @param o 待判断对象
     * @return 相等为true
     */
    public boolean equals(Object o) {
        if (!(o instanceof OuterLight)) {
            return false;
        }

        OuterLight em = (OuterLight) o;
        // Alpha is compared exactly as a float.
        if (outerAlpha != em.outerAlpha) {
            return false;
        }
        if (outerSize != em.outerSize) {
            return false;
        }

        if (!ComparatorUtils.equals(em.outerColor, outerColor)) {
            return false;
        }

        return true;
    }

}
