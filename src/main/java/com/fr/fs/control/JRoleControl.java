/*
 * Manages roles that pair a department with a post, together with their chartlet, module and entry
 * privileges. Writes go to JRoleDAO; deletes, reassignments and privilege updates run inside a
 * lock object obtained from IDLockCreator for the role id. Afterwards JRoleCache or UserCache is
 * refreshed, with a full reinit or cache clear if refreshing throws. The ids of the
 * all-departments and all-posts records are looked up once by localized name and kept in static
 * fields; getJRole uses them to include roles defined for every department or every post.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.JRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.JRoleCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.DepartmentDAO;
import com.fr.fs.dao.JRoleDAO;
import com.fr.fs.dao.PostDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class JRoleControl {
    
    private static JRoleDAO jroleDao = JRoleDAO.getInstance();
    
    /**
     * Hands out a lock object for a role id; callers synchronize on it and call releaseIDLock in
     * finally.
     */
    private static final IDLockCreator jroleDaoIDLockCreator = new IDLockCreator();
    
    /**
     * The value encodes state: below -1 means the lookup is still to be tried, -1 means retries
     * are used up and every call throws, and 0 or more is the resolved id.
     */
    private static long DEPARTMENT_ALL = -5;   //所有部门中id
    private static long POST_ALL = -5;         //所有职务中id
    
    /**
     * These localized names serve as the lookup keys for the special records and also as the
     * monitors that guard the lazy lookups.
     */
    public static final String DEPARTMENT_ALL_NAME = Inter.getLocText("Platform_Department_All");
    public static final String POST_ALL_NAME = Inter.getLocText("Platform_Post_All");
    

    /**
     * A resolved id is returned without locking. Otherwise the lookup runs under the name's
     * monitor and is rechecked there, so a thread that waited uses a result found meanwhile.
     * Starting from -5, four failed calls step the value through -4, -3 and -2 to -1, each
     * throwing; after that, calls throw without querying.
     */
    public static long getDepartmentAllID() {
        if (DEPARTMENT_ALL == -1) {
            throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
        }
        if (DEPARTMENT_ALL >= 0) {
            return DEPARTMENT_ALL;
        }
        synchronized (DEPARTMENT_ALL_NAME) {
            if (DEPARTMENT_ALL < -1) {
                try {
                    Department d = DepartmentDAO.getInstance().findByDepartmentName(DEPARTMENT_ALL_NAME);
                    long id = -1;
                    if (d != null) {
                        id = d.getId();
                    }
                    // A missing record and an exception both leave the field unchanged here, so
                    // the increment below counts either one as a single failed attempt.
                    if (id < 0) {
                        FRContext.getLogger().error("Can not find no-check-department!");
                    } else {
                        DEPARTMENT_ALL = id;
                    }
                } catch (Exception ex) {
                    FRContext.getLogger().error(ex.getMessage(), ex);
                }
                if (DEPARTMENT_ALL < 0) {
                    // 每次失败向 -1 靠近，到 -1 后不再重试
                    DEPARTMENT_ALL += 1;
                    throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
                }
            }
            return DEPARTMENT_ALL;
        }
    }
    
    /**
     * Uses the same lazy, bounded-retry lookup as getDepartmentAllID, keyed by the post name and
     * guarded by its own monitor.
     */
    public static long getPostAllID() {
        if (POST_ALL == -1) {
            throw new RuntimeException("[POST_ALL] inited failed!");
        }
        if (POST_ALL >= 0) {
            return POST_ALL;
        }
        synchronized (POST_ALL_NAME) {
            if (POST_ALL < -1) {
                try {
                    Post p = PostDAO.getInstance().findByPostName(POST_ALL_NAME);
                    long id = -1;
                    if (p != null) {
                        id = p.getId();
                    }
                    if (id < 0) {
                        FRContext.getLogger().error("Can not find no-check-post!");
                    } else {
                        POST_ALL = id;
                    }
                } catch (Exception ex) {
                    FRContext.getLogger().error(ex.getMessage(), ex);
                }
                if (POST_ALL < 0) {
                    POST_ALL += 1;
                    throw new RuntimeException("[POST_ALL] inited failed!");
                }
            }
            return POST_ALL;
        }
    }

    
    public static List getAllJRole() throws Exception {
        return jroleDao.findAll();
    }
    
    /**
     * Roles whose department or post name resolves to null are left out; the rest get
     * departmentname and postname added to their own JSON config.
     */
    public static JSONArray getAllJRoleInfo() throws Exception {
        JSONArray jsonArr = new JSONArray();
        List l = getAllJRole();
        if(l != null) {
            for(int iter = 0, len = l.size(); iter < len; iter ++) {
                JRole jf = (JRole)l.get(iter);
                JSONObject jsonObj = jf.createJSONConfig();
                String departmentName = DepartmentControl.getDepartmentShowName(jf.getDepartmentId());
                String postName = PostControl.getPostName(jf.getPostId());
                if(departmentName != null && postName != null) {
                    jsonObj.put("departmentname", departmentName);
                    jsonObj.put("postname", postName);
                    jsonArr.put(jsonObj);
                }
            }
        }
        return jsonArr;
    }
    
    /**
     * 需要筛选出 all-deaprtment & all-post
     * @param departmentID
     * @param postID
     * @return
     * @throws Exception
     */
    public static List getJRole(long departmentID, long postID) throws Exception {
        // Returns null for negative ids and for the all-post or all-department ids themselves;
        // these checks can throw if those special ids cannot be resolved.
        if(postID < 0 || postID == getPostAllID()) {
            return null;
        }
        if(departmentID < 0 || departmentID == getDepartmentAllID()) {
            return null;
        }
        List l = new ArrayList();
        // The department list is the department's id path with the all-departments id appended.
        // Example: path [1, 4] gives [1, 4, ALL]; a null path gives just [ALL].
        Long departmentPath[] = DepartmentControl.getDepartmentIDPath(departmentID);
        Long departmentPathLong[] = null;
        if(departmentPath == null) {
            departmentPathLong = new Long[1];
        } else {
            departmentPathLong = new Long[departmentPath.length + 1];
            for(int iter = 0; iter < departmentPath.length; iter ++) {
                departmentPathLong[iter] = departmentPath[iter];
            }
        }
        departmentPathLong[departmentPathLong.length - 1] = new Long(getDepartmentAllID());
        // Two queries run over the same department list: first roles with this exact post, then
        // roles with the all-posts id. Their results are concatenated in that order.
        List l1 = jroleDao.findByPostAndDepartment(new Long(postID), departmentPathLong);        //具体departmentID，具体的postID
        if(l1 != null) {
            l.addAll(l1);
        }
        List l2 = jroleDao.findByPostAndDepartment(new Long(getPostAllID()), departmentPathLong);    //具体departmentID，all-postID
        if(l2 != null) {
            l.addAll(l2);
        }
        return l;
    }
    
    public static JRole getJRole(long id) throws Exception {
        if(id < 0) {
            return null;
        }
        return jroleDao.findByID(id);
    }
    
    /**
     * The role is inserted first. Only if that succeeds are the non-null privilege sets written,
     * each followed by a cache refresh read back from the DAO. Returns the new id, or -1 when the
     * insert fails.
     */
    public static long addJRole(JRole jfunction, Set chartletPrivilegeID, Set modulePrivilegeID, Set entryPrivilegeID) throws Exception {
        jfunction.setId(-1L);
        boolean addResult = addJRole(jfunction);
        if(addResult) {
            if(chartletPrivilegeID != null) {
                // Calling toArray with a typed array throws ArrayStoreException unless every
                // element is a Long; for entries the elements must be EntryTypeAndID.
                List addPrivChartID1 = Arrays.asList(chartletPrivilegeID.toArray(new Long[chartletPrivilegeID.size()]));
                jroleDao.updateChartletPrivileges(jfunction.getId(), addPrivChartID1, null);
                try{
                    JRoleCache.refreshChartletPrivileges(jfunction.getId(), jroleDao.getChartletPrivileges(jfunction.getId()));
                }catch(Exception ex){
                    JRoleCache.reInitCache();
                }
            }
            if(modulePrivilegeID != null) {
                List addPrivModuleID2 = Arrays.asList(modulePrivilegeID.toArray(new Long[modulePrivilegeID.size()]));
                jroleDao.updateModulePrivileges(jfunction.getId(), addPrivModuleID2, null);
                try{
                    JRoleCache.refreshModulePrivileges(jfunction.getId(), jroleDao.getModulePrivileges(jfunction.getId()));
                }catch(Exception ex){
                    JRoleCache.reInitCache();
                }
            }
            if(entryPrivilegeID != null) {
                List addPrpivEntryID3 = Arrays.asList(entryPrivilegeID.toArray(new EntryTypeAndID[entryPrivilegeID.size()]));
                jroleDao.updateEntryPrivileges(jfunction.getId(), addPrpivEntryID3, null);
                try{
                    JRoleCache.refreshEntryPrivileges(jfunction.getId(), jroleDao.getEntryPrivileges(jfunction.getId()));
                }catch(Exception ex){
                    JRoleCache.reInitCache();
                }
            }
            return jfunction.getId();
        }
        
        return -1;
    }
    
    /**
     * The id is reset to -1 so that only an id assigned by save, zero or more, counts as success.
     * A cache error then triggers JRoleCache.reInitCache, but the method still returns true.
     */
    public static boolean addJRole(JRole jfunction) throws Exception {
        if(jfunction == null) {
            return false;
        }
        jfunction.setId(-1L);
        jroleDao.save(jfunction);
        if(jfunction.getId() < 0) {    //插入失败
            return false;
        }
        try{
            JRoleCache.cacheNew(jfunction);
        }catch(Exception ex){
            JRoleCache.reInitCache();
        }
        return true;
    }
    
    public static boolean deleteJRole(long roleID) throws Exception {
        if(roleID < 0) {
            return false;
        }
        boolean detele = false;
        // The lock is held only around the database call, and releaseIDLock runs in finally, so
        // the lock is released even when the delete throws.
        Object lock = jroleDaoIDLockCreator.getIDLock(roleID);
        try{
            synchronized (lock) {
                detele = jroleDao.deleteByID(roleID);      //并发
            }
        }finally{
            jroleDaoIDLockCreator.releaseIDLock();
        }
        if(detele) {
            try {
                // If this refresh throws, the whole user cache is cleared instead.
                UserCache.refreshAfterDelJRole(roleID);
            } catch (Exception ex) {
                UserCache.removeAllCache();
            }
        }
        return detele;
    }
    
    public static boolean updateDepartmentAndPost(long roleID, long departmentID, long postID) throws Exception {
        if(roleID < 0) {
            return false;
        }
        JRole jrole = null; 
        boolean update = false;
        Object lock = jroleDaoIDLockCreator.getIDLock(roleID);
        try{
            synchronized (lock) {
                // Department and Post are built from bare ids. The row is re-read inside the lock
                // so the user-cache refresh below sees the state this update wrote.
                update = jroleDao.update(roleID, new Department(departmentID), new Post(postID));      //并发
                if(update) {
                    jrole = jroleDao.findByID(roleID);
                }
            }
        }finally{
            jroleDaoIDLockCreator.releaseIDLock();
        }
        if(update) {
            try {
                UserCache.refreshAfterUpdateJRole(jrole);
            } catch (Exception ex) {
                UserCache.removeAllCache();
            }
        }
        return update;
    }
    
    /**
     * These lookups are served from JRoleCache without a database call.
     */
    public static List getAllChartletPrivileges(long roleID) {
        return JRoleCache.getAllChartletPrivileges(roleID);
    }
    
    public static List getAllEntryPrivileges(long roleID) {
        return JRoleCache.getAllEntryPrivileges(roleID, false);
    }
    
    public static List getAllModulePrivileges(long roleID) {
        return JRoleCache.getAllModulePrivileges(roleID);
    }

    /**
     * Negative role or chartlet ids return false without consulting the cache.
     */
    public static boolean containChartletPrivilege(long roleID, long chartletID) {
        if (roleID < 0 || chartletID < 0) {
            return false;
        }
        return JRoleCache.containChartletPrivilege(roleID, chartletID);
    }

    public static boolean containModulePrivilege(long roleID, long moduleID) {
        if (roleID < 0 || moduleID < 0) {
            return false;
        }
        return JRoleCache.containModulePrivilege(roleID, moduleID);
    }

    public static boolean containEntryPrivilege(long roleID, int entryTypeID, long entryID) {
        // Unlike the other checks, an entry id of -1 is passed on to the cache; only values below
        // -1 are rejected.
        if (roleID < 0 || entryID < -1) {
            return false;
        }
        return JRoleCache.containEntryPrivilege(roleID, entryTypeID, entryID);
    }

    /**
     * Null sets become empty lists, so the DAO always receives two lists. After the lock is
     * released, the cache is refreshed with the full privilege list read back from the DAO.
     */
    public static void updateChartletPrivileges(long roleID, Set addSet, Set delSet) throws Exception {
        if(roleID < 0) {
            return;
        }
        Object lock = jroleDaoIDLockCreator.getIDLock(roleID);
        try{
            synchronized (lock) {
                List addList = new ArrayList();
                if(addSet != null) {
                    addList.addAll(addSet);
                }
                List delList = new ArrayList();
                if(delSet != null) {
                    delList.addAll(delSet);
                }                
                jroleDao.updateChartletPrivileges(roleID, addList, delList);
            }
        }finally{
            jroleDaoIDLockCreator.releaseIDLock();
        }
        try{
            JRoleCache.refreshChartletPrivileges(roleID, jroleDao.getChartletPrivileges(roleID));
        }catch(Exception ex){
            JRoleCache.reInitCache();
        }
    }
    
    /**
     * Follows the same steps as updateChartletPrivileges, applied to module privileges.
     */
    public static void updateModulePrivileges(long roleID, Set addSet, Set delSet) throws Exception {
        if(roleID < 0) {
            return;
        }
        Object lock = jroleDaoIDLockCreator.getIDLock(roleID);
        try{
            synchronized (lock) {
                List addList = new ArrayList();
                if(addSet != null) {
                    addList.addAll(addSet);
                }
                List delList = new ArrayList();
                if(delSet != null) {
                    delList.addAll(delSet);
                }                
                jroleDao.updateModulePrivileges(roleID, addList, delList);
            }
        }finally{
            jroleDaoIDLockCreator.releaseIDLock();
        }
        try{
            JRoleCache.refreshModulePrivileges(roleID, jroleDao.getModulePrivileges(roleID));
        }catch(Exception ex){
            JRoleCache.reInitCache();
        }
    }
    
    /**
     * Follows the same steps for entry privileges; the set elements are passed to the DAO
     * unchanged.
     */
    public static void updateEntryPrivileges(long roleID, Set addSet, Set delSet) throws Exception {
        if(roleID < 0) {
            return;
        }
        Object lock = jroleDaoIDLockCreator.getIDLock(roleID);
        try{
            synchronized (lock) {
                List addList = new ArrayList();
                if(addSet != null) {
                    addList.addAll(addSet);
                }
                List delList = new ArrayList();
                if(delSet != null) {
                    delList.addAll(delSet);
                }                
                jroleDao.updateEntryPrivileges(roleID, addList, delList);
            }
        }finally{
            jroleDaoIDLockCreator.releaseIDLock();
        }
        try{
            JRoleCache.refreshEntryPrivileges(roleID, jroleDao.getEntryPrivileges(roleID));
        }catch(Exception ex){
            JRoleCache.reInitCache();
        }
    }
}
