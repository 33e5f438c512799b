/*
 * Holds the colour a series is drawn with. It is written as the seriesColor attribute of the Attr
 * element inside an AttrColor element and sent to the client as a CSS colour under the same key.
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
 * 属性: 系列颜色 (线的颜色或填充色). 为null时不画.
 */
public class AttrColor extends AbstractAttr {

    private static final long serialVersionUID = 7293745932217383545L;

    public static final String XML_TAG = "AttrColor";

    private Color seriesColor = null;

    public AttrColor() {
    }

    public AttrColor(Color seriesColor) {
        this.seriesColor = seriesColor;
    }

    public void setSeriesColor(Color seriesColor) {
        this.seriesColor = seriesColor;
    }

    public Color getSeriesColor() {
        return this.seriesColor;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    protected void readAttr(XMLableReader reader) {
        // A missing, blank or non-numeric attribute reads as null, which the class comment takes
        // to mean nothing is drawn.
        this.seriesColor = reader.getAttrAsColor("seriesColor", null);
    }

    protected void writeAttr(XMLPrintWriter writer) {
        if (seriesColor != null) {
            // The colour is written with its alpha. For example, black at alpha 128 is 0x80000000
            // and is written as -2147483648, which reads back unchanged.
            writer.attr("seriesColor", seriesColor.getRGB());
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof AttrColor && ComparatorUtils.equals(((AttrColor) obj).seriesColor, this.seriesColor);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (seriesColor != null) {
            jo.put("seriesColor", Utils.javaColorToCSSColor(seriesColor));
        }
        return jo;
    }
}
