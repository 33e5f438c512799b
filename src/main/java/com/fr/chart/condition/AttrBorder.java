/*
 * Holds a border's line style, colour and round-corner flag. They are written as the lineStyle,
 * lineColor and isRoundBorder attributes of the Attr element inside an AttrBorder element. The
 * client receives them as JSON under the borderStyle, borderColor and isRoundBorder keys.
 */
package com.fr.chart.condition;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.util.Utils;

import java.awt.Color;

/**
 * 属性: 边框的线型, 颜色, 以及是否为圆角边框. 线型 0 表示没有边框.
 */
public class AttrBorder extends AbstractAttr {

    private static final long serialVersionUID = -7468529342816418392L;

    public static final String XML_TAG = "AttrBorder";

    private int borderStyle = 0;

    /**
     * A new object starts with black, but reading a file without lineColor sets this to null, not
     * black.
     */
    private Color borderColor = Color.black;

    private boolean roundBorder = false;

    public AttrBorder() {
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public int getBorderStyle() {
        return this.borderStyle;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getBorderColor() {
        return this.borderColor;
    }

    public void setRoundBorder(boolean roundBorder) {
        this.roundBorder = roundBorder;
    }

    public boolean isRoundBorder() {
        return this.roundBorder;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    protected void readAttr(XMLableReader reader) {
        // getAttrAsInt falls back to parsing a decimal, so "2.0" gives style 2. A missing or
        // unreadable value gives 0, meaning no border.
        this.borderStyle = reader.getAttrAsInt("lineStyle", 0);
        this.borderColor = reader.getAttrAsColor("lineColor", null);
        this.roundBorder = reader.getAttrAsBoolean("isRoundBorder", false);
    }

    protected void writeAttr(XMLPrintWriter writer) {
        writer.attr("lineStyle", borderStyle).attr("isRoundBorder", roundBorder);
        // A null colour is left out and reads back as null.
        if (borderColor != null) {
            // The colour is stored as its signed ARGB int. Opaque red is 0xFFFF0000 and is written
            // as -65536; getAttrAsColor turns that back into a Color with alpha 255.
            writer.attr("lineColor", borderColor.getRGB());
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AttrBorder)) {
            return false;
        }
        AttrBorder border = (AttrBorder) obj;
        return border.borderStyle == this.borderStyle
                && border.roundBorder == this.roundBorder
                && ComparatorUtils.equals(border.borderColor, this.borderColor);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("borderStyle", borderStyle);
        // The borderColor key is left out for a null colour, while the style and the round flag
        // are always sent.
        if (borderColor != null) {
            jo.put("borderColor", Utils.javaColorToCSSColor(borderColor));
        }
        jo.put("isRoundBorder", roundBorder);
        return jo;
    }
}
