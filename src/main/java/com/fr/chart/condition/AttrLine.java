/*
 * Holds a line colour and an integer line style that are read from XML, written back and exported
 * as JSON. There are no setters, so the values come only from readAttr or the defaults. The style
 * is 1 both for a new object and when the XML lacks it. The colour is optional and is left out
 * when null.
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
 * 属性: 线的颜色和线型 (旧版本的属性). 读入后由 ConditionAttr, LineStyleInfo 和 ChartAlertValue
 * 拆成 AttrColor 和 AttrLineStyle.
 */
public class AttrLine extends AbstractAttr {

    private static final long serialVersionUID = 3391258702451983062L;

    public static final String XML_TAG = "AttrLine";

    private Color seriesLineColor = null;

    private int seriesLineStyle = 1;

    public AttrLine() {
    }

    public Color getSeriesLineColor() {
        return this.seriesLineColor;
    }

    public int getSeriesLineStyle() {
        return this.seriesLineStyle;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    protected void readAttr(XMLableReader reader) {
        this.seriesLineStyle = reader.getAttrAsInt("lineStyle", 1);
        this.seriesLineColor = reader.getAttrAsColor("lineColor", null);
    }

    protected void writeAttr(XMLPrintWriter writer) {
        // The style is always written, even at its default, unlike the colour below.
        writer.attr("lineStyle", seriesLineStyle);
        if (seriesLineColor != null) {
            writer.attr("lineColor", seriesLineColor.getRGB());
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AttrLine)) {
            return false;
        }
        AttrLine line = (AttrLine) obj;
        return line.seriesLineStyle == this.seriesLineStyle
                && ComparatorUtils.equals(line.seriesLineColor, this.seriesLineColor);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // The JSON keys differ from the XML ones: seriesLineStyle and seriesLineColor instead of
        // lineStyle and lineColor.
        jo.put("seriesLineStyle", seriesLineStyle);
        if (seriesLineColor != null) {
            jo.put("seriesLineColor", Utils.javaColorToCSSColor(seriesLineColor));
        }
        return jo;
    }
}
