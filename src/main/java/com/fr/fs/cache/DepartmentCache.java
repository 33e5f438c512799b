/*
 * Mirrors departments as an in-memory tree: a static map from id to DepartmentTreeNode, with a
 * synthetic root stored under key -1. The root's children are the departments whose parent id is
 * -1. initCacheTree builds the tree from DepartmentDAO.findAll only when the map is empty, and
 * reInit swaps in a fresh root and rebuilds. cache, cacheNewName and removeCache each work under a
 * per-id lock from IDLockCreator, with releaseIDLock in a finally block. Lookups return cloned
 * departments, or names and paths computed by walking parent links.
 */
package com.fr.fs.cache;

import com.fr.base.DeathCycleException;
import com.fr.fs.base.entity.Department;
import com.fr.fs.dao.DepartmentDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DepartmentCache {
    
    public static void initCacheTree() throws Exception{
        synchronized(listMap){
            // The build runs only on an empty map, so a second call does nothing until reInit or a
            // failed build clears it.
            if (listMap.size() == 0){
                try {
                    listMap.put(new Long(-1), root);
                    List dList = dDao.findAll();
                    for (int i = 0, len = dList.size(); i < len; i++){
                        Department d = (Department) dList.get(i);
                        listMap.put(new Long(d.getId()), new DepartmentTreeNode(d));
                    }
                    // Every node, the root included, is linked under the node keyed by its parent
                    // id. A node whose parent id has no entry, such as the root with -2, stays in
                    // the map but outside the tree.
                    Iterator iterator = listMap.entrySet().iterator();
                    List noParentDepartments = new ArrayList();
                    while (iterator.hasNext()){
                        DepartmentTreeNode node = (DepartmentTreeNode)((Map.Entry)iterator.next()).getValue();
                        DepartmentTreeNode parent = (DepartmentTreeNode)listMap.get(new Long(node.getDepartment().getPid()));
                        if (parent != null){
                            parent.addNode(node.getDepartment().getId(), node);
                        } else {
                            noParentDepartments.add(node.getDepartment());
                        }
                    }
                } catch (Exception excp){
                    // Clearing on failure lets the next call rebuild from scratch instead of
                    // skipping a half-built map.
                    listMap.clear();
                    throw excp;
                }
            }
        }
    }
    
    public static void reInit() throws Exception{
        synchronized(listMap){
            // A fresh root is built before clearing, because initCacheTree reuses whatever root
            // holds and would add children onto the old tree.
            root = new DepartmentTreeNode(new Department());
            root.getDepartment().setName("root");
            root.getDepartment().setId(-1);
            root.getDepartment().setPid(-2);
            
            listMap.clear();
            
            initCacheTree();
        }
    }
    
    
    public static void cache(Department department){
        if (department == null || department.getId() < 0){
            return;
        }
        // A department is added only when its id is not cached yet and its parent is. For example,
        // department 5 with pid 3 is dropped while 3 is missing, and a pid of -1 puts it under the
        // root.
        Object idLock = dIDLockCreator.getIDLock(department.getId());
        try {
            synchronized (idLock){
                if (!listMap.containsKey(new Long(department.getId()))) {
                    DepartmentTreeNode parent = (DepartmentTreeNode) listMap.get(new Long(department.getPid()));
                    if (parent != null){
                        DepartmentTreeNode dn = new DepartmentTreeNode(department);
                        parent.addNode(department.getId(), dn);
                        listMap.put(new Long(department.getId()), dn);
                    }
                }
            }
        } finally {
            dIDLockCreator.releaseIDLock();
        }
    }

    public static void cacheNewName(long id, String newName){
        if (id < 0){
            return;
        }
        Object idLock = dIDLockCreator.getIDLock(id);
        try {
            synchronized (idLock){
                DepartmentTreeNode dn = (DepartmentTreeNode) listMap.get(new Long(id));
                if (dn != null){
                    // The Department is renamed in place, so the show names of this node and all
                    // its descendants change at once.
                    dn.getDepartment().setName(newName);
                }
            }
        } finally {
            dIDLockCreator.releaseIDLock();
        }
    }
    
    public static DepartmentTreeNode getRootNode(){
        return root;
    }
    
    /**
     * There is no negative check here: id -1 returns a clone of the root's Department. A failed
     * clone gives null, as a miss does.
     */
    public static Department getDepartment(long dId){
        DepartmentTreeNode tn = (DepartmentTreeNode)listMap.get(new Long(dId));
        if (tn != null){
            try {
                return (Department) tn.getDepartment().clone();
            } catch (CloneNotSupportedException e) {
            }
        }
        return null;
    }

    public static String getShowDepartmentName(long dId){
        if (dId < 0){
            return null;
        }
        DepartmentTreeNode tn = (DepartmentTreeNode)listMap.get(new Long(dId));
        if (tn != null){
            // Names are joined from the top department down with no separator, skipping the root.
            // For example, A(1) under the root with B(2) below it gives "AB" for 2, and
            // getDepartmentPath gives [1, 2].
            return tn.getShowName();
        }
        return null;
    }

    public static Long[] getDepartmentPath(long dId){
        if (dId < 0){
            return null;
        }
        DepartmentTreeNode tn = (DepartmentTreeNode)listMap.get(new Long(dId));
        if (tn != null){
            return tn.getPath();
        }
        return null;
    }
    
    public static void removeCache(long id){
        removeCache(id, new ArrayList());
    }
    
    private static void removeCache(long id, List removePath){
        if (id < 0){
            return;
        }
        // An id already in removePath throws DeathCycleException instead of recursing.
        if (removePath.contains(new Long(id))){
            throw new DeathCycleException("A Point Cycle in Deparment Cache Tree.");
        } else {
            removePath.add(new Long(id));
        }
        Object idLock = dIDLockCreator.getIDLock(id);
        try {
            synchronized (idLock){
                // The node leaves the map before its children are handled, so each child finds its
                // parent missing and skips removeSelf. Only the top node is cut from its
                // still-cached parent.
                DepartmentTreeNode dn = (DepartmentTreeNode) listMap.remove(new Long(id));
                if (dn != null) {
                    if (listMap.get(new Long(dn.getDepartment().getPid())) != null) {
                        dn.removeSelf();
                    }
                    Long[] childIDs = dn.getNodeIDs();
                    for (int i = 0; childIDs != null && i < childIDs.length; i++){
                        removeCache(childIDs[i].longValue());
                    }
                }
            }
        } finally {
            dIDLockCreator.releaseIDLock();
        }
    }
    
    private static DepartmentTreeNode root;
    private static Map listMap;
    static {
        listMap = new Hashtable();
        Department rootD = new Department();
        rootD.setName("root");
        rootD.setId(-1);
        rootD.setPid(-2);
        root = new DepartmentTreeNode(rootD);
    }
    
    private static DepartmentDAO dDao = DepartmentDAO.getInstance();
    
    private static final IDLockCreator dIDLockCreator = new IDLockCreator();
}
