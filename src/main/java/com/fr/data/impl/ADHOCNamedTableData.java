/*
 * An ad hoc data set of type 1 that delegates to a server data set looked up by name. The name
 * travels under the JSON key "tabledata" and the XML child TableDataName. In each case the base
 * class handles the description first, and equality adds the name to the base check.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;

/**
 * 即席数据集: 引用服务器上一个有名字的数据集.
 */
public class ADHOCNamedTableData extends ADHOCTableData {
    private static final long serialVersionUID = 1L;

    public static final int TYPE = 1;

    private String tableDataName;

    public ADHOCNamedTableData() {
    }

    public ADHOCNamedTableData(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    public int getType() {
        return TYPE;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    protected TableData createTableData() {
        // Without a name no data set is built, so the base class answers with no parameters and an
        // empty data model.
        return tableDataName == null ? null : new NameTableData(tableDataName);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        jo.put("tabledata", tableDataName);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        if (jo.has("tabledata")) {
            tableDataName = jo.getString("tabledata");
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Acts only when the current child tag is TableDataName; the Desc tag was already handled
        // by the base call above.
        if (reader.isChildNode() && "TableDataName".equals(reader.getTagName())) {
            tableDataName = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (tableDataName != null) {
            writer.startTAG("TableDataName").textNode(tableDataName).end();
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && ComparatorUtils.equals(tableDataName, ((ADHOCNamedTableData) obj).tableDataName);
    }
}
