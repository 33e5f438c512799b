package com.fr.report.adhoc;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.json.TransJSON;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 表示普通的Column
 *
 */
public class SimpleADHOCColumn implements TransJSON, XMLable {

    private String columnName;
	
    
	/**
	 * Returns the columnName.
	 * @return String
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * Sets the columnName.
	 * @param columnName The columnName to set
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}


	/**
	 * 转化成JSON
	 * @return json.
	 */
	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		// A null name writes an empty object, and parseJSON cannot read that object back.
		if (columnName != null) {
			jo.put("columnname", columnName);
		}
		return jo;
	}
	
	
	/**
	 * 从json初始化.
	 * @param jo JSONObject
	 */
	public void parseJSON(JSONObject jo) throws Exception {
        // Requires the "columnname" key, as there is no has() check.
        this.setColumnName(jo.getString("columnname"));
	}
	
	
	/**
	 * Clone
	 */
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough here because the only field is an immutable String.
		return super.clone();
	}
	
	
    /**
     * Read the xml data
     * @param reader the reader of xmlstreamreader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ColName".equals(tagName)) {
                this.columnName = reader.getElementValue();
            }
        }
    }
    
	
	/**
	 * 将本析配置信息输出成xml结构.
	 * @param writer XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (columnName != null) {
			writer.startTAG("ColName").textNode(columnName).end();
		}		
	}
	
}
