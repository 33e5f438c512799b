/*
 * An ad hoc data set of type 0 that runs one SQL statement on a server connection named by
 * databaseName. Both values travel under the JSON keys "datalink" and "sql", and through one XML
 * child, ADHOCSQL. Its datalink attribute holds the connection name and its text holds the
 * statement. The base class handles the description before either format is processed here.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;

/**
 * 即席数据集: 在服务器的某个数据连接上执行一句SQL.
 */
public class ADHOCSQLTableData extends ADHOCTableData {
    private static final long serialVersionUID = 1L;

    public static final int TYPE = 0;

    // o 服务器数据连接的名字
    private String databaseName;
    private String sql;

    public ADHOCSQLTableData() {
    }

    public ADHOCSQLTableData(String databaseName, String sql) {
        this.databaseName = databaseName;
        this.sql = sql;
    }

    public int getType() {
        return TYPE;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    protected TableData createTableData() {
        // Both the connection name and the SQL are required; if either is null, the base class
        // behaves as if there were no data set.
        if (databaseName == null || sql == null) {
            return null;
        }
        return new DBTableData(new NameDatabaseConnection(databaseName), sql);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        jo.put("datalink", databaseName);
        jo.put("sql", sql);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        if (jo.has("datalink")) {
            databaseName = jo.getString("datalink");
        }
        if (jo.has("sql")) {
            sql = jo.getString("sql");
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "ADHOCSQL".equals(reader.getTagName())) {
            databaseName = reader.getAttrAsString("datalink", null);
            sql = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("ADHOCSQL");
        if (databaseName != null) {
            writer.attr("datalink", databaseName);
        }
        // The ADHOCSQL tag is always written, with empty text when the SQL is null, so the element
        // is present even before a statement is set.
        writer.textNode(sql == null ? "" : sql).end();
    }

    public boolean equals(Object obj) {
        // The base check already requires obj to be of exactly this class, so these casts cannot
        // fail.
        return super.equals(obj) && ComparatorUtils.equals(databaseName, ((ADHOCSQLTableData) obj).databaseName)
                && ComparatorUtils.equals(sql, ((ADHOCSQLTableData) obj).sql);
    }
}
