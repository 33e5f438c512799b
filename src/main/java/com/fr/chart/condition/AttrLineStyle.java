/*
 * Wraps one integer line style, 1 by default, that is saved as the lineStyle XML attribute,
 * compared by value and exported under the same JSON key.
 */
package com.fr.chart.condition;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 属性: 线型, 取 GraphHelper.getStroke 所用的线型值. 0 表示不画线.
 */
public class AttrLineStyle extends AbstractAttr {

    private static final long serialVersionUID = -1436178458362817046L;

    public static final String XML_TAG = "AttrLineStyle";

    private int lineStyle = 1;

    public AttrLineStyle() {
    }

    public AttrLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return this.lineStyle;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    protected void readAttr(XMLableReader reader) {
        // An element without the attribute resets the style to 1 rather than keeping the current
        // value.
        this.lineStyle = reader.getAttrAsInt("lineStyle", 1);
    }

    protected void writeAttr(XMLPrintWriter writer) {
        writer.attr("lineStyle", lineStyle);
    }

    public boolean equals(Object obj) {
        // Equal only when the other object is an AttrLineStyle, or a subclass of it, with the same
        // style number.
        return obj instanceof AttrLineStyle && ((AttrLineStyle) obj).lineStyle == this.lineStyle;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("lineStyle", lineStyle);
        return jo;
    }
}
