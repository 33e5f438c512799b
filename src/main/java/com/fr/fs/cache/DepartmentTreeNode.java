/*
 * One node of the department tree, holding a Department, a parent link and a map from child id to
 * child node ordered by IDComparator. Display names and id paths are built by recursing up to the
 * top first and appending on the way back. Any node with a negative id, such as the cache root, is
 * skipped. createJSONConfig recurses down, nesting the children's JSON under "ChildNodes". The
 * child map is guarded by synchronizing on the map itself.
 */
package com.fr.fs.cache;

import com.fr.base.ArrayUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.base.entity.Department;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DepartmentTreeNode {

    protected DepartmentTreeNode(Department department) {
        this.department = department;
    }
    
    /**
     * This replaces any child already stored under dId and sets node's parent. It does not remove
     * node from a previous parent's map.
     */
    public void addNode(long dId, DepartmentTreeNode node){
        synchronized(nodeMap){
            nodeMap.put(new Long(dId), node);
        }
        node.setParent(this);
    }
    
    private void setParent(DepartmentTreeNode parent){
        this.parent = parent;
    }
    
    /**
     * This needs a parent: on a node never passed to addNode, such as the root, parent is null and
     * the call throws NullPointerException.
     */
    protected void removeSelf(){
        this.parent.removeNode(this.department.getId());
    }
    
    public String getShowName(){
        StringBuffer sb = new StringBuffer();
        apName(sb);
        return sb.toString();
    }
    
    private void apName(StringBuffer sb){
        if (parent != null){
            parent.apName(sb);
        }
        if (department.getId() >= 0){
            sb.append(department.getName());
        }
    }
    
    public Long[] getPath(){
        List list = new ArrayList();
        apPath(list);
        return (Long[]) list.toArray(new Long[list.size()]);
    }
    
    private void apPath(List list){
        if (parent != null){
            parent.apPath(list);
        }
        if (department.getId() >= 0){
            list.add(new Long(department.getId()));
        }
    }
    
    private void removeNode(long dID){
        synchronized(nodeMap){
            nodeMap.remove(new Long(dID));
        }
    }
    
    private DepartmentTreeNode[] getNodes(){
        return (DepartmentTreeNode[]) getNodes(false);
    }
    
    protected Long[] getNodeIDs(){
        return (Long[]) getNodes(true);
    }
    
    /**
     * Keys or values are copied under the lock into an array whose runtime type is Long[] or
     * DepartmentTreeNode[]. That runtime type is what makes the casts in getNodes and getNodeIDs
     * succeed.
     */
    private Object[] getNodes(boolean ret) {
        synchronized (nodeMap) {
            Iterator iterator = nodeMap.entrySet().iterator();
            List list = new ArrayList(nodeMap.size());
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (ret) {
                    list.add(entry.getKey());
                } else {
                    list.add(entry.getValue());
                }
            }
            if (ret) {
                return (Long[]) list.toArray(new Long[list.size()]);
            } else {
                return (DepartmentTreeNode[]) list.toArray(new DepartmentTreeNode[list.size()]);
            }
        }
    }

    protected Department getDepartment() {
        return department;
    }

    public JSONObject createJSONConfig() throws JSONException{
        JSONObject jo = department.createJSONConfig();
        
        // This works on a snapshot of the children, so the lock is not held while recursing. A
        // leaf gets no ChildNodes key at all.
        DepartmentTreeNode[] nodes = getNodes();

        if (!ArrayUtils.isEmpty(nodes)){
            JSONArray ja = new JSONArray();
            for (int i = 0; i < nodes.length; i++){
                ja.put(nodes[i].createJSONConfig());
            }
            jo.put("ChildNodes", ja);
        }
        return jo;
    }

    private Map nodeMap;
    private Department department;
    private DepartmentTreeNode parent = null;
    
    {
        nodeMap = new TreeMap(IDComparator.getIstance());
    }
}
