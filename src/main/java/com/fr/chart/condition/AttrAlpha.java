package com.fr.chart.condition;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;

/**
 * 属性: 透明度, 0 (透明) 到 1 (不透明).
 */
public class AttrAlpha implements DataSeriesCondition {

    private static final long serialVersionUID = -3462538424640564131L;

    public static final String XML_TAG = "AttrAlpha";

    private float alpha = 1.0f;

    public AttrAlpha() {
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    /**
     * Reads either the AttrAlpha element (when read as a child) or its Attr child (when the reader
     * already stands on the AttrAlpha element).
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (XML_TAG.equals(tagName)) {
                reader.readXMLObject(this);
            } else if ("Attr".equals(tagName)) {
                this.alpha = reader.getAttrAsFloat("alpha", 1.0f);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("alpha", alpha).end();
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof AttrAlpha && ((AttrAlpha) obj).alpha == this.alpha;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("alpha", Float.valueOf(alpha));
        return jo;
    }
}
