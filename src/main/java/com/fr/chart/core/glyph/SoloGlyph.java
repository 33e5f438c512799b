package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.Glyph;

import java.util.Collections;
import java.util.Iterator;

/**
 * 没有可选中子图形的图形基类. 子类自己决定如何绘制和返回形状.
 */
public abstract class SoloGlyph implements Glyph {

    private static final long serialVersionUID = -3050563263404826427L;

    public SoloGlyph() {
    }

    /**
     * A solo glyph has no selectable children.
     */
    public Iterator selectableChildren() {
        // Each call gets a new iterator over the shared immutable empty list, so it never yields
        // an element.
        return Collections.EMPTY_LIST.iterator();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy; subclasses with mutable fields copy those themselves, as TrendLineGlyph
        // does.
        return super.clone();
    }

    /**
     * The base writes an empty object; subclasses add their own keys.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject();
    }
}
