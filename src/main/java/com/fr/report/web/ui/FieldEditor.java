/*
 * Base for input widgets, adding blank-value validation, an error message and a data binding on
 * top of Widget. createJSONConfig, readXML and writeXML each call the Widget version first and
 * then add this class's keys or child elements; the subclasses follow the same pattern. It defines
 * the event names that subclasses combine in supportedEvents, which lists four of them and leaves
 * out change. allowBlank defaults to true and is exported or written only when false. The
 * inherited needSubmit flag is also written here when false and compared in equals.
 */
package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataBinding;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

import java.util.Map;

/**
 * @editor Widget.
 * Widget.
 *
 */
public abstract class FieldEditor extends Widget {
    /**
     * 组件初始化后.
     */
    public static final String AFTERINIT = "afterinit";
    /**
     * 改变前.
     */
    public static final String BEFOREEDIT = "beforeedit";
    /**
     * 改变后.
     */
    public static final String AFTEREDIT = "afteredit";
    /**
     * 值改变.
     */
    public static final String CHANGE = "change";
    /**
     * 组件失去焦点后.
     */
    public static final String STOPEDIT = "stopedit";

    //是否为空的校验
    protected boolean allowBlank = true;
    protected DataBinding databinding;
    //错误信息
    protected String errorMessage;

    /**
     * 是否允许空值.
     *
     * @return 允许空值为true，否则为false.
     */
    public boolean isAllowBlank() {
        return allowBlank;
    }

    /**
     * 设置是否允许空值.
     *
     * @param c 允许为true,否则为false.
     */
    public void setAllowBlank(boolean c) {
        this.allowBlank = c;
    }

    /**
     * Returns null here, and setDepandenceMap ignores its argument, so no dependence map is kept
     * at this level.
     */
    public Map getDepandenceMap() {
        return null;
    }

    public void setDepandenceMap(Map map) {

    }

    /**
     * 设置数据绑定.
     *
     * @param databinding 数据绑定
     */
    public void setDatabinding(DataBinding databinding) {
        this.databinding = databinding;
    }

    /**
     * 获取数据绑定.
     *
     * @return 数据绑定
     */
    public DataBinding getDatabinding() {
        return databinding;
    }

    /**
     * 获取错误信息.
     *
     * @return 错误信息
     */
    public String getErrorMessage() {
        // Null is mapped to "" for callers. JSON and XML export test the raw field and skip a
        // blank message.
        return errorMessage == null ? "" : errorMessage;
    }

    /**
     * 设置错误信息.
     *
     * @param msg 错误信息
     */
    public void setErrorMessage(String msg) {
        this.errorMessage = msg;
    }

    /**
     * 是否为编辑控件.
     *
     * @return 是返回ture，否则返回false
     */
    public boolean isEditor() {
        return true;
    }

    /**
     * 依赖.
     *
     * @return 依赖
     */
    public String[] dependence(Calculator cal) {
        // Returns an empty array, whatever the calculator holds.
        return new String[0];
    }

    /**
     * 控制组件事件的时候使用的,值返回组件的直写组件的事件。
     */
    public String[] supportedEvents() {
        return new String[] {AFTERINIT, BEFOREEDIT, AFTEREDIT, STOPEDIT};
    }

    /**
     * 组件转化为JSON数据对象
     *
     * @param obj        单元格.
     * @param repository 控件用于获取平台或模块的一些属性
     * @param cal        需要计算的上下文，如条件渲染就需要
     * @return 转化后的JSONObject对象
     */
    public JSONObject createJSONConfig(Object obj, Repository repository, Calculator cal) throws JSONException {

        JSONObject jo = super.createJSONConfig(obj, repository, cal);
        if (StringUtils.isNotBlank(errorMessage)) {
            jo.put("errorMsg", errorMessage);
        }
        if (!allowBlank) {
            jo.put("allowBlank", allowBlank);
        }
        if (databinding != null) {
            // The binding is sent by parsing its toString text back into a JSONObject, so that
            // text must be JSON object text for the export to succeed.
            jo.put("Databinding", new JSONObject(databinding.toString()));
        }

        return jo;
    }

    /**
     * 读取
     *
     * @param reader 读取接口
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            // A "FieldName" child is stored as the widget name through setWidgetName.
            if (reader.getTagName().equals("FieldName")) {
                setWidgetName(reader.getElementValue());
            }
            if (reader.getTagName().equals("EMSG")) {
                errorMessage = reader.getElementValue();
            }
            if (reader.getTagName().equals("databinding")) {
                // Reads back the same toString text that writeXML emits, through
                // DataBinding.String2DataBinding.
                this.setDatabinding(DataBinding.String2DataBinding(reader.getElementValue()));
            }
            // The element's text is not read. Finding an "allowBlank" child at all sets the flag
            // to false, which matches writeXML emitting that child only when the flag is false.
            if (reader.getTagName().equals("allowBlank")) {
                allowBlank = false;
            }
        }
    }

    /**
     * 写入.
     *
     * @param writer 写入接口
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (StringUtils.isNotBlank(errorMessage)) {
            writer.startTAG("EMSG").textNode(errorMessage).end();
        }

        if (this.databinding != null) {
            writer.startTAG("databinding").textNode(this.databinding.toString()).end();
        }

        if (!allowBlank) {
            writer.startTAG("allowBlank").textNode(String.valueOf(allowBlank)).end();
        }

        if (!needSubmit) {
            writer.startTAG("needSubmit").textNode(String.valueOf(needSubmit)).end();
        }
    }

    /**
     * 给定的两个组件是否相同.
     *
     * @param obj 另一个组件
     * @return 给定的组件与此组件相同则返回true，否则false
     */
    public boolean equals(Object obj) {
        // The data binding is not part of the comparison. errorMessage is compared as the raw
        // field, so null and "" differ here even though getErrorMessage returns "" for both.
        return obj instanceof FieldEditor && super.equals(obj) && ComparatorUtils.equals(this.errorMessage, ((FieldEditor) obj).errorMessage)
                && this.allowBlank == ((FieldEditor) obj).allowBlank 
                && this.needSubmit == ((FieldEditor) obj).needSubmit;
    }
}
