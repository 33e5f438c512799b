package com.fr.chart;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

/**
 * A series attribute that a ConditionAttr holds and that applies to the series or data points
 * its condition matches.
 */
public interface DataSeriesCondition extends XMLable {

    /**
     * The kind of the attribute, the same as its XML tag (for example "AttrContents").
     */
    public String getConditionType();

    public JSONObject toJSONObject() throws JSONException;

    /**
     * A clone must not share mutable parts; AttrBackground and AttrContents clone theirs.
     */
    public Object clone() throws CloneNotSupportedException;
}
