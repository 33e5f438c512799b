/*
 * Resolves dotted data-binding keys against a tree of StructureNode names and a backing
 * JSONObject. getValue walks the tree to the named node. There it either asks the subclass for a
 * leaf value or builds a nested JSONObject from the node's children, reading each child through a
 * binding extended by its name. setValue writes into the stored JSONObject along the same dotted
 * path and then calls the storeJO hook with the full key.
 */
package com.fr.data;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;

/**
 * 表单的抽象类，用来写server和client共同的数据转换。
 */
public abstract class AbstractFormData implements FormData {
	
	private JSONObject jo = new JSONObject();

	@Override
	public void readXML(XMLableReader reader) {
		
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		
	}
	
	/**
	 * 返回jo
	 * @return jo
	 */
	public JSONObject getJO() {
		return jo;
	}
	
	/**
	 * 设置jo
	 * @param jo TemplateDataset里面装的JSONObject
	 */
	public void setJO(JSONObject jo) {
		this.jo = jo;
	}

	public abstract Object getLeafValue(DataBinding db, Calculator calculator);
	
	/**
	 * 根据data binding取值
	 * 根据此名子去取值。
	 * @return 取到的值
	 */
	public Object getValue(DataBinding db, Calculator calculator) {
		// The first key segment is skipped. E.g. for key "p.order.id", "order" is looked up among
		// the top nodes, then "id" among its children, and the children of "id" decide the result.
		String[] keys = db.getDataBindingKey().split("\\."); 	
		StructureNode root = null;		
		StructureNode[] structure = getStructure(); //structure		
		for(int k = 1; k < keys.length; k++){     //keys 下表为0的为$$$
			int i = 0;
			for(; i < structure.length; i++){
				if(ComparatorUtils.equals(structure[i].getName(), keys[k])){
					root = structure[i];
					break;
				}
			}
			// i reaching the end means this segment matched no node at this level, so the path is
			// unknown and null is returned.
			if(root == null || i == structure.length){
				return null;
			}
			structure = root.getChildren();
		}		
		return getValueByChildren(db, calculator, structure);
	}
	
	private Object getValueByChildren(DataBinding db, Calculator calculator, StructureNode[] root) {
		// A node with no children is a leaf, and the subclass answers it with the binding built so
		// far.
		if(root.length == 0){ //如果叶子节点
			return getLeafValue(db, calculator);
		} else {
			JSONObject jo = new JSONObject();
			StructureNode[] child = null;
			try {
				for(int i = 0; i < root.length; i++){
					child = root[i].getChildren();
					jo.put(root[i].getName(), getValueByChildren(new DataBinding(db.getDataBindingKey() + "." + root[i].getName()), calculator, child));
				}
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				// A failure while filling the object discards the whole partial result and returns
				// null.
				jo = null;
			}
			return jo;
		}
	}
	
	/**
	 * 存储JO。
	 * @throws Exception 读取错误
	 */
	public void storeJO(String var) throws Exception {
		
	}
	
	/**
	 * 设置值
	 * 更改JSONObject以及数据集。
	 * @param value the value tobe set
	 * @param db data binding
	 * @return 设置成功
	 */
	public boolean setValue(Object value, DataBinding db, Calculator calculator){
		boolean l = false;
		String str = db.getDataBindingKey();
		String[] keys = str.split("\\.");
	
		try {
			if(value != null){
				JSONObject jo = this.jo;
				int i = 1;
				// Descends only while the stored value is a JSONObject; otherwise it stays at the
				// current object, and the last segment is written there. E.g. "p.a.b" puts b
				// inside jo["a"] when that is an object.
				for(; i < keys.length - 1; i++){
					Object o = jo.get(keys[i]);
					if(o instanceof JSONObject){
						jo = (JSONObject)o;
					}
				}		
				// With a key of only one segment, i is already past the end; the exception is
				// logged and false is returned.
				jo.put(keys[i], value);
				storeJO(str);
				l = true;
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}		
		return l;	
	}
	
	/**
	 * clone 
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
}
