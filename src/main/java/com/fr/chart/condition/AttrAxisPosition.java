/*
 * Holds the value axis a series uses, as a string. It is written as the axisPosition attribute of
 * the Attr element inside an AttrAxisPosition element. LEFT is the default both for a new object
 * and for a file without the attribute.
 */
package com.fr.chart.condition;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 属性: 系列所在的值轴, "LEFT" 或 "RIGHT".
 */
public class AttrAxisPosition extends AbstractAttr {

    private static final long serialVersionUID = 2307853160212435318L;

    public static final String XML_TAG = "AttrAxisPosition";

    public static final String LEFT = "LEFT";

    public static final String RIGHT = "RIGHT";

    private String axisPosition = LEFT;

    public AttrAxisPosition() {
    }

    public AttrAxisPosition(String axisPosition) {
        this.axisPosition = axisPosition;
    }

    public void setAxisPosition(String axisPosition) {
        this.axisPosition = axisPosition;
    }

    public String getAxisPosition() {
        return this.axisPosition;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    protected void readAttr(XMLableReader reader) {
        // Any other string in the file is kept unchanged; nothing here limits it to LEFT or RIGHT.
        this.axisPosition = reader.getAttrAsString("axisPosition", LEFT);
    }

    protected void writeAttr(XMLPrintWriter writer) {
        // A null position writes no attribute, so it reads back as LEFT, not null.
        if (axisPosition != null) {
            writer.attr("axisPosition", axisPosition);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof AttrAxisPosition
                && ComparatorUtils.equals(((AttrAxisPosition) obj).axisPosition, this.axisPosition);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("axisPosition", axisPosition);
        return jo;
    }
}
