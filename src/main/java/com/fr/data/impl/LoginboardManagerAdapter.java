package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.LoginboardManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractFormData;
import com.fr.data.DataBinding;
import com.fr.data.StructureNode;
import com.fr.report.script.Calculator;

public class LoginboardManagerAdapter extends AbstractFormData{
	private JSONObject jo;
	
	public LoginboardManagerAdapter(){
		// The values are copied once at construction, so later changes to the manager are not seen
		// by this instance.
		jo = new JSONObject();
		String topLogoPath = LoginboardManager.getInstance().getTopLogoPath();
		String bottomLogoPath = LoginboardManager.getInstance().getBottomLogoPath();
		String copyright = LoginboardManager.getInstance().getCopyRight();
		try {
			jo.put("topLogoPath", topLogoPath);
			jo.put("bottomLogoPath", bottomLogoPath);
			jo.put("copyRight", copyright);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
        
	}
	
	public void storeJO(){
        // Pushes all three fields back and persists the manager. A missing field is pushed back as
        // null; any failure is only logged.
        storeLoginboard();
	}
	
	private boolean storeLoginboard(){
        try {
        	LoginboardManager.getInstance().setTopLogoPath(jo.optString("topLogoPath", null));
    		LoginboardManager.getInstance().setBottomLogoPath(jo.optString("bottomLogoPath", null));
    		LoginboardManager.getInstance().setCopyRight(jo.optString("copyRight", null));
        	FRContext.getCurrentEnv().writeResource(LoginboardManager.getInstance());
        	return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
	}
	
	/**
	 * 返回表单上面的数据结构
	 */
	public StructureNode[] getStructure() {
		try {
	        // One structure node per JSON key, named by that key.
	        JSONArray nameArray = new JSONArray();
	        JSONArray array = jo.names();
	        for(int i = 0; i < array.length(); i++){
	            JSONObject node = new JSONObject();
	            node.put("name", array.get(i));
	            nameArray.put(node);
	        }
			return StructureNode.decode(nameArray);
		} catch (JSONException e) {
			 FRContext.getLogger().error(e.getMessage(), e);
		}
		return StructureNode.EMPTY_ARRAY;
	}

	/**
	 * 返回表单上面的参数
	 * @param calculator 计算器
	 */
	public Parameter[] getParameters(Calculator calculator) {
		return new Parameter[0];
	}
	
	 /**
     * 返回自己需要从数据集中读取数据的显示叶子
     *
     * @param binding 单元格上绑定的值
     * @param calculator 计算器
     * @return 值
     */
    public Object getLeafValue(DataBinding binding, Calculator calculator){
        String key = null;
        String[] keys = binding.getDataBindingKey().split("\\.");
        try {
        	key = this.jo.getString(keys[1]);
		} catch (JSONException e) {
			 FRContext.getLogger().error(e.getMessage(), e);
		}
        return key;
    }
    
    /**
     * 给单元格赋值
     * @param value 值
     * @param binding 单元格上绑定的值
     * @param calculator 计算器
     * @return 是否赋值成功
     */
    public boolean setValue(Object value, DataBinding binding, Calculator calculator){
        boolean success = false;
        String[] key = binding.getDataBindingKey().split("\\.");
        // A null value is not stored and false is returned. True means the JSON was updated and
        // the manager was persisted without error.
        if(value != null){
	        try {
	            this.jo.put(key[1], value);
	            success = storeLoginboard();
			} catch (JSONException e) {
				 FRContext.getLogger().error(e.getMessage(), e);
			}
        }
        return success;
    }
    
	/**
     * Clone.
     * @return 克隆而来的对象.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * 读取对象
     * @param reader 读取readder
     */
    public void readXML(XMLableReader reader) {
    	
    }
    
    /**
     * 写XML
     * @param writer XML writer
     */
    public void writeXML(XMLPrintWriter writer){
        
    }

	
}
