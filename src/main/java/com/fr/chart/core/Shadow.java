/*
 * Paints a drop shadow of a shape and stores its alpha, size and colour, which it writes as XML
 * and JSON and reads back from XML. paint renders the shape through ChartUtils.shapeToImage and
 * turns it into a shadow image with ShadowRenderer. It draws that image with the set alpha at the
 * shape's own corner, or moved up and left by threeThick pixels when that is positive. Unlike
 * OuterLight, the image is not shifted back by the shadow corner.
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
 * baseChart 阴影
 */
public class Shadow implements XMLReadable, Cloneable, Serializable {
    private static final long serialVersionUID = 316720726448090470L;
    public static final String XML_TAG = "Shadow";
    // 阴影属性
    private float shadowAlpha;                // 阴影透明度
    /**
     * The size defaults to 4, but shadowAlpha starts at 0, so a new Shadow draws nothing until an
     * alpha is set.
     */
    private int shadowSize = 4;           // 阴影延伸大小
    private Color shadowColor;                // 阴影颜色

    public Shadow() {
    }

    /**
     * 绘制阴影
     *
     * @param g      图形设备接口
     * @param normal 图形
     */
    public void paint(Graphics g, Shape normal) {
        // Same as calling paint with a threeThick of 0.
        this.paint(g, normal, 0);
    }

    public void paint(Graphics g, Shape normal, int threeThick) {

        // Nothing is drawn for a null shape, zero alpha or size, a missing or empty bounding box,
        // or a box starting at a negative x or y.
        if (normal == null || getShadowAlpha() == 0 || getShadowSize() == 0) {
            return;
        }
        if ((normal.getBounds2D() == null) || (normal.getBounds2D().getWidth() <= 0) || (normal.getBounds2D().getHeight() <= 0)) {
            return;
        }
        Rectangle2D rec = normal.getBounds2D();
        if (rec.getX() < 0 || rec.getY() < 0) {
            return;
        }

        BufferedImage bi = ChartUtils.shapeToImage(normal, threeThick);
        // Integer division: the default size 4 gives a corner of 1, while sizes 1 to 3 give 0.
        int shadowCorner = getShadowSize() / 4;
        float shadowOpacity = 1.0f;
        BufferedImage shadow = new ShadowRenderer(shadowCorner, shadowOpacity, getShadowColor()).createShadow(bi);
        double shapeX = normal.getBounds().getX();
        double shapeY = normal.getBounds().getY();
        Graphics2D g2d = (Graphics2D) g;
        Composite composite = g2d.getComposite();
        // shadowAlpha must lie between 0 and 1, or AlphaComposite throws IllegalArgumentException.
        AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.getShadowAlpha());
        g2d.setComposite(alphaComposite);   // 填充图案形状透明度
        g2d.translate(shapeX, shapeY);
        if (threeThick <= 0) {
            g2d.drawImage(shadow, 0, 0, null);
        } else {
            // Example: a threeThick of 3 draws the shadow image at (-3,-3) from the shape's
            // corner.
            g2d.drawImage(shadow, -threeThick, -threeThick, null);
        }
        // The composite and translation are restored so that later drawing on g is unaffected.
        g2d.setComposite(composite);
        g2d.translate(-shapeX, -shapeY);
    }

    /**
     * 设置阴影颜色
     *
     * @param shadowColor Color
     */
    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public Color getShadowColor() {
        return this.shadowColor;
    }

    /**
     * 设置阴影大小
     *
     * @param shadowSize int
     */
    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public int getShadowSize() {
        return this.shadowSize;
    }

    /**
     * 设置阴影透明度
     *
     * @param shadowAlpha float
     */
    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public float getShadowAlpha() {
        return this.shadowAlpha;
    }

    /**
     * 比较两个阴影属性是否相同
     *
     * @param o 比较对象
     * @return 相同true
     */
    public boolean equals(Object o) {
        if (!(o instanceof Shadow)) {
            return false;
        }

        Shadow em = (Shadow) o;
        // Alpha is compared exactly as a float; all three fields must match.
        if (shadowAlpha != em.shadowAlpha) {
            return false;
        }
        if (shadowSize != em.shadowSize) {
            return false;
        }

        if (!ComparatorUtils.equals(em.shadowColor, shadowColor)) {
            return false;
        }

        return true;
    }


    /**
     * 读取XML文件
     *
     * @param reader XML 读取接口
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("Attr")) {
                // Only an Attr child is read; a missing shadowSize becomes 0 rather than the field
                // default of 4, and paint then draws nothing.
                shadowSize = reader.getAttrAsInt("shadowSize", 0);
                shadowAlpha = reader.getAttrAsFloat("shadowAlpha", 0.0f);
                shadowColor = reader.getAttrAsColor("shadowColor", null);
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
        // The colour is written as the getRGB int and left out when null; the two end calls close
        // Attr and then Shadow.
        writer.startTAG("Attr").attr("shadowSize", shadowSize).attr("shadowAlpha", shadowAlpha);
        if (shadowColor != null) {
            writer.attr("shadowColor", shadowColor.getRGB());
        }
        writer.end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies all three fields; the Color is shared, and java.awt.Color is
        // immutable.
        return (Shadow) super.clone();
    }

    /**
     * 输出为json
     *
     * @return json对象
     * @throws JSONException 异常
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("shadowSize", shadowSize);
        jo.put("shadowAlpha", shadowAlpha);
        if (shadowColor != null) {
            // The colour goes out as CSS text and is omitted when null.
            jo.put("shadowColor", Utils.javaColorToCSSColor(shadowColor));
        }

        return jo;
    }

}
