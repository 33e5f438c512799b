/*
 * Carries a label position number, 1 by default, that is read from and written to the position XML
 * attribute and exported to JSON. It has no setter, so only readAttr changes it.
 */
package com.fr.chart.condition;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 属性: 数据标签的位置 (旧版本的属性). ConditionAttr 读入后把位置并入 AttrContents.
 */
public class AttrPosition extends AbstractAttr {

    private static final long serialVersionUID = -8123664871207146205L;

    public static final String XML_TAG = "AttrPosition";

    private int position = 1;

    public AttrPosition() {
    }

    public int getPosition() {
        return this.position;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    protected void readAttr(XMLableReader reader) {
        // A missing attribute resets the position to 1.
        this.position = reader.getAttrAsInt("position", 1);
    }

    protected void writeAttr(XMLPrintWriter writer) {
        writer.attr("position", position);
    }

    public boolean equals(Object obj) {
        // Two instances are equal exactly when their position numbers match.
        return obj instanceof AttrPosition && ((AttrPosition) obj).position == this.position;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("position", position);
        return jo;
    }
}
