/*
 * Holds a series opacity as one float. It is written as the alpha attribute of the Attr element
 * inside an AttrAlpha element and sent to the client as JSON under the alpha key.
 */
package com.fr.chart.condition;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 属性: 透明度, 0 (透明) 到 1 (不透明).
 */
public class AttrAlpha extends AbstractAttr {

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

    protected void readAttr(XMLableReader reader) {
        // A missing or non-numeric alpha reads as 1.0, which is fully opaque.
        this.alpha = reader.getAttrAsFloat("alpha", 1.0f);
    }

    protected void writeAttr(XMLPrintWriter writer) {
        writer.attr("alpha", alpha);
    }

    public boolean equals(Object obj) {
        return obj instanceof AttrAlpha && ((AttrAlpha) obj).alpha == this.alpha;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("alpha", Float.valueOf(alpha));
        return jo;
    }
}
