/*
 * Holds all modules as a tree of ModuleTreeNode objects under a synthetic root with id -1, and
 * indexes every node by id in listMap. initCacheTree loads every module from ModuleDAO and links
 * each node to the node of its parent id. Afterwards, cache and removeCache keep the index and the
 * tree in step. Reads go through the root for JSON output, or through listMap by id.
 */
package com.fr.fs.cache;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.base.entity.Module;
import com.fr.fs.dao.ModuleDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 模块缓存
 *
 */
public class ModuleCache {

	private static ModuleDAO mDao = ModuleDAO.getInstance();
	
	/**
	 * The synthetic root has id -1 and parent -2. No node is stored under -2, so the root never
	 * gets a parent.
	 */
	private static ModuleTreeNode root;	
	static {
		Module module = new Module(-1L);
		module.setName("root");
		module.setParentId(-2L);
		root = new ModuleTreeNode(module);
	}
	
	private static Map listMap = new Hashtable(128);

	public synchronized static void initCacheTree() throws Exception{
        
        // Runs only while listMap is empty. The root is indexed under -1, so modules whose parent
        // id is -1 attach to it. A module whose parent id is not in listMap stays indexed but
        // hangs from no node, so no root-based JSON shows it. On failure listMap is cleared so a
        // later call can start over.
        synchronized(listMap){
            if(listMap.size()==0){
                try {
                    listMap.put(new Long(-1L), root);
                    //所有的
                    List list = mDao.findAll();
                    //装载
                    for(int i=0,size=list.size();i<size;i++){
                        Module module = (Module)list.get(i);
                        listMap.put(new Long(module.getId()), new ModuleTreeNode(module));
                    }
                    
                    //放进树中,找不到父节点的模块放入rootList
                    Iterator it = listMap.entrySet().iterator();
                    List rootList = new ArrayList();
                    while(it.hasNext()){
                        ModuleTreeNode node = (ModuleTreeNode)((Map.Entry)it.next()).getValue();
                        ModuleTreeNode parent = (ModuleTreeNode)listMap.get(new Long(node.getModule().getParentId()));
                        if(parent!=null){
                            parent.addNode(node.getModule().getId(), node);
                        }else{
                            rootList.add(node.getModule());
                        }
                    }
                } catch (Exception e) {
                    listMap.clear();
                    throw e;
                }
            }
        }
    }
    
    /**
     * A new root is made before reloading so the old tree's children are dropped, and the emptied
     * map lets initCacheTree load again.
     */
    public synchronized static void reInit() throws Exception{
    	synchronized(listMap){
            Module module = new Module(-1L);
    		module.setName("root");
    		module.setParentId(-2L);
    		root = new ModuleTreeNode(module);    
    		listMap.clear();
    		initCacheTree();
    	}
	}
    
    public static JSONArray getModuleRootShowInfo(long userID) throws JSONException{
    	return root.createShowModuleConfig(userID);
    }
    
    public static JSONArray getRootNodeInfo() throws JSONException{
        return root.createAllChildrenJSONConfig();
    }
    
    public static JSONObject getNodeInfo(long id,long userId) throws JSONException{
        ModuleTreeNode node = (ModuleTreeNode)listMap.get(new Long(id));
        if(node!=null){
            return node.createShowJSONConfig(userId);
        }        
        return null;
    }
    
    /**
     * The result also holds the root module with id -1. With deepClone, any module whose clone
     * throws CloneNotSupportedException is left out. Otherwise the cached objects themselves are
     * returned, so changes to them reach the cache.
     */
    public static List getAllModules(boolean deepClone){
        List list;
        synchronized(listMap){
            Iterator it = listMap.entrySet().iterator();
            list = new ArrayList(listMap.size());
            while(it.hasNext()){
                ModuleTreeNode node = (ModuleTreeNode)((Map.Entry)it.next()).getValue();
                if(deepClone){
                    try {
                        list.add(node.getModule().clone());
                    } catch (CloneNotSupportedException e) {
//                        ignore
                    }
                }else{
                    list.add(node.getModule());
                }
            }
        }

        
        return list;
    }
    
    /**
     * 对返回值操作不会影响cache中值的改变
     *
     */
    public static Module getModule(long moduleID){
        ModuleTreeNode node = (ModuleTreeNode)listMap.get(new Long(moduleID));
        if(node!=null){
            try {
                return (Module)node.getModule().clone();
            } catch (CloneNotSupportedException e) {
//                ignore
            }
        }
        return null;
    }
    
    /**
     * A module is added only when its parent is already cached, so parents must be cached before
     * their children. When the parent is missing, or the id is already known, the call does
     * nothing.
     */
    public synchronized static void cache(Module module){
        if(module==null) return;
        if(listMap.containsKey(new Long(module.getId()))){
            //已经存在了该模块(就有可能重复添加),直接返回
            return;
        }
            
        ModuleTreeNode node = (ModuleTreeNode)listMap.get(new Long(module.getParentId()));
        if(node!=null){
            ModuleTreeNode nnode = new ModuleTreeNode(module);
            listMap.put(new Long(module.getId()), nnode);
            node.addNode(module.getId(), nnode);
        }
    }
    
    /**
     * 根据给定的模块id,在树中删除它及其子模块
     *  
     */
    public synchronized static void removeCache(long id){
        // Negative ids are ignored, so the root at -1 can never be removed.
        if(id < 0) return;
        ModuleTreeNode node = (ModuleTreeNode)listMap.get(new Long(id));
        if(node!=null){
            // The child ids are copied first, so the recursive calls can detach children from this
            // node without disturbing the loop, and each subtree is removed bottom-up.
            Long[] ids = node.getNodeIDs();
            if(ids!=null){
                for(int i=0;i<ids.length;i++){
                    removeCache(ids[i].longValue());
                }
            }
            listMap.remove(new Long(id));
            ModuleTreeNode parent = (ModuleTreeNode)listMap.get(new Long(node.getModule().getParentId()));
            if(parent!=null){
                parent.removeNode(id);
            }
        }
    }
}
