/*
 * Describes an analysis node in the entry tree that names a table data source. It adds that name
 * to the base entry's fields, JSON form, equality and hash. TABLE_MAPPER maps the entry onto table
 * fr_analysisentry. The two JSON builders differ only in whether the data source name is included.
 */
package com.fr.web.platform.entry;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

/**
 * Entry for Analysis,
 * include TableDataName as Analysis Entry
 * 
 */
public class AnalysisEntry extends BaseEntry{
	private String tableDataName = null;	// 数据源名称
	/**
	 * Joined in front of the id in the JSON id and also sent as the type, so id 7 appears as 47.
	 */
	public static final String TYPE_PREFIX = "4";
	public static final String TABLE_NAME = "fr_analysisentry";
	public static final String DATANAME = "tdname";
	/**
	 * Column type code for tdname, the same value BaseEntry uses for its display name and
	 * description columns.
	 */
	public static final int DDType = 12;
	
	/**
	 * The class is resolved through loadClass on first use and cached in analysisEntryClass. ID is
	 * the primary key column, and the other four are plain columns of the sizes given.
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(AnalysisEntry.analysisEntryClass == null ? (AnalysisEntry.analysisEntryClass = loadClass("com.fr.web.platform.entry.AnalysisEntry")) : AnalysisEntry.analysisEntryClass,
			new Table(TABLE_NAME),
			new FieldColumnMapper[]{
            new PrimaryKeyFCMapper(ID, IDTYPE, new ColumnSize(10)),
            new CommonFieldColumnMapper("parentId", PARENTIDTYPE, PARENTID, new ColumnSize(10), false),	
            new CommonFieldColumnMapper("displayName", DISPLAYNAMETYPE, DISPLAYNAME, new ColumnSize(255), false),
            new CommonFieldColumnMapper("tableDataName", DDType, DATANAME, new ColumnSize(255), false),
            new CommonFieldColumnMapper(DESCRIPTION, DESCRIPTIONTYPE, DESCRIPTION, new ColumnSize(255), true),
	});
	
	public String getTableDataName() {
		return tableDataName;
	}

	public void setTableDataName(String tableDataName) {
		this.tableDataName = tableDataName;
	}

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	/**
	 * Mixes tableDataName into the base hash, matching equals4Properties, which also compares it.
	 */
	protected int hashCode4Properties() {
		final int prime = 31;
		int result = super.hashCode4Properties();
		result = prime * result
				+ ((tableDataName == null) ? 0 : tableDataName.hashCode());
		return result;
	}

	public boolean equals4Properties(Object obj) {
		if (!(obj instanceof AnalysisEntry)) {
			return false;
		}
		return super.equals4Properties(obj)
				&& (ComparatorUtils.equals(((AnalysisEntry) obj).tableDataName,
						this.tableDataName));
	}
	
	/**
	 * The base clone is enough here, since the only added field is a String reference.
	 */
	public Object clone() throws CloneNotSupportedException{
		AnalysisEntry cloned = (AnalysisEntry) super.clone();
		
		return cloned;
	}
	
	/**
	 * Calls the base createJSONConfig, not this class's override, so the shown tree node carries
	 * the icon but not tdname.
	 */
	public JSONObject createShowJSONConfig() throws JSONException {
        JSONObject attributes = super.createJSONConfig();
        attributes.put("nodeicon", "analy");
		return attributes;
	}
	
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject attributes = super.createJSONConfig();
		attributes.put("nodeicon", "analy");
		// tdname carries the data source name so parseJSON can read it back.
		attributes.put(DATANAME, getTableDataName());
		return attributes;
	}
	
	public void parseJSON(JSONObject attributes) throws JSONException{
		super.parseJSON(attributes);
		
		setTableDataName(attributes.getString(DATANAME));
	}

	public int getEntryType() {
		return EntryConstants.TYPE.ANALYSIS;
	}
	
	static Class analysisEntryClass;
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, which lets
	 * the static TABLE_MAPPER initializer call it.
	 */
	static Class loadClass(String className)
	{
		Class clazz = null;
		try
		{
			clazz = Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			NoClassDefFoundError err = new NoClassDefFoundError(e.getMessage());
			throw err;	
		}
		return clazz;
	}

}
