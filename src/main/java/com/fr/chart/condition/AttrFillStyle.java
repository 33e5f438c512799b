/*
 * Keeps an optional start and end colour for a series fill and carries them between XML
 * attributes, JSON and equality checks. Either colour may be null. A null colour is left out of
 * both the XML and the JSON, and an absent attribute reads back as null, so an unset colour stays
 * unset across a save and load.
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
 * 属性: 系列填充色的渐变. 只有开始颜色时系列按饱和度变化, 两者都有时从开始色渐变到结束色
 * (见 ChartUtils.createFillColorArray).
 */
public class AttrFillStyle extends AbstractAttr {

    private static final long serialVersionUID = -5326071254736432712L;

    public static final String XML_TAG = "AttrFillStyle";

    /**
     * Null means no start colour is set; the end colour below works the same way.
     */
    private Color startColor = null;

    private Color endColor = null;

    public AttrFillStyle() {
    }

    public void setStartColor(Color startColor) {
        this.startColor = startColor;
    }

    public Color getStartColor() {
        return this.startColor;
    }

    public void setEndColor(Color endColor) {
        this.endColor = endColor;
    }

    public Color getEndColor() {
        return this.endColor;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    protected void readAttr(XMLableReader reader) {
        // Both fields are overwritten, so a colour missing from the XML clears any value set
        // before reading.
        this.startColor = reader.getAttrAsColor("startColor", null);
        this.endColor = reader.getAttrAsColor("endColor", null);
    }

    protected void writeAttr(XMLPrintWriter writer) {
        if (startColor != null) {
            // Written as the packed ARGB int from getRGB, so the alpha is kept too.
            writer.attr("startColor", startColor.getRGB());
        }
        if (endColor != null) {
            writer.attr("endColor", endColor.getRGB());
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AttrFillStyle)) {
            return false;
        }
        AttrFillStyle style = (AttrFillStyle) obj;
        return ComparatorUtils.equals(style.startColor, this.startColor)
                && ComparatorUtils.equals(style.endColor, this.endColor);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (startColor != null) {
            // The JSON keys match the XML attribute names, with each colour turned into a CSS
            // colour string.
            jo.put("startColor", Utils.javaColorToCSSColor(startColor));
        }
        if (endColor != null) {
            jo.put("endColor", Utils.javaColorToCSSColor(endColor));
        }
        return jo;
    }
}
