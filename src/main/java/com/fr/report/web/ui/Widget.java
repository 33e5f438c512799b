/*
 * Provides the shared state and serialization of every widget: enabled and visible flags, border,
 * name, a submit flag and a chart-related flag. createJSONConfig turns that state into the JSON
 * sent to the browser and adds the widget URL and listeners. readXML and writeXML round-trip the
 * same state through XML, writing only non-default attributes. Subclasses supply getXType and
 * isEditor and may override value2Config to reshape values.
 */
package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataBinding;
import com.fr.report.script.Calculator;
import com.fr.report.web.Observer;
import com.fr.web.Repository;

import java.io.Serializable;

/**
 * 产生占位符实现的组建.
 */
public abstract class Widget extends Observer implements XMLable, Serializable, Component {

    public static final String XML_TAG = "Widget";

    protected boolean disabled;
    protected boolean invisible;
    protected String border;
    protected String widgetName;
    private boolean isChartRelated = false;
    /**
     * Defaults to true; both the JSON and the XML emit this only when it is false, so readers must
     * treat absence as true.
     */
    protected boolean needSubmit = true;//内置组件是否需要提交,默认是true

    public abstract String getXType();

    public abstract boolean isEditor();

    public Widget() {
    }

    public String getBorder() {
        return border;
    }

    public void setborder(String border) {
        this.border = border;
    }

    public String getWidgetName() {
        return this.widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
        // The name, enabled and visible setters call firePropertyChange; setborder,
        // setChartRelated and setNeedSubmit do not.
        this.firePropertyChange();
    }

    public boolean isEnabled() {
        return !this.disabled;
    }

    public void setEnabled(boolean enable) {
        this.disabled = !enable;
        this.firePropertyChange();
    }

    public boolean isVisible() {
        return !this.invisible;
    }

    public void setVisible(boolean visible) {
        this.invisible = !visible;
        this.firePropertyChange();
    }

    /**
     * 设置组件是否与图表相关<br>
     *
     * @param isChart 是否与图表组件相关
     */
    public void setChartRelated(boolean isChart) {
        this.isChartRelated = isChart;
    }

    /**
     * 返回组建是否与图表相关<br>
     *
     * @return 与图表相关返回true
     */
    public boolean isChartRelated() {
        return this.isChartRelated;
    }

    /**
     * 返回是否提交
     *
     * @return needSubmit
     */
    public boolean isNeedSubmit() {
        return this.needSubmit;
    }

    /**
     * 设置组件是否提交
     *
     * @param needSubmit 是否需提价
     */
    public void setNeedSubmit(boolean needSubmit) {
        this.needSubmit = needSubmit;
    }

    //默认总是居中
    protected String asAlignString(int align) {
        return "center";
    }


    //默认不做任何事
    public void setDatabinding(DataBinding db) {
    }

    //默认返回一个新的空绑定
    public DataBinding getDatabinding() {
        return new DataBinding();
    }


    //服务器的返回值是成JSON格式的..
    public JSONObject createJSONConfig(Object v, Repository repository, com.fr.report.script.Calculator calculator) throws JSONException {
        JSONObject jo = new JSONObject();
        // The xtype is always written, even when all other fields are default.
        jo.put("type", getXType()); // 必须要有

        if (v != null) {
            // "value" is added only for a non-null v, so createChildConfig, which passes null,
            // produces a config with no value key.
            jo.put("value", value2Config(v));
        }

        jo.put("border", this.border);
        jo.put("widgetName", this.widgetName);  //使得每个组件有一个对应的名字

        jo.put("disabled", this.disabled); //加入组建是否可用的设置。
        jo.put("invisible", this.invisible); //加入组建是否可视的设置
        if (!this.needSubmit) {
            jo.put("needSubmit", this.needSubmit);
        }

        final Repository r = repository;
        // The widget's name is looked up in the repository under the "widget" kind, and the result
        // is sent as widgetUrl.
        String widgetUrl = repository.checkoutObject(widgetName, "widget");
        jo.put("widgetUrl", widgetUrl);

        //生成传递到前台去的Listener, 为空时不加入
        JSONArray listener = createJSONListener(r);
        // An empty listener array is left out instead of being sent as [].
        if (listener.length() > 0) {
            jo.put("listeners", listener);
        }

        return jo;
    }

    //扩展. 有些组件的值需要转换
    /**
     * The config of the widget as an item inside another (such as a menu): its own config
     * without a value.
     */
    protected JSONObject createChildConfig(Repository repository) throws JSONException {
        // The calculator is taken from the repository itself, so callers only need the repository.
        return createJSONConfig(null, repository, repository.getCalculator());
    }

    protected Object value2Config(Object v) {
        return v;
    }

    protected Object text2Config(Object v, Repository r) {
        try {
            Calculator cal = r.getCalculator();
            // Only strings starting with "=" are treated as formulas; a value such as "=A1" is
            // passed whole, including the "=", to cal.eval.
            if ((v instanceof String) && v.toString().startsWith("=")) {
                return cal.eval((String) v);
            } else {
                return v;
            }
        } catch (Exception ex) {
            // Any failure during evaluation, including getting the calculator, falls back to the
            // raw input.
            return v;
        }

    }


    public String toString() {
        String classname = getClass().getName();
        // Keeps the simple class name, for example "com.fr.report.web.ui.NameWidget" becomes
        // "NameWidget".
        return classname.substring(classname.lastIndexOf(".") + 1);
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String ret = null;

            // "Disable" carries the flag as element text; "WidgetAttr" carries it as an attribute.
            // Whichever of the two tags is read later decides the value.
            if (tagName.equals("Disable")) {
                disabled = Boolean.valueOf(reader.getElementValue());
            } else if (tagName.equals("WidgetName")) {
                ret = reader.getAttrAsString("name", null);
                widgetName = ret;
            } else if (tagName.equals("WidgetAttr")) {
                // Absent attributes fall back to false, false and true, which are the same
                // defaults that writeXML leaves out.
                disabled = reader.getAttrAsBoolean("disabled", false);
                invisible = reader.getAttrAsBoolean("invisible", false);
                ret = reader.getAttrAsString("border", null);
                if (ret != null) {
                    border = ret;
                }
                // Unlike border, needSubmit is reset to true when the attribute is missing.
                needSubmit = reader.getAttrAsBoolean("needSubmit", true);
            }


        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (StringUtils.isNotEmpty(widgetName)) {
            // A null or empty name writes no WidgetName tag, so it reads back as null.
            writer.startTAG("WidgetName").attr("name", widgetName).end();
        }

        writer.startTAG("WidgetAttr");
        // Only non-default values become attributes; an all-default widget writes an empty
        // WidgetAttr tag.
        if (disabled) writer.attr("disabled", disabled);
        if (invisible) writer.attr("invisible", invisible);
        if (StringUtils.isNotBlank(border)) writer.attr("border", border);
        if (!needSubmit) writer.attr("needSubmit", needSubmit);
        writer.end();
    }

    /**
     * clone with new name.
     */
    public Widget cloneWithNewName() throws CloneNotSupportedException {
        Widget newWi = (Widget) super.clone();
        // Appends "_copy" to the name, for example "btn" becomes "btn_copy"; a null name becomes
        // "null_copy" because StringBuffer appends "null".
        newWi.widgetName = new StringBuffer().append(widgetName).append("_copy").toString();
        return newWi;
    }

    @Override
    public int hashCode() {
        int hashcode = 7;
        // Uses only disabled, invisible and widgetName, all of which equals also compares, so
        // equal widgets get equal hash codes.
        hashcode = 89 * hashcode + (disabled ? 1 : 0);
        hashcode = 89 * hashcode + (invisible ? 1 : 0);
        hashcode = 89 * hashcode + ((widgetName != null) ? widgetName.hashCode() : 0);
        return hashcode;
    }

    @Override
    public boolean equals(Object o) {
        // Also requires super.equals, so the inherited Observer state must match as well.
        if (o instanceof Widget && super.equals(o)) {
            return ComparatorUtils.equals(((Widget) o).widgetName, this.widgetName) &&
                    this.disabled == ((Widget) o).disabled &&
                    this.invisible == ((Widget) o).invisible &&
                    ComparatorUtils.equals(this.border, ((Widget) o).border) &&
                    this.needSubmit == ((Widget) o).needSubmit;
        }
        return false;
    }
}
