/*
 * Base for editors that accept direct typing. It adds a directEdit flag, true by default, and an
 * optional watermark text. It extends the FieldEditor chain with the "click" event, the
 * "directEdit" and "watermark" JSON keys, and the "DirectEdit" and "watermark" XML children, each
 * added after the parent's. Only non-default values reach XML: directEdit is written only when
 * false, and the watermark only when not blank.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

/**
 * Direct Write Editor .
 * DirectWriteEditor.
 *
 */
public abstract class DirectWriteEditor extends FieldEditor implements WaterMark {

    /**
     * JS事件.
     * click.
     */
    public static final String CLICK = "click";

    /**
     * 能直写.(默认可直写)
     */
    protected boolean directEdit = true;
    protected String waterMark;

    public boolean isDirectEdit() {
        return directEdit;
    }

    /**
     * 设置是否能直写.
     * @param can 直写
     */
    public void setDirectEdit(boolean can) {
        this.directEdit = can;
    }

    /**
     * 设置水印
     * @param waterMark 水印
     */
    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    /**
     * 返回水印
     * @return 水印
     */
    public String getWaterMark() {
        return this.waterMark;
    }

    /**
     * 获取支持的JS事件.
     * @return 支持的js事件
     */
    public String[] supportedEvents() {
        // CLICK goes after the parent's events, giving afterinit, beforeedit, afteredit, stopedit
        // and then click for a subclass that does not override this method.
        return (String[]) ArrayUtils.addAll(super.supportedEvents(),
                new String[] {CLICK});
    }

    /**
     * 组件转化为JSON数据对象.
     *
     * @param obj        单元格
     * @param repository 控件用于获取平台或模块的一些属性
     * @param cal        需要计算的上下文,比如条件属性就需要
     * @return 转化后的JSONObject对象
     */
    public JSONObject createJSONConfig(Object obj, Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(obj, repository, cal);
        // Unlike the XML, the JSON always carries directEdit, whether true or false.
        jo.put("directEdit", Boolean.valueOf(directEdit));
        if (StringUtils.isNotBlank(waterMark)) {
            jo.put("watermark", waterMark);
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
            String tagName = reader.getTagName();
            // An "Editable" child loads the same way as "DirectEdit". Boolean.valueOf yields true
            // only for the text "true", ignoring case, and false for anything else, including
            // null.
            if (tagName.equals("DirectEdit") || tagName.equals("Editable")) {
                directEdit = Boolean.valueOf(reader.getElementValue());
            }
            if (tagName.equals("watermark")) {
                setWaterMark(reader.getElementValue());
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

        // Writing only the false case is enough, because a reader that finds no such child keeps
        // the default true.
        if (!directEdit) {
            writer.startTAG("DirectEdit").textNode(String.valueOf(directEdit)).end();
        }

        if (StringUtils.isNotBlank(waterMark)) {
            writer.startTAG("watermark").textNode(waterMark).end();
        }
    }

    /**
     * 给定的两个组件是否相同.
     *
     * @param obj 另一个组件
     * @return 给定的组件与此组件相同则返回true，否则False
     */
    public boolean equals(Object obj) {
        // The watermark comparison treats two null watermarks as equal through ComparatorUtils.
        return obj instanceof DirectWriteEditor && super.equals(obj) && directEdit == ((DirectWriteEditor) obj).directEdit
                && ComparatorUtils.equals(this.waterMark, ((DirectWriteEditor) obj).waterMark);
    }
}
