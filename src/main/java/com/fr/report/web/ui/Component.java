package com.fr.report.web.ui;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

/**
 * A part of a page the browser builds from its type name and a JSON config.
 */
public interface Component {

    /**
     * The type name the browser builds the component by.
     */
    String getXType();

    /**
     * Toolbars call this with null as the value.
     */
    JSONObject createJSONConfig(Object value, Repository repository, Calculator calculator) throws JSONException;

}
