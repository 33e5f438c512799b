/*
 * Base for ad hoc data sets that hold a description and hand the real work to a data set built by
 * the subclass. Each call to getParameters or createDataModel asks createTableData afresh and
 * delegates to the result. When that result is null, it answers with no parameters or
 * DataModel.EMPTY_DATAMODEL. The JSON and XML methods here cover only the description, and
 * subclass overrides call them first, then add their own keys or tags.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.report.script.Calculator;

/**
 * 即席报表用的数据集: 由另一个数据集给出数据, 带说明; 可以与前台以JSON交换.
 */
public abstract class ADHOCTableData implements TableData {
    private static final long serialVersionUID = 1L;

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 种类, 与前台JSON中的"type"对应
     */
    public abstract int getType();

    /**
     * 真正给出数据的数据集
     */
    protected abstract TableData createTableData();

    public Parameter[] getParameters(Calculator calculator) {
        TableData td = createTableData();
        return td == null ? new Parameter[0] : td.getParameters(calculator);
    }

    /**
     * 数据集不存在时为空的数据模型.
     */
    public DataModel createDataModel(Calculator calculator) {
        TableData td = createTableData();
        return td == null ? DataModel.EMPTY_DATAMODEL : td.createDataModel(calculator);
    }

    /**
     * 前台的JSON, 包括type与description.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        // The type number lets the receiving side tell the subclasses apart: 0 for the SQL data
        // set and 1 for the named one.
        jo.put("type", getType());
        if (description != null) {
            jo.put("description", description);
        }
        return jo;
    }

    /**
     * 读取前台的JSON
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        if (jo.has("description")) {
            description = jo.getString("description");
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Desc".equals(reader.getTagName())) {
            description = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (description != null) {
            writer.startTAG("Desc").textNode(description).end();
        }
    }

    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so a SQL data set never equals a named one, and
        // subclass casts after this check cannot fail.
        return obj != null && obj.getClass() == getClass()
                && ComparatorUtils.equals(description, ((ADHOCTableData) obj).description);
    }

    public int hashCode() {
        // Hashes only the description. This stays consistent with the wider subclass equals,
        // because equal objects always share a description.
        return description == null ? 0 : description.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
