/*
 * Keeps an in-memory record per user: the user's direct role ids, department/post jobs and the
 * JRole objects those jobs carry. The record is loaded from UserDAO and JRoleControl the first
 * time a query needs that user. Each privilege query calls cache(uid) first. It then reads the
 * UserCacheInfo from userMap while synchronized on that entry, and merges what SRoleControl,
 * JRoleCache and EntryCache report for each role held. The cache*, remove* and refreshAfter*
 * methods patch entries in place after the underlying data changes, locking the same UserCacheInfo
 * instance so a reader holding that lock does not see an entry mid-update. Creating or dropping
 * one user's map entry goes through a per-id lock from IDLockCreator, while bulk updates work on a
 * copy of the map's values taken under the map's own monitor.
 */
package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.JRole;
import com.fr.fs.base.entity.SRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.JRoleControl;
import com.fr.fs.control.SRoleControl;
import com.fr.fs.dao.UserDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static, so one cache is shared by every caller that loads this class.
 */
public class UserCache {
    
    /**
     * The one DAO used both to find the user and to read the role and job relation sets when an
     * entry is built or its jobs are reloaded.
     */
    private static UserDAO userDao = UserDAO.getInstance();
    
    //对同步的id进行加锁.
    private static final IDLockCreator userIDLockCreator = new IDLockCreator();
    
    /**
     * 建一个用户信息缓存.
     * key - 用户id
     * value - UserCacheInfo
     */
    private static Map userMap = new Hashtable(128);
    
    /**
     * Class objects passed to RelationObject.getValue to pick the post, department and role ids
     * out of a relation; each is filled by loadClass on first use through the assignment inside
     * the ternary expressions below, then reused.
     */
    static Class postClass;
    static Class departmentClass;
    static Class sroleClass;

    //缓存id为uid的用户
    public static void cache(long uid) throws Exception {
        // Negative ids are ignored, so nothing is stored and later lookups for such an id find no
        // entry.
        if (uid < 0)
            return;
        
        // The per-id lock makes the containment check and the put below one step for this user, so
        // two threads asking for the same uncached user load it from the database only once.
        Object lock = userIDLockCreator.getIDLock(uid);    
        try {
        	synchronized (lock) {
        		// Checked again inside the lock because another thread may have cached the user
        		// while this one waited.
        		if (userMap.containsKey(new Long(uid)))//已经缓存了.
        		    return;
        		
        		// The entry is built in full before it is put in the map, so no other thread can
        		// reach a half-filled one. A null result (no such user) stores nothing, and the
        		// next call queries the database again.
        		UserCacheInfo userCache = createUserCacheInfo(uid);
        		if (userCache != null) {
        		    userMap.put(new Long(uid), userCache);
        		}
        	}        		
        } finally {
            // Released in finally so the id lock is given back even when the database load throws;
            // the exception still reaches the caller.
            userIDLockCreator.releaseIDLock();
        }
    }
    
    //缓存用户的职位信息.
    public static void cacheJob(long uid, long departmentid, long postid) throws Exception {
        // Only a user already in the map is touched; for an uncached user the call does nothing,
        // and the job is read from the database when the entry is first built.
        if (uid < 0 || departmentid < 0 || postid < 0)
            return;
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        if (userCache != null) {
            synchronized (userCache) {
                // HashSet.add returns false for a job already held, so a repeated call skips the
                // JRoleControl lookup; whether two Job objects count as the same rests on Job's
                // equals and hashCode.
                if (userCache.jobSet.add(new Job(departmentid, postid))) {//职位新加入.
                    //缓存role
                    List list = JRoleControl.getJRole(departmentid, postid);
                    // A null list from JRoleControl adds no roles for this job, but the job itself
                    // stays recorded.
                    if (list != null) {
                        int sz = list.size();
                        for (int index = 0; index < sz; index ++) {
                            JRole jrole = (JRole)list.get(index);
                            userCache.jroleSet.add(jrole);
                        }
                    }
                }
            }//end synchronized.
        }
    }
    
    //刷新缓存中的job信息.
    public static void refreshCacheJob(long uid) throws Exception {
        if (uid < 0)
            return;
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        if (userCache != null) {
            synchronized (userCache) {
                //先清空
                userCache.jobSet.clear();
                // Both sets are emptied before the reload so jobs and roles dropped in the
                // database do not survive; the work runs under the entry's lock, so privilege
                // readers wait until it ends.
                userCache.jroleSet.clear();
                
                //再从数据库中取出来
                Set jobSet = userDao.getJobSet(uid);
                for (Iterator iter = jobSet.iterator(); iter.hasNext(); ) {
                    RelationObject object = (RelationObject)iter.next();
                    // The casts require getValue to hand back Long ids for the post and department
                    // classes; anything else ends the reload with a ClassCastException.
                    long postid = ((Long)object.getValue(postClass == null ? postClass = loadClass("com.fr.fs.base.entity.Post") : postClass)).longValue();
                    long departmentid = ((Long)object.getValue(departmentClass == null ? departmentClass = loadClass("com.fr.fs.base.entity.Department") : departmentClass)).longValue();
                    //职位
                    userCache.jobSet.add(new Job(departmentid, postid));
                    //role
                    List list = JRoleControl.getJRole(departmentid, postid);
                    if (list != null) {
                        int sz = list.size();
                        for (int index = 0; index < sz; index ++) {
                            JRole jrole = (JRole)list.get(index);
                            userCache.jroleSet.add(jrole);
                        }
                    }
                }
            }//end synchronized.
        }
    }
    
    //缓存用户的角色
    public static void cacheSRole(long uid, SRole sole) {
        // A null role or a negative role id is ignored; the uid is not range-checked, and an
        // uncached uid makes the call a no-op.
        if (sole == null || sole.getId() < 0)
            return;
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        if (userCache != null) {
            synchronized (userCache) {
                // Role ids are stored as Long, which is what every privilege reader casts each
                // element of sroleSet to.
                userCache.sroleSet.add(new Long(sole.getId()));
            }
        }
    }
    
    //移除用户的角色
    public static void removeCacheSRole(long uid, SRole sole) {
        if (sole == null || sole.getId() < 0)
            return;
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        if (userCache != null) {
            synchronized (userCache) {
                // Long compares by value, so a fresh Long with the same id finds and removes the
                // stored element.
                userCache.sroleSet.remove(new Long(sole.getId()));
            }
        }
    }
    
    //从数据库中提取该用户的缓存信息。
    private static UserCacheInfo createUserCacheInfo(long uid) throws Exception {
        // Returns null when the DAO finds no user, and cache() then stores nothing.
        User user = userDao.findByID(uid);
        if (user != null) {
            UserCacheInfo userCache = new UserCacheInfo();
        
	        //======直接角色=============
	        Set roleSet = userDao.getRoleSet(user.getId());
	        for (Iterator iter = roleSet.iterator(); iter.hasNext(); ) {
	            RelationObject object = (RelationObject)iter.next();
	            // Whatever RelationObject yields for the SRole class is stored as is; readers
	            // later cast each element to Long.
	            userCache.sroleSet.add(object.getValue(sroleClass == null ? sroleClass = loadClass("com.fr.fs.base.entity.SRole") : sroleClass));
	        }
	            
	        //=======职位角色============
	        Set jobSet = userDao.getJobSet(user.getId());
	        // Same per-job steps as refreshCacheJob: one Job per relation plus every JRole
	        // JRoleControl lists for that department and post pair.
	        for (Iterator iter = jobSet.iterator(); iter.hasNext(); ) {
	            RelationObject object = (RelationObject)iter.next();
	            long postid = ((Long)object.getValue(postClass == null ? postClass = loadClass("com.fr.fs.base.entity.Post") : postClass)).longValue();
	            long departmentid = ((Long)object.getValue(departmentClass == null ? departmentClass = loadClass("com.fr.fs.base.entity.Department") : departmentClass)).longValue();
	            //职位
	            userCache.jobSet.add(new Job(departmentid, postid));
	            //role
	            List list = JRoleControl.getJRole(departmentid, postid);
	            if (list != null) {
	                int sz = list.size();
	                for (int index = 0; index < sz; index ++) {
	                    JRole jrole = (JRole)list.get(index);
	                    userCache.jroleSet.add(jrole);
	                }
	            }
	        }
	        return userCache;
        }
        return null;
    }
    
    
    /**
     * Every user is reloaded from the database on its next query, because each query calls cache
     * first.
     */
    public static void removeAllCache() {
    	// Hashtable methods already lock on the table itself, so this block holds the same monitor
    	// getAllCacheList uses while it copies values.
    	synchronized (userMap) {
    		userMap.clear();
    	} 
    }
    
    //清除id为uid的用户缓存
    public static void removeCache(long uid) {
        if (uid < 0)
            return;

        // Uses the same per-id lock as cache(), so a removal cannot fall between cache's
        // containment check and its put for this user.
        Object lock = userIDLockCreator.getIDLock(uid);    
        try {
        	synchronized (lock) {
            	userMap.remove(new Long(uid));
        	}
        } finally {
            userIDLockCreator.releaseIDLock();
        }
    }
    
    /**
     * 取得该用户的所有直接角色名称
     * @param uid id
     * @return 用户角色名称
     */
    public static Set getAllSRoleNames(long uid) {
        if (uid < 0) {
            return null;
        }
        
        // Load failures are logged and swallowed; the method falls through to the map lookup and
        // returns null if no entry exists.
        try {
	        cache(uid);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        if (userCache != null) {
            synchronized (userCache) {
	            Set sroleNameSet = new HashSet();
	            
	            for (Iterator iter = userCache.sroleSet.iterator(); iter.hasNext(); ) {
	                Long sroleId = (Long)iter.next();
	                // Each direct role id except the super role is checked against SRoleCache, and
	                // ids missing there are dropped from this user's set through the iterator, so
	                // reading also trims the cached entry.
	                if (sroleId.longValue() != SRoleControl.getSuperSRoleID()) {//超级角色不需清除缓存
		                if (!SRoleCache.containCache(sroleId)) {
		                    iter.remove();
		                }
	                }
	                // Ids whose name resolves to null add nothing, so the result can be empty but
	                // is a new non-null set whenever an entry exists.
	                String sroleName = SRoleControl.getSRoleName(sroleId);
	                if (sroleName != null)
	                    sroleNameSet.add(sroleName);
	            }
	            
	            return sroleNameSet;
            }
        }
        // Null here means no entry: the DAO found no user, or loading threw and was only logged.
        return null;
    }
    
    //获得该用户的所有图表权限
    public static Set getAllChartletPrivileges(long uid) {
        if (uid < 0)
            return null;
        try {
	        cache(uid);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        if (userCache != null) {
	        synchronized (userCache) {
	            // A fresh HashSet per call collapses privileges granted by several roles into one
	            // element, and changes to the returned set do not touch the cache.
	            Set tempSet = new HashSet();
	            
	            for (Iterator iter = userCache.sroleSet.iterator(); iter.hasNext(); ) {
	                Long sroleId = (Long)iter.next();
	                if (sroleId.longValue() != SRoleControl.getSuperSRoleID()) {//超级角色不需清除缓存
		                if (!SRoleCache.containCache(sroleId)) {
		                    iter.remove();
		                }
	                }
	                List list = SRoleControl.getAllChartletPrivileges(sroleId);
	                if (list != null) {
	                    int sz = list.size();
	                    for (int index = 0; index < sz; index ++) {
	                        tempSet.add(list.get(index));
	                    }
	                }
	            }
	            // Job roles are trimmed the same way against JRoleCache, with no super-role
	            // exception on this side.
	            for (Iterator iter = userCache.jroleSet.iterator(); iter.hasNext(); ) {
	                JRole jrole = (JRole)iter.next();
	                if (!JRoleCache.containCache(jrole.getId())) {
	                    iter.remove();
	                }
	                List list = JRoleCache.getAllChartletPrivileges(jrole.getId());
	                if (list != null) {
	                    int sz = list.size();
	                    for (int index = 0; index < sz; index ++) {
	                        tempSet.add(list.get(index));
	                    }
	                }
	            }
	            return tempSet;
	        }
        }
        return null;
    }
    
    
    //获得该用户的所有条目权限
    public static Set getAllEntryPrivileges(long uid) {
        if (uid < 0)
            return null;
        try {
	        cache(uid);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        
        if (userCache != null) {
	        synchronized (userCache) {
	            // Same union as getAllChartletPrivileges, drawing entry privileges from
	            // SRoleControl and JRoleCache instead.
	            Set tempSet = new HashSet();
	            
	            for (Iterator iter = userCache.sroleSet.iterator(); iter.hasNext(); ) {
	                Long sroleId = (Long)iter.next();
	                if (sroleId.longValue() != SRoleControl.getSuperSRoleID()) {//超级角色不需清除缓存
		                if (!SRoleCache.containCache(sroleId)) {
		                    iter.remove();
		                }
	                }
	                List list = SRoleControl.getAllEntryPrivileges4Obj(sroleId);
	                if (list != null) {
	                    int sz = list.size();
	                    for (int index = 0; index < sz; index ++) {
	                        tempSet.add(list.get(index));
	                    }
	                }
	            }
	            for (Iterator iter = userCache.jroleSet.iterator(); iter.hasNext(); ) {
	                JRole jrole = (JRole)iter.next();
	                if (!JRoleCache.containCache(jrole.getId())) {
	                    iter.remove();
	                }
	                List list = JRoleCache.getAllEntryPrivileges(jrole.getId(), true);
	                if (list != null) {
	                    int sz = list.size();
	                    for (int index = 0; index < sz; index ++) {
	                        tempSet.add(list.get(index));
	                    }
	                }
	            }
	            return tempSet;
	        }
        }
        return null;
    }
    
    //获得该用户的所有模块权限
    public static Set getAllModulePrivileges(long uid) {
        if (uid < 0)
            return null;
        try {
	        cache(uid);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        if (userCache != null) {
            synchronized (userCache) {
	            // Same union again, for module privileges.
	            Set tempSet = new HashSet();
	            
	            for (Iterator iter = userCache.sroleSet.iterator(); iter.hasNext(); ) {
	                Long sroleId = (Long)iter.next();
	                if (sroleId.longValue() != SRoleControl.getSuperSRoleID()) {//超级角色不需清除缓存
		                if (!SRoleCache.containCache(sroleId)) {
		                    iter.remove();
		                }
	                }
	                List list = SRoleControl.getAllModulePrivileges(sroleId);
	                if (list != null) {
	                    int sz = list.size();
	                    for (int index = 0; index < sz; index ++) {
	                        tempSet.add(list.get(index));
	                    }
	                }
	            }
	            for (Iterator iter = userCache.jroleSet.iterator(); iter.hasNext(); ) {
	                JRole jrole = (JRole)iter.next();
	                if (!JRoleCache.containCache(jrole.getId())) {
	                    iter.remove();
	                }
	                List list = JRoleCache.getAllModulePrivileges(jrole.getId());
	                if (list != null) {
	                    int sz = list.size();
	                    for (int index = 0; index < sz; index ++) {
	                        tempSet.add(list.get(index));
	                    }
	                }
	            }
	            return tempSet;
	        }
        }
        return null;
    }
    
    //判断该用户是否有权对图表进行某种操作
    public static boolean containChartletPrivilege(long uid, long chileId) {
        if (uid < 0 || chileId < 0)
            return false;
        try {
	        cache(uid);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        if (userCache != null) {
            synchronized (userCache) {
	            // Stops at the first role that grants the privilege, direct roles before job
	            // roles; unlike the get-all methods, these checks trim no role ids.
	            for (Iterator iter = userCache.sroleSet.iterator(); iter.hasNext(); ) {
	                Long sroleId = (Long)iter.next();
	                if (SRoleControl.containChartletPrivilege(sroleId.longValue(), chileId)) {
	                    return true;
	                }
	            }
	            for (Iterator iter = userCache.jroleSet.iterator(); iter.hasNext(); ) {
	                JRole jrole = (JRole)iter.next();
	                if (JRoleCache.containChartletPrivilege(jrole.getId(), chileId)) {
	                    return true;
	                }
	            }
	            return false;
            }
        }
        // Reached when there is still no entry after the cache attempt, because the DAO found no
        // user or loading threw and was only logged; negative ids return false earlier instead.
        throw new RuntimeException("No user exist!");
    }
        
    //判断该用户是否有权对某一模块进行某种操作
    public static boolean containModulePrivilege(long uid, long moduleId) {
        if (uid < 0 || moduleId < 0)
            return false;
        try {
	        cache(uid);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        if (userCache != null) {
            synchronized (userCache) {
	            for (Iterator iter = userCache.sroleSet.iterator(); iter.hasNext(); ) {
	                Long sroleId = (Long)iter.next();
	                if (SRoleControl.containModulePrivilege(sroleId.longValue(), moduleId)) {
	                    return true;
	                }
	            }
	            for (Iterator iter = userCache.jroleSet.iterator(); iter.hasNext(); ) {
	                JRole jrole = (JRole)iter.next();
	                if (JRoleCache.containModulePrivilege(jrole.getId(), moduleId)) {
	                    return true;
	                }
	            }
	            return false;
            }
        }
        throw new RuntimeException("No user exist!");
    }
    
    //判断该用户是否有权对某一条目进行某种操作
    public static boolean containEntryPrivilege(long uid, int entryType, long objectId) {
        // An objectId of -1 passes this check, while any lower value returns false.
        if (uid < 0 || objectId < -1)
            return false;
        try {
	        cache(uid);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCache = (UserCacheInfo)userMap.get(new Long(uid));
        if (userCache != null) {
            synchronized (userCache) {
	            // The whole recursive folder walk runs while this one entry lock is held.
	            return containPrivilegeInCache(userCache, entryType, objectId);
            }
        }
        throw new RuntimeException("No user exist!");
    }
    
    /**
     * Checks direct roles, then job roles, for the given entry. Failing both, it moves to the
     * parent folder and repeats with type 0, so a grant on any ancestor folder covers the entry.
     * Example: entry 42 has no direct grant and its parent folder 7 is granted to a job role, so
     * the second call with type 0 and id 7 returns true. A negative parent id from EntryCache ends
     * the walk with false.
     */
    private static boolean containPrivilegeInCache(UserCacheInfo userCache, int typezz, long id) {
        for (Iterator iter = userCache.sroleSet.iterator(); iter.hasNext(); ) {
            Long sroleId = (Long)iter.next();
            if (SRoleControl.containEntryPrivilege(sroleId.longValue(), typezz, id)) {
                return true;
            }
        }
        for (Iterator iter = userCache.jroleSet.iterator(); iter.hasNext(); ) {
            JRole jrole = (JRole)iter.next();
            if (JRoleCache.containEntryPrivilege(jrole.getId(), typezz, id)) {
                return true;
            }
        }
        long pfid = EntryCache.getParentFolderID(typezz, id);
        if (pfid < 0)
            return false;
        return containPrivilegeInCache(userCache, 0, pfid);//父节点一定是文件夹
    }
    
    //删除部门后要调用此方法
    public static void refreshAfterDelDepartment(long departmentid) {
        // Works on a copy of the entries and locks each one in turn, so the map's monitor is not
        // held while the sets are scanned.
        List cacheList = getAllCacheList();
        int sz = cacheList.size();
        for (int index = 0; index < sz; index ++) {
            UserCacheInfo cache = (UserCacheInfo)cacheList.get(index);
            if (cache != null) {
                synchronized (cache) {//注意是同一个锁
	                //清除jobSet
	                for (Iterator iter = cache.jobSet.iterator(); iter.hasNext(); ) {
	                    Job job = (Job)iter.next();
	                    // Every job in the deleted department is removed, whatever its post.
	                    if (job.getDepartmentid() == departmentid) {
	                        iter.remove();
	                    }
	                }
	                
	                //清除role
	                Set roleSet = cache.jroleSet;
	                for (Iterator iter = roleSet.iterator(); iter.hasNext(); ) {
	                    JRole jrole = (JRole)iter.next();
	                    // Job roles are matched on their own department id, separately from the
	                    // jobs removed above.
	                    if (jrole.getDepartmentId() == departmentid) {
	                        // This removes through the iterator, so every role in the set is
	                        // checked.
	                        iter.remove();
	                    }
	                }
                }//end synchronized
            }
        }
    }
    
    //删除职位后要调用此方法
    public static void refreshAfterDelPost(long postid) {
        // Same pattern as refreshAfterDelDepartment, keyed on post instead of department.
        List cacheList = getAllCacheList();
        int sz = cacheList.size();
        for (int index = 0; index < sz; index ++) {
            UserCacheInfo cache = (UserCacheInfo)cacheList.get(index);
            if (cache != null) {
                synchronized (cache) {//同一个锁
	                for (Iterator iter = cache.jobSet.iterator(); iter.hasNext(); ) {
	                    Job job = (Job)iter.next();
	                    // Jobs with the deleted post are removed across all departments.
	                    if (job.getPostid() == postid) {
	                        iter.remove();
	                    }
	                }
	
	                //清除role
	                Set roleSet = cache.jroleSet;
	                for (Iterator iter = roleSet.iterator(); iter.hasNext(); ) {
	                    JRole jrole = (JRole)iter.next();
	                    if (jrole.getPostId() == postid) {
	                        iter.remove();
	                    }
	                }
                }//end synchronized
            }
        }
    }
    
    /**
     * Copies the values while holding the Hashtable's monitor, so puts, removals and clear cannot
     * change the map during iteration. An entry dropped after the copy is taken may still be
     * updated by the caller, which only changes an object no longer in the map.
     */
    private static List getAllCacheList() {
    	List cacheList;
    	
    	synchronized (userMap) {
        	cacheList = new ArrayList(userMap.size());

        	Set entrySet = userMap.entrySet();
        	for (Iterator iter = entrySet.iterator(); iter.hasNext(); ) {
        	    Map.Entry entry = (Map.Entry)iter.next();
        	    cacheList.add(entry.getValue());
        	}
    	}
    	return cacheList;
    }
    
    //删除职位角色后要调用此方法
    public static void refreshAfterDelJRole(long jroleId) {
        // Negative ids return at once without scanning any entry.
        if (jroleId < 0) {
            return;
        }
        // A JRole built from the id alone serves as the removal key, so matching relies on JRole's
        // equals and hashCode over what this instance carries.
        JRole delRole = new JRole(jroleId);
        List cacheList = getAllCacheList();
        int sz = cacheList.size();
        for (int index = 0; index < sz; index ++) {
            UserCacheInfo cache = (UserCacheInfo)cacheList.get(index);
            if (cache != null) {
                synchronized (cache) {//同一个锁
                    cache.jroleSet.remove(delRole);
                }//end synchronized
            }
        }
    }
    
    //修改职位角色后要调用此方法
    public static void refreshAfterUpdateJRole(JRole updJRole) {
        if (updJRole == null) {
            return;
        }
        List cacheList = getAllCacheList();
        int sz = cacheList.size();
        for (int index = 0; index < sz; index ++) {
            UserCacheInfo cache = (UserCacheInfo)cacheList.get(index);
            if (cache != null) {
                synchronized (cache) {//同一个锁
                    boolean exist = false;
                    Set jobSet = cache.jobSet;
                    for (Iterator iter = jobSet.iterator(); iter.hasNext(); ) {
                        Job job = (Job)iter.next();
                        // A zero department id on the role matches any job with its post, a zero
                        // post id matches any job in its department, and otherwise both must
                        // match. Example: a role with department 0 and post 5 matches jobs
                        // {(3,5)}, so it is added; against jobs {(3,6)} nothing matches and the
                        // role is removed.
                        if ((updJRole.getDepartmentId() == 0 && job.getPostid() == updJRole.getPostId()) || 
                                (updJRole.getPostId() == 0 && job.getDepartmentid() == updJRole.getDepartmentId()) || 
                                (job.getDepartmentid() == updJRole.getDepartmentId() && job.getPostid() == updJRole.getPostId())) {//exist
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        // HashSet.add keeps the element already stored when an equal role is
                        // present, so the updated object is stored only if no equal role was held.
                        cache.jroleSet.add(updJRole);
                    } else {
                        cache.jroleSet.remove(updJRole);
                    }
                }//end synchronized
            }
        }        
    }
    
    //删除显示角色后要调用此方法
    public static void refreshAfterDelSRole(long sroleId) {
        // Negative ids return at once without scanning any entry.
        if (sroleId < 0)
            return;
        List cacheList = getAllCacheList();
        int sz = cacheList.size();
        for (int index = 0; index < sz; index ++) {
            UserCacheInfo cache = (UserCacheInfo)cacheList.get(index);
            if (cache != null) {
                synchronized (cache) {//同一个锁
                    // Removes the id from every cached user, matching the stored Long by value.
                    cache.sroleSet.remove(new Long(sroleId));
                }
            }
        }
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the ternary
     * expressions above need no exception handling of their own.
     */
    static Class loadClass(String className) {
        Class clazz = null;

        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }

        return clazz;
    }
    
}
