/*
 * Represents a file node in the entry tree, saved to table fr_fileentry through TABLE_MAPPER,
 * which maps the fields id, parentId, displayName, path and description to columns. It adds a
 * storage path to the BaseEntry properties. Both JSON builders pick a "nodeicon" value from the
 * display name suffix, and parseJSON reads "path" back. equals4Properties and hashCode4Properties
 * extend the base versions with path, so equal entries also hash alike.
 */
package com.fr.web.platform.entry;

import java.sql.Types;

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
 * 该类用于表示一个文件性质的Entry
 */
public class FileEntry extends BaseEntry{
	
	/** 文件Entry的类型 */
	public static final String TYPE_PREFIX = "1";
	
	public static final String TABLE_NAME  = "fr_fileentry";
	
	public static final String PATH = "path";
	public static final int PATHTYPE = Types.INTEGER;
	//表的列名与对象的属性一对一对应
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			FileEntry.class, 
			new Table(TABLE_NAME), 
			new FieldColumnMapper[] {
					new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
					new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
					new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false),
					new CommonFieldColumnMapper(PATH, Types.VARCHAR, "uri", new ColumnSize(255), false),
					new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true)
			});

	private String path; 			   //存储路径
	
	/**
	 * 构造函数
	 *
	 */
	public FileEntry() {
		
	}
	
	public FileEntry(String id) {
		super(id);
	}

	/**
	 * 构造函数
	 * 
	 * @param id
	 * @param displayName
	 * @param path
	 */
	public FileEntry(String id, String displayName, String path) {
		super(id, displayName);
		this.path = path;
	}
	
	/**
	 * 设置路径
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * 返回路径
	 * 
	 * @return 该FileEntry的路径
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * 产生JSON转换需要的JSON对象
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONObject createShowJSONConfig() throws JSONException{
		// Differs from createJSONConfig only in leaving out "path": it calls
		// super.createJSONConfig, not this class's override, so the path is never added.
		JSONObject jo = super.createJSONConfig();
		
		String displayName = getDisplayName();
		// getDisplayName must not be null here, or endsWith throws NullPointerException. Each
		// suffix is tested on the whole ending, so "a.adr" matches only ".adr" and never ".ad",
		// and "b.xlsx" matches none. Example: "sales.xls" gets "excel", while "notes.txt" gets no
		// nodeicon key at all.
		if (displayName.endsWith(".adr")) {
			jo.put("nodeicon", "adr");
		}
		else if (displayName.endsWith(".cpt")) {
			jo.put("nodeicon", "cpt");
		}
		else if (displayName.endsWith(".cpr")) {
			jo.put("nodeicon", "cpr");
		}
		else if (displayName.endsWith(".xls")) {
			jo.put("nodeicon", "excel");
		}
		else if (displayName.endsWith(".doc")) {
			jo.put("nodeicon", "word");
		}
		else if (displayName.endsWith(".pdf")) {
			jo.put("nodeicon", "pdf");
		}
		else if (displayName.endsWith(".ad")) {
			jo.put("nodeicon", "analy");
		} 
		
		return jo;
		
	}
	
	/**
	 * 产生JSON转换需要的JSON对象
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONObject createJSONConfig() throws JSONException{
		JSONObject jo = super.createJSONConfig();
		
		String displayName = getDisplayName();
		if (displayName.endsWith(".adr")) {
			jo.put("nodeicon", "adr");
		}
		else if (displayName.endsWith(".cpt")) {
			jo.put("nodeicon", "cpt");
		}
		else if (displayName.endsWith(".cpr")) {
			jo.put("nodeicon", "cpr");
		}
		else if (displayName.endsWith(".xls")) {
			jo.put("nodeicon", "excel");
		}
		else if (displayName.endsWith(".doc")) {
			jo.put("nodeicon", "word");
		}
		else if (displayName.endsWith(".pdf")) {
			jo.put("nodeicon", "pdf");
		}
		else if (displayName.endsWith(".ad")) {
			jo.put("nodeicon", "analy");
		} 
		
		jo.put("path", getPath());
		
		return jo;
		
	}
	
	/**
	 * 将显示名还原为真实文件名: .cpt与.adr还原为.cpr, .ad去掉后缀
	 * @return 真实名字 
	 */
	protected String getRealDisplayName(){
		// Each branch works on the displayed name. For "a.cpt", the last character is dropped and
		// "r" appended, giving "a.cpr". For "b.ad", the last three characters are cut, giving "b".
		// For "c.adr", four are cut and ".cpr" is appended, giving "c.cpr". Any other name is
		// returned unchanged.
		if(getDisplayName().endsWith(".cpt")){
			return ((getDisplayName().substring(0, getDisplayName().length() - 1)) + "r");
		}else if(getDisplayName().endsWith(".ad")){
			return getDisplayName().substring(0, getDisplayName().length() - 3);
		}else if(getDisplayName().endsWith(".adr")){
			return getDisplayName().substring(0, getDisplayName().length() - 4) + ".cpr";
		}else{
			return getDisplayName();
		}
		
	}

	
	/**
	 * 返回该对象的哈希值
	 * 
	 * @return 该对象的哈希值
	 */
	protected int hashCode4Properties() {
		final int PRIME = 31;
		int result = super.hashCode4Properties();
		// Folds path into the base hash with multiplier 31, and a null path adds 0. It mirrors the
		// path comparison in equals4Properties.
		result = PRIME * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	/**
	 *  判断一个Object是否在逻辑属性上和该对象一致
	 *  
	 * @param obj 要判断的对象
	 * @return 如果逻辑属性都一致返回true, 否则false
	 */
	public boolean equals4Properties(Object obj) {
		if(!(obj instanceof FileEntry)){
			return false;
		}
		// The instanceof test comes first, so a null or foreign object returns false and the cast
		// cannot fail.
		return super.equals4Properties(obj) && ComparatorUtils.equals(this.path, ((FileEntry) obj).path);
	}
	

	public Object clone() throws CloneNotSupportedException {
		return (FileEntry)super.clone();
	}


	@Override
	public String getTypePrefix() {
		return TYPE_PREFIX;
	}
	
	@Override
	public void parseJSON(JSONObject jo) throws JSONException {
		// Base properties are parsed before path is set from the "path" key, which is the same key
		// createJSONConfig writes.
		super.parseJSON(jo);
		this.setPath(jo.getString("path"));
	}

	public int getEntryType() {
		// Matches TYPE_PREFIX "1" as an int.
		return 1;
	}

}
