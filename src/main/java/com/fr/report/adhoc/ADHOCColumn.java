/*
 * Adds a sort direction to a SimpleADHOCColumn and carries it through JSON and XML. Each
 * serialisation method calls the superclass first, so the base fields are handled before sort.
 */
package com.fr.report.adhoc;

import com.fr.base.core.json.JSONObject;
import com.fr.base.core.json.TransJSON;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

public class ADHOCColumn extends SimpleADHOCColumn implements TransJSON{	
	public static int ASENDING=1;
	public static int DESENDING=2;
	/**
	 * 0 means unsorted, 1 ascending (ASENDING) and 2 descending (DESENDING); CrossedADHOCReport
	 * passes the value straight to DSColumn.setOrder.
	 */
	public int sort = 0;//0位不排序 1为升序, 2位降序;
	
	public int getSort() {
		return sort;
	}
	
	public void setSort(int sort) {
		this.sort = sort;
	}
	
	public JSONObject createJSON() throws Exception{
		JSONObject jo=super.createJSON();
		jo.put("sort", sort);
		return jo;
	}
	
	public void parseJSON(JSONObject jo) throws Exception{
		super.parseJSON(jo);
		setSort(jo.getInt("sort"));
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
            if ("SORT".equals(tagName)) {
            	sort = Integer.parseInt(reader.getElementValue());
            } 
        }
	}
	
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// A sort of 0 writes no SORT tag, and readXML then leaves the field at its default 0, so
		// the value survives a round trip.
		if(sort!=0){
			writer.startTAG("SORT").textNode(""+sort).end();
		}
	}

}
