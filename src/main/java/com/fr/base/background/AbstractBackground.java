package com.fr.base.background;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

/**
 * The shared part of the backgrounds: cloning and the JSON form, which starts with the type name
 * that the subclasses then extend with their own data.
 */
public abstract class AbstractBackground implements Background {
    private static final long serialVersionUID = 4436282981045582345L;

    protected AbstractBackground() {
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", getBackgroundType());
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
