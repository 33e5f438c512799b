/*
 * Represents a link node in the entry tree, stored in fr_urlentry with the url in a column of the
 * same name next to the base columns. JSON output renders the stored url through
 * TemplateUtils.render, while parseJSON stores the received string unchanged. Equality and hashing
 * add url to the base properties.
 */
package com.fr.web.platform.entry;

import java.sql.Types;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

/**
 * URL节点在文件树中的表示形式
 */
public class URLEntry extends BaseEntry {
	
	//url的路径形式
	private String url = null;
	//节点类型前缀
	public static final String TYPE_PREFIX = "3";
	
	public static final String TABLE_NAME  = "fr_urlentry";
	public static final String URL = "url";
	public static final int URLType = Types.VARCHAR;
	
	//表的列名与对象的属性一对一对应
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			URLEntry.class,
			new Table(TABLE_NAME), 
			new FieldColumnMapper[] {
					new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
					new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
					new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false),
					new CommonFieldColumnMapper(URL, URLType, URL, new ColumnSize(255), false),
					new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true)
			});
	
	public URLEntry(){
		
	}
	
	/**
	 * 返回url的路径形式
	 * @return url的路径形式
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * 设置url的路径形式
	 * @param url url的路径形式
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getTypePrefix(){
		return TYPE_PREFIX;
	}
	
	protected int hashCode4Properties() {
		final int PRIME = 31;
		int result = super.hashCode4Properties();
		// Adds the url to the base hash with multiplier 31, and a null url adds 0, matching
		// equals4Properties.
		result = PRIME * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	public boolean equals4Properties(Object obj) {
		if(!(obj instanceof URLEntry)){
			return false;
		}
		
		return super.equals4Properties(obj) && ComparatorUtils.equals(url, ((URLEntry)obj).url);
	}
	
	public Object clone() throws CloneNotSupportedException {
		return (URLEntry)super.clone();
	}
	
	/**
	 * 获取供显示JSON
	 * @return JSONOjbect
	 * @throws JSONException
	 */
	public JSONObject createShowJSONConfig() throws JSONException{
		// Returns the same object as createJSONConfig, so both outputs carry the rendered url.
		return createJSONConfig();
	}
	
	/**
	 * 获取供读取树JSON
	 * @return JSONOjbect
	 * @throws JSONException
	 */
	public JSONObject createJSONConfig() throws JSONException{
		JSONObject jo = super.createJSONConfig();
		String str = getUrl();
		// str starts as the raw url. If render throws, the error is logged and the unrendered
		// value is sent instead. Rendering never changes the stored url field.
		try {
			str = TemplateUtils.render(getUrl());
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		jo.put("nodeicon", "url");
		jo.put("url", str);
		return jo;
	}
	
	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		// Stores the received text as is. Since only output is rendered, feeding back JSON from
		// createJSONConfig would store the rendered url in place of the template.
		setUrl(jo.getString(URL));
	}

	@Override
	public int getEntryType() {
		return 3;
	}
}
