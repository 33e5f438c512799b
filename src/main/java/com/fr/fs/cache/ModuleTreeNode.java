/*
 * Represents one node of the module tree: a Module plus its children, keyed by Long id in a
 * TreeMap ordered by IDComparator. Children are read as array snapshots taken under the map's
 * lock. The JSON builders recurse over these snapshots and either emit every descendant or filter
 * by the module privileges that UserControl reports for a user.
 */
package com.fr.fs.cache;

import com.fr.base.ArrayUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.UserControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 树结构
 *
 */
public class ModuleTreeNode {
	
	private Module module;
	private Map nodeMap = new TreeMap(IDComparator.getIstance());
	
	protected ModuleTreeNode(Module module){
		this.module = module;
	}
    
    protected void addNode(long id,ModuleTreeNode node){
        synchronized(nodeMap){
            nodeMap.put(new Long(id), node);
        }
    }

    protected void removeNode(long id){
        synchronized(nodeMap){
            nodeMap.remove(new Long(id));
        }
    }
	
	private ModuleTreeNode[] getNodes(){
	    return (ModuleTreeNode[])getNodes(true);
	}
	
	protected Long[] getNodeIDs(){
	    return (Long[])getNodes(false);
	}
	
	/**
	 * asNode表示是否是取node,否则是取id 
	 * 
	 */
	private Object[] getNodes(boolean asNode){
	    synchronized(nodeMap){
            Iterator it = nodeMap.entrySet().iterator();
            List list = new ArrayList(nodeMap.size());
            while(it.hasNext()){
                Map.Entry entry = (Map.Entry)it.next();
                if(asNode){
                    list.add(((ModuleTreeNode)entry.getValue()));
                }else{
                    list.add(entry.getKey());
                }
            }
            if(asNode){
                return list.toArray(new ModuleTreeNode[list.size()]);
            }else{
                return list.toArray(new Long[list.size()]);
            }
        }
	}
	
	protected Module getModule(){
		return this.module;
	}
	
	/**
	 * 创建显示的模块根节点配置
	 * 
	 * @param userID 根节点只是系统结构,不是用户模块,取属于userID的显示在根节点上
	 */
	public JSONArray createShowModuleConfig(long userID) throws JSONException{
		JSONArray json = new JSONArray();
		if(userID < 0) return json;//userID错误,返回空
		Set privileges = UserControl.getAllModulePrivileges(userID);
		if(privileges==null) {
			return json;
		}
		
		ModuleTreeNode[] nodes = getNodes();
		for(int i=0;i<nodes.length;i++){
			if(nodes[i].isVisible(privileges))
				json.put(nodes[i].module.createJSONConfig());
		}
		return json;
	}
	
	/**
	 * 判断自己是否显示
	 * 
	 * 显示条件:
	 * 1.有权限.		privileges.contains(getID()));
	 * 2.子节点有权限,在显示时,要显示到该节点.		nodes.isVisible(privileges))
	 * 
	 */
	private boolean isVisible(Set privileges){
		if(privileges==null) return false; 
		if(privileges.contains(new Long(module.getId()))) return true;
		ModuleTreeNode[] nodes = getNodes();
		if(!ArrayUtils.isEmpty(nodes)){
			for(int i=0;i<nodes.length;i++){
				if(nodes[i].isVisible(privileges)) return true;
			}
		}
		return false;
	}
	
	/**
	 * Emits the whole subtree with no privilege filtering. A node with children gets a
	 * "ChildNodes" array and a childless node gets "leaf": true.
	 */
	public JSONObject createJSONConfig() throws JSONException{
		JSONObject json = module.createJSONConfig();
		ModuleTreeNode[] nodes = getNodes();
		if(!ArrayUtils.isEmpty(nodes)){
			JSONArray array = new JSONArray();
			for(int i=0;i<nodes.length;i++){
				array.put(nodes[i].createJSONConfig());
			}
			json.put("ChildNodes", array);
		}else{
			json.put("leaf", true);
		}
		return json;
	}
	
	public JSONArray createAllChildrenJSONConfig() throws JSONException{
        ModuleTreeNode[] nodes = getNodes();
        JSONArray array = new JSONArray();        
        if(!ArrayUtils.isEmpty(nodes)){            
            for(int i=0;i<nodes.length;i++){
                array.put(nodes[i].createJSONConfig());
            }
        }
        return array;
    }
	

	/**
	 * 创建显示的模块配置
	 * 
	 * @param userID 用户id
	 */
	public JSONObject createShowJSONConfig(long userID) throws JSONException{
		Set privileges = UserControl.getAllModulePrivileges(userID);
		JSONObject json = createShowJSONConfig(privileges, false);
		if(json==null) json = new JSONObject();
		return json;
	}
	
	/**
	 * A granted node passes hasPrivilege down, so its whole subtree is shown. Take privileges {7}
	 * and a chain 3, 7, 9: 9 appears as a leaf because 7 is granted, 7 shows ChildNodes [9], and 3
	 * is not granted but shows ChildNodes [7] because its array is not empty. A node with children
	 * is dropped when it is not granted and none of its children was shown.
	 */
	private JSONObject createShowJSONConfig(Set privileges,boolean hasPrivilege) throws JSONException{
		if(!hasPrivilege && privileges==null) return null;
		if(privileges.contains(new Long(module.getId()))) hasPrivilege = true;
		
		JSONObject json = null;
		ModuleTreeNode[] nodes = getNodes();
		if(!ArrayUtils.isEmpty(nodes)){
			JSONArray array = new JSONArray();
			for(int i=0;i<nodes.length;i++){
				JSONObject sub = nodes[i].createShowJSONConfig(privileges,hasPrivilege);
				if(sub!=null) array.put(sub);
			}
			if(hasPrivilege || array.length()>0){
				json = module.createJSONConfig();
				json.put("ChildNodes", array);
			}
		}else if(hasPrivilege){//当前无下级且有权限,则显示
			json = module.createJSONConfig();
			json.put("leaf", true);
		}
		
		return json;
	}

}
