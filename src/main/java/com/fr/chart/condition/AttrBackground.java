/*
 * Holds the fill background of a series. Unlike the AbstractAttr subclasses, it has no Attr
 * element. BaseXMLUtils writes the background as a child directly inside the AttrBackground
 * element, and reading takes it from a Background child. clone copies the background as well, so
 * changing a clone leaves the original's background alone.
 */
package com.fr.chart.condition;

import com.fr.base.background.Background;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.core.ChartUtils;

/**
 * 属性: 系列的填充背景.
 */
public class AttrBackground implements DataSeriesCondition {

    private static final long serialVersionUID = 4741186452745530224L;

    public static final String XML_TAG = "AttrBackground";

    private Background seriesBackground = null;

    public AttrBackground() {
    }

    public AttrBackground(Background background) {
        this.seriesBackground = background;
    }

    public void setSeriesBackground(Background background) {
        this.seriesBackground = background;
    }

    public Background getSeriesBackground() {
        return this.seriesBackground;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    /**
     * Only child events matter here. When the reader stands on its own tag, it hands over that
     * element's children, and a Background among them replaces the field. Attribute events, text
     * events and other tags are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (XML_TAG.equals(tagName)) {
                reader.readXMLObject(this);
            } else if ("Background".equals(tagName)) {
                this.seriesBackground = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null background leaves the element empty. Reading an empty element leaves the field as
        // it was, which is null on a new object.
        if (seriesBackground != null) {
            BaseXMLUtils.writeBackground(writer, seriesBackground);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof AttrBackground
                && ComparatorUtils.equals(((AttrBackground) obj).seriesBackground, this.seriesBackground);
    }

    public Object clone() throws CloneNotSupportedException {
        AttrBackground cloned = (AttrBackground) super.clone();
        if (seriesBackground != null) {
            cloned.seriesBackground = (Background) seriesBackground.clone();
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (seriesBackground != null) {
            jo.put("seriesBackground", ChartUtils.background2JS(seriesBackground));
        }
        return jo;
    }
}
