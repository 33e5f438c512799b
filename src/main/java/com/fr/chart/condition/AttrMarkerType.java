/*
 * Stores a marker type name that starts as Marker.NullMarker and moves it between XML, JSON and
 * equality checks. The setter and constructor accept null. A null name is skipped when writing
 * XML, so reading that XML back yields Marker.NullMarker rather than null.
 */
package com.fr.chart.condition;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.marker.Marker;

/**
 * 属性: 数据点标记的类型, 为 Marker 中的类型名 (如 Marker.RoundMarker), 由 MarkerFactory 生成标记.
 */
public class AttrMarkerType extends AbstractAttr {

    private static final long serialVersionUID = 6092117423531893716L;

    public static final String XML_TAG = "AttrMarkerType";

    private String markerType = Marker.NullMarker;

    public AttrMarkerType() {
    }

    public AttrMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public String getMarkerType() {
        return this.markerType;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    protected void readAttr(XMLableReader reader) {
        // A missing attribute falls back to Marker.NullMarker, the same value a new object starts
        // with.
        this.markerType = reader.getAttrAsString("markerType", Marker.NullMarker);
    }

    protected void writeAttr(XMLPrintWriter writer) {
        if (markerType != null) {
            writer.attr("markerType", markerType);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof AttrMarkerType
                && ComparatorUtils.equals(((AttrMarkerType) obj).markerType, this.markerType);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // Unlike writeAttr, this method makes no null check; the name is passed to put as it is.
        jo.put("markerType", markerType);
        return jo;
    }
}
