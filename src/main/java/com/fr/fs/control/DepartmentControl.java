/*
 * Handles departments by writing through DepartmentDAO and keeping DepartmentCache in step, while
 * names, id paths and the tree root are read from the cache. A successful write updates the cache
 * afterwards, and falls back to DepartmentCache.reInit if that update throws. Deleting a
 * department also refreshes UserCache, and clears it entirely if that refresh throws. Member
 * listings come straight from the DAO as user/post relation rows, which getUserAndPostsInfo turns
 * into JSON.
 */
package com.fr.fs.control;

import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.DepartmentTreeNode;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.DepartmentDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DepartmentControl {
    private static DepartmentDAO dao = DepartmentDAO.getInstance();
    
    /**
     * These classes are passed to RelationObject.getValue. They are loaded by name on first use in
     * getUserAndPosts and reused afterwards; a missing class surfaces as NoClassDefFoundError from
     * loadClass.
     */
    static Class userClass = null, postClass = null;
    
    public static Department getDepartment(long id) {
        return DepartmentCache.getDepartment(id);
    }
    
    /**
     * Returns null for a negative id. Otherwise it returns one Object[3] per relation row: the row
     * id as Long, then the User, then the Post, in the fixed order that getUserAndPostsInfo relies
     * on when casting.
     */
    public static List getUserAndPosts(long departmentID) throws Exception {
        if (departmentID < 0){
            return null;
        }
        Iterator iter = dao.getUserAndPostIterator(departmentID, true);
        List l = new ArrayList();
        while(iter.hasNext()) {
            RelationObject ro = (RelationObject)iter.next();
            Object o[] = new Object[]{
                    new Long(ro.getId()), 
                    ro.getValue(userClass==null?(userClass=loadClass("com.fr.fs.base.entity.User")):userClass), 
                    ro.getValue(postClass==null?(postClass=loadClass("com.fr.fs.base.entity.Post")):postClass)
            };
            l.add(o);
        }
        return l;
    }
    
    public static JSONArray getUserAndPostsInfo(long departmentID) throws Exception {
        JSONArray jsonArr = new JSONArray();
        List ro = getUserAndPosts(departmentID);
        if(ro != null) {
            for(int iter = 0, len = ro.size(); iter < len; iter ++) {
                Object o[] = (Object[])ro.get(iter);
                JSONObject jso = new JSONObject();
                // Each JSON object carries the relation id plus the user id/name and post id/name;
                // a null list from a negative id gives an empty array.
                jso.put("id", ((Long)o[0]).longValue());
                User u = (User)o[1];
                jso.put("userid", u.getId());
                jso.put("username", u.getUsername());
                Post p = (Post)o[2];
                jso.put("postid", p.getId());
                jso.put("postname", p.getPostname());
                jsonArr.put(jso);
            }
        }
        return jsonArr;
    }
    
    public static boolean updateDepartmentName(long departmentID, String newName) throws Exception {
        // Negative ids and blank names are rejected before the database is touched.
        if(departmentID < 0 || StringUtils.isBlank(newName)) {
            return false;
        }
        boolean result = dao.updateDepartmentName(departmentID, newName);
        if(result) {    //更新缓存
            try{
                DepartmentCache.cacheNewName(departmentID, newName);
            }catch(Exception ex){
                DepartmentCache.reInit();
            }
        }
        return result;
    }
    
    public static boolean addDepartment(Department department) throws Exception {
        if(department == null) {
            return false;
        }
        // The id is reset to -1 so that a still-negative id after save means the insert did not
        // happen.
        department.setId(-1L);
        dao.save(department);
        if(department.getId() < 0l) {   //添加失败
            return false;
        }
        try{
            DepartmentCache.cache(department);
        }catch(Exception ex){
            DepartmentCache.reInit();
        }
        return true;
    }
    
    /**
     * 获取展示的部门名称
     * @param departmentID
     * @return
     */
    public static String getDepartmentShowName(long departmentID) {
        if(departmentID < 0) {
            return null;
        }
        return DepartmentCache.getShowDepartmentName(departmentID);
    }
    
    public static Long[] getDepartmentIDPath(long departmentID) {
        if(departmentID < 0) {
            return null;
        }
        return DepartmentCache.getDepartmentPath(departmentID);
    }
      
    public static boolean deleteDepartment(long departmentID) throws Exception { 
        boolean  result = dao.deleteByID(departmentID);
        if(result) {
            try{
                DepartmentCache.removeCache(departmentID);
            }catch(Exception ex){
                DepartmentCache.reInit();
            }
            //删除后需要刷新用户中部门与用户角色的关联关系
            try {
                // If this targeted refresh throws, the whole user cache is cleared instead.
                UserCache.refreshAfterDelDepartment(departmentID);
            } catch (Exception ex) {
                UserCache.removeAllCache();
            }
        }
        return result;
    }
    
    public static DepartmentTreeNode getRootNode() {
        return DepartmentCache.getRootNode();
    }
    
    public static JSONArray getAllDepartmentInfo(boolean withSecretAllDeaprtment) throws Exception {
        JSONArray result = new JSONArray();
        // The tree root always comes first. The department found through
        // JRoleControl.getDepartmentAllID follows only when requested and present, and that lookup
        // can throw RuntimeException when its id cannot be resolved.
        result.put(DepartmentCache.getRootNode().createJSONConfig());
        if(withSecretAllDeaprtment) {
            Department secretAllDeaprtment = DepartmentCache.getDepartment(JRoleControl.getDepartmentAllID());
            if(secretAllDeaprtment != null) {
                result.put(secretAllDeaprtment.createJSONConfig());
            }
        }
        return result;
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * ternaries in getUserAndPosts can call this inline.
     */
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
