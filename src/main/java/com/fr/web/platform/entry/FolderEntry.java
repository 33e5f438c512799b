/*
 * Represents a folder node in the entry tree, stored in table fr_folderentry with only the base
 * columns id, parentId, displayName and description. It adds no fields of its own. Its JSON marks
 * the node as complete and as having children. Equality requires the other object to be a
 * FolderEntry, and the prefix "0" and entry type 0 identify it.
 */
package com.fr.web.platform.entry;

import java.sql.Types;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

/**
 * 用于表示一个目录的Entry
 */
public class FolderEntry extends BaseEntry{
	
	/** Folder类型的前缀 */
	public static final String TYPE_PREFIX = "0";
	
	public static final String TABLE_NAME  = "fr_folderentry";
	//表的列名与对象的属性一对一对应
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			FolderEntry.class, 
			new Table(TABLE_NAME), 
			new FieldColumnMapper[] {
					new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
					new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
					new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false),
					new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true)
			});
	
	/**
	 * 构造函数
	 *
	 */
	public FolderEntry() {
	}
	
	public FolderEntry(String id) {
		super(id);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param id 文件夹的id
	 * @param displayName 文件夹的显示名字
	 */
	public FolderEntry(String id, String displayName) {
		super(id, displayName);
	}
	
	/**
	 * 产生JSON转换需要的JSON对象
	 * 
	 * @return 产生的JSON对象
	 * @throws JSONException
	 */
	public JSONObject createJSONConfig() throws JSONException{		
		// Passes false, so by default the node is written with isexpand true.
		return createJSONConfig(false);		
	}
	
	/**
	 * 产生JSON转换需要的JSON对象
	 * 
	 * @param isexpand 为true时节点不展开
	 * @return
	 * @throws JSONException
	 */
	public JSONObject createJSONConfig(boolean isexpand) throws JSONException{		
		JSONObject jo = super.createJSONConfig();				
		// The flag is inverted when stored: createJSONConfig(true) writes isexpand false, and
		// createJSONConfig(false) writes isexpand true.
		jo.put("isexpand",!isexpand);
		jo.put("complete",true);
		// Written as true for every folder, whether or not it holds any children.
		jo.put("hasChildren", true);
		return jo;
	}

	/**
	 * 获取类型标号
	 * 
	 * @return 类型标号
	 */
	public String getTypePrefix() {
		return TYPE_PREFIX;
	}
	
	/**
	 * 比较是与另外一个对象相等
	 * 
	 * @return 如果等于另外一个对象, 返回true; 否则返回false;
	 */
	public boolean equals4Properties(Object obj) {
		// Other entry types are rejected first, so a FileEntry with the same base properties never
		// equals a folder.
		if(!(obj instanceof FolderEntry)){
			return false;
		}
		return super.equals4Properties(obj);
	}

	@Override
	public int getEntryType() {
		return 0;
	}

	
	
	public Object clone() throws CloneNotSupportedException {
		return (FolderEntry)super.clone();
	}
	

}
