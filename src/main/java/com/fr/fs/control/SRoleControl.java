/*
 * Manages roles (creation, deletion, renaming, user membership, and chartlet, module and entry
 * privileges), writing through SRoleDAO and keeping SRoleCache in step. Each write goes to the DAO
 * first, and the cache is then refreshed from what the DAO reads back. If a cache refresh fails,
 * the whole cache is reinitialised, or cleared in the case of UserCache. Privilege writes and
 * deletion hold a per-role-ID lock. Privilege queries are answered from the cache, except for the
 * super role, whose ID is resolved lazily by name and which is granted everything.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.SRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.SRoleCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.SRoleDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SRoleControl {
    private static SRoleDAO sroleDao = SRoleDAO.getInstance();         //角色数据访问对象
    
    /**
     * Hands out one lock object per role ID, so writes to the same role are serialised while
     * different roles proceed in parallel; every getIDLock is paired with releaseIDLock in a
     * finally block.
     */
    private static final IDLockCreator sroleDaoIDLockCreator = new IDLockCreator();
    
    public static final String SUPER_ROLE_NAME = "SUPERROLE";//超级角色名
    public static final String COMPATIABLE_SUPER_SROLE_NAME = "超级管理员";//兼容以前版本的超级角色名
    
    /**
     * Negative values count down the remaining lookup attempts: -5 becomes -4, -3, -2 and finally
     * -1 after four failed lookups, and from then on every call throws at once.
     */
    private static long SUPER_ROLE_ID = -5; //超级角色ID，小于-1时表示尚未初始化，每次初始化失败加一
    
    /**
     * 获得超级管理员ID
     * @return 超级管理员ID
     */
    public static long getSuperSRoleID() {
    	// Lookups are exhausted, so fail without another database query.
    	if(SUPER_ROLE_ID == -1){
    		throw new RuntimeException("Get super role's id inited failed!");
    	}
    	
        // Fast path once the ID is known; resolved IDs are non-negative.
        if (SUPER_ROLE_ID >= 0) {
            return SUPER_ROLE_ID;
        }
        
        // SUPER_ROLE_NAME is a string literal, so all callers in the JVM lock on the same interned
        // object.
        synchronized (SUPER_ROLE_NAME) {
        	// Re-check under the lock: this returns the value another thread stored while this one
        	// was waiting for the lock.
        	if(SUPER_ROLE_ID >= -1)
        		return SUPER_ROLE_ID;
        	
        	try{
        		SRole role = sroleDao.findByRoleName(SUPER_ROLE_NAME);
        		// Fall back to the legacy name and rename that role to SUPER_ROLE_NAME, so later
        		// starts find it by the new name. A failed rename is ignored; the role's ID is
        		// still used.
        		if(role == null ){
        			role = sroleDao.findByRoleName(COMPATIABLE_SUPER_SROLE_NAME);
        			if(role != null){
        				try{
        					sroleDao.updateRoleName(role.getId(), SUPER_ROLE_NAME);
        				}catch (Exception e) {
						}
        			}
        		}
        		
        		// A missing role maps to -1, so it is logged and leaves SUPER_ROLE_ID unchanged
        		// rather than storing -1.
        		long superSroleID = role == null ? -1 : role.getId();
	        	if (superSroleID < 0) {
	                FRContext.getLogger().error("Can not find super role!");
	            } else {
	                SUPER_ROLE_ID = superSroleID;
	            }
        	}catch(Exception e){
        		FRContext.getLogger().error( e.getMessage(), e);
        	}
        	
        	if(SUPER_ROLE_ID < 0){
        		SUPER_ROLE_ID++;
        		throw  new RuntimeException("Get super role's id inited failed!");
        	}
        	return SUPER_ROLE_ID;
            
        }
    }    
    
    /**
     * 获得角色
     * @param sroleID
     * @return 角色
     * @throws Exception
     */
    public static SRole getSRole(long sroleID) throws Exception {
        if (sroleID < 0) {
            return null;
        }
        return sroleDao.findByID(sroleID);
    }

    /**
     * 添加角色
     * @param sRole
     * @param usersID
     * @param chartlets
     * @param modules
     * @param rjts
     * @return 新角色id
     * @throws Exception
     */
    public static long addSRole(SRole sRole, long[] usersID, 
    		Set chartlets, Set modules, Set rjts) 
    throws Exception {
    	// Forces the insert path; the inner addSRole also resets the ID before saving.
    	sRole.setId(-1);
    	
        if (addSRole(sRole)) {
        	// Members and privileges are attached only after the save has produced an ID, because
        	// every later call keys on sRole.getId().
        	if(usersID != null)
        		addUsers(sRole.getId(), usersID);
        	if (chartlets != null) {
        		// toArray into Long[] throws ArrayStoreException unless every element of chartlets
        		// is a Long; the same holds for modules, and rjts must hold EntryTypeAndID.
        		// Passing null as the deletion list means a new role only gains privileges.
        		List chartletsL = Arrays.asList(chartlets.toArray(new Long[chartlets.size()]));
				sroleDao.updateChartletPrivileges(sRole.getId(), chartletsL,
						null);
				try {
					// The cache is refreshed from the DAO's read-back, not from the input set, so
					// it matches what was stored.
					SRoleCache.refreshChartletPrivileges(sRole.getId(),
							sroleDao.getChartletPrivileges(sRole.getId()));
				} catch (Exception e) {
					SRoleCache.reInitCache();
				}
			}
			
			if (modules != null) {
				List modulesL = Arrays.asList(modules.toArray(new Long[modules.size()]));
				sroleDao.updateModulePrivileges(sRole.getId(), modulesL, null);
				try {
					SRoleCache.refreshModulePrivileges(sRole.getId(),
							sroleDao.getModulePrivileges(sRole.getId()));
				} catch (Exception e) {
					SRoleCache.reInitCache();
				}
			}
			
			if (rjts != null) {
				List rjtsL = Arrays.asList(rjts.toArray(new EntryTypeAndID[rjts.size()]));
				sroleDao.updateEntryPrivileges(sRole.getId(), rjtsL, null);
				try {
					SRoleCache.refreshEntryPrivileges(sRole.getId(),
							sroleDao.getEntryPrivileges(sRole.getId()));
				} catch (Exception e) {
					SRoleCache.reInitCache();
				}
			}
			return sRole.getId();
		}
        // -1 signals that the save did not produce an ID; no members or privileges were written.
        return -1;
    }
    
    
    
    
    
    /**
     * 添加角色
     * @param sRole
     * @return 是否添加成功
     * @throws Exception
     */
    public static boolean addSRole(SRole sRole) throws Exception {
        if (sRole == null) {
            return false;
        }
        
        sRole.setId(-1);
        // Success is judged by the DAO assigning a non-negative ID to sRole; an ID still at -1
        // means the save did not take.
        sroleDao.save(sRole);
        if (sRole.getId() >= 0) {
            try {
                // A cache failure does not undo the save; the cache is rebuilt instead and the
                // method still reports success.
                SRoleCache.cacheNew(sRole);
            } catch (Exception e) {
                SRoleCache.reInitCache();
            }
            
            return true;
        }
        
        return false;
    }
    

    /**
     * 获得所有角色
     * @return 所有角色
     * @throws Exception
     */
    public static List getAllSRole() throws Exception {
        List list = sroleDao.findAll();
        if (list != null) {
            // List.remove uses equals, so this drops the element equal to a role built from the
            // super ID, hiding the super role from listings. It throws if the super ID cannot be
            // resolved.
            list.remove(new SRole(getSuperSRoleID()));
        }
        return list;
    }

    
    
    /**
     * 获得所有角色信息
     * @return 所有角色的json描述
     * @throws Exception 
     */
    public static JSONArray getAllSRoleInfo() throws Exception {
    	 JSONArray ja = new JSONArray();
         // The super role is already excluded here, so the JSON never lists it.
         List sroles = getAllSRole();
         if (sroles != null) {
             int count = sroles.size();
             for (int i = 0; i < count; i++) {
                 ja.put(((SRole) sroles.get(i)).createJSONConfig());
             }
         }
         
         return ja;
    }
    
    /**
     * 删除角色
     * @param sroleID
     * @return 是否删除成功
     * @throws Exception
     */
    public static boolean deleteSRole(long sroleID) throws Exception {
        if (sroleID < 0) {
            return false;
        }
        
        boolean result = false;
        // Holding the per-ID lock keeps a deletion from interleaving with a privilege update on
        // the same role.
        Object roleIDLock = sroleDaoIDLockCreator.getIDLock(sroleID);
        try {
            synchronized(roleIDLock){
	        	result = sroleDao.deleteByID(sroleID);       
            }
        } finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        
        // Caches are touched only after a successful delete. The role cache drops the entry, and
        // the user cache drops the role from its users, or is cleared entirely if that fails.
        if (result) {
            try {
                SRoleCache.removeCache(sroleID);
            } catch (Exception e) {
                SRoleCache.reInitCache();
            }
            
            try {
                UserCache.refreshAfterDelSRole(sroleID);
            } catch (Exception e) {
                UserCache.removeAllCache();
            }   
        }
        
        return result;
    }

    
    /**
     * 获得角色名称
     * @param sroleID
     * @return 角色名称
     */
    public static String getSRoleName(long sroleID) {
        if (sroleID < 0) {
            return null;
        }
        // Served from the cache, not the DAO, so a role added outside these methods is seen only
        // after the cache is refreshed.
        return SRoleCache.getSRoleName(sroleID);
    }

    /**
     * 修改角色名称
     * @param sroleID
     * @param newName
     * @return 是否修改成功
     * @throws Exception
     */
    public static boolean updateSRoleName(long sroleID, String newName) throws Exception {
        // There is no negative-ID guard here; the DAO's boolean alone decides whether the cache is
        // updated.
        if (sroleDao.updateRoleName(sroleID, newName)) {
            try {
                SRoleCache.refreshSRoleName(sroleID, newName);
            } catch (Exception e) {
                SRoleCache.reInitCache();
            }   
            return true;
        }
        return false;
    }

    /**
     * 获得角色所有有权限图表
     * @param sroleID
     * @return 图表集合
     */
    public static List getAllChartletPrivileges(long sroleID) {
        // The super role gets every chartlet ID rather than its stored grants. Resolving the super
        // ID can throw, which propagates to every privilege query.
        if (sroleID == getSuperSRoleID()) {
            return ChartletControl.getAllChartletID();
        }
        return SRoleCache.getAllChartletPrivileges(sroleID);
    }

    
    /**
     * 获得角色所有日结账权限
     * @param sroleID
     * @return 日结账粒度列表
     */
    public static List getAllEntryPrivileges(long sroleID) {
        if (sroleID == getSuperSRoleID()) {
        	List result = new ArrayList(1);
        	// The super role gets a single-item list in string form; getAllEntryPrivileges4Obj
        	// returns the matching object, EntryTypeAndID(0, -1).
        	result.add("0-1");
            return result;
        }
        
        return SRoleCache.getAllEntryPrivileges(sroleID, false);
    }

    
    /**
     * 获得角色所有日结账权限
     * @param sroleID
     * @return 日结账粒度列表
     */
    public static List getAllEntryPrivileges4Obj(long sroleID) {
        if (sroleID == getSuperSRoleID()) {
        	List result = new ArrayList(1);
        	result.add(EntryTypeAndID.getInstance(0, -1L));
            return result;
        }
        
        return SRoleCache.getAllEntryPrivileges(sroleID, true);
    }
    
    
    /**
     * 获得所有常用功能权限
     * @param sroleID
     * @return 所有常用功能权限
     */
    public static List getAllModulePrivileges(long sroleID) {
        if (sroleID == getSuperSRoleID()) {
            return ModuleControl.getAllModuleIDs();
        }
        
        return SRoleCache.getAllModulePrivileges(sroleID);
    }

    
    /**
     * 判断role是否拥有图表的权限
     * @param sroleID
     * @param chartletID 图表id
     * @return 是否有权限
     */
    public static boolean containChartletPrivilege(long sroleID, long chartletID) {
        // The negative checks run before the super check, so invalid IDs never trigger the
        // super-role lookup.
        if (sroleID < 0 || chartletID < 0) {
            return false;
        }
        
        if (sroleID == getSuperSRoleID()) {
            return true;
        }
        return SRoleCache.containChartletPrivilege(sroleID, chartletID);
    }

    
    /**
     * 判断role是否有模块权限
     * @param sroleID
     * @param moduleID 模块id
     * @return 是否拥有模块的权限
     */
    public static boolean containModulePrivilege(long sroleID,
            long moduleID) {
        if (sroleID < 0 || moduleID < 0) {
            return false;
        }
        
        if (sroleID == getSuperSRoleID()) {
            return true;
        }
        return SRoleCache.containModulePrivilege(sroleID, moduleID);
    }
    
    /**
     * 判断role是否有日结账权限
     * @param sroleID
     * @param entryType 日结账类型
     * @param entryID 日结账id
     * @return 是否拥有日结账的权限
     */
    public static boolean containEntryPrivilege(long sroleID, int entryType, long entryID) {
        // An entryID of -1 is accepted, matching the -1 ID used in the super role's entry grant;
        // anything below -1 is rejected.
        if (sroleID < 0 || entryID < -1) {
            return false;
        }
        
        if (sroleID == getSuperSRoleID()) {
            return true;
        }
        return SRoleCache.containEntryPrivilege(sroleID, entryType, entryID);
    }
    

    /**
     * 更新角色的图表权限
     * @param sroleID
     * @param addChartletIDs 添加的
     * @param delChartletIDs 删除的
     * @throws Exception
     */
    public static void updateChartletPrivileges(long sroleID, 
            Set addChartletIDs, Set delChartletIDs) throws Exception { 
        if (sroleID < 0) {
            return;
        }
        
        Object roleIDLock = sroleDaoIDLockCreator.getIDLock(sroleID);
        try {
            // Null add or delete sets become empty lists, so the DAO always receives two non-null
            // lists.
            synchronized(roleIDLock){
	          
	            List addIDS = new ArrayList();
	            if (addChartletIDs != null) {
	            	addIDS.addAll(addChartletIDs);
	            }
	            
	            List delIDS = new ArrayList();
	            if (delChartletIDs != null) {
	            	delIDS.addAll(delChartletIDs);
	            }
	            
	            sroleDao.updateChartletPrivileges(sroleID, addIDS, delIDS);
            }
         }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }

        // The refresh runs after the lock is released and reloads the complete privilege list from
        // the DAO, not just the delta.
        try {
            SRoleCache.refreshChartletPrivileges(sroleID, sroleDao.getChartletPrivileges(sroleID));
        } catch (Exception e) {
            SRoleCache.reInitCache();
        }
    }

    
    /**
     * 更新常用功能权限
     * @param sroleID
     * @param addModuleIDs 添加的常用功能权限
     * @param delModuleIDs 删除的常用功能权限
     * @throws Exception
     */
    public static void updateModulePrivileges(long sroleID, 
            Set addModuleIDs, Set delModuleIDs) throws Exception { 
        if (sroleID < 0) {
            return;
        }
        
        Object roleIDLock = sroleDaoIDLockCreator.getIDLock(sroleID);
        try {
            synchronized(roleIDLock){
        		
	            List addIDS = new ArrayList();
	            if (addModuleIDs != null) {
	            	addIDS.addAll(addModuleIDs);
	            }
	            
	            List delIDS = new ArrayList();
	            if (delModuleIDs != null) {
	            	delIDS.addAll(delModuleIDs);
	            }
	            
	            sroleDao.updateModulePrivileges(sroleID, addIDS, delIDS);
            }
         }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }

        // Same pattern as chartlets: the full list is reloaded after the lock is released, and the
        // whole cache is rebuilt on failure.
        try {
            SRoleCache.refreshModulePrivileges(sroleID, sroleDao.getModulePrivileges(sroleID));
        } catch (Exception e) {
            SRoleCache.reInitCache();
        }
    }

    /**
     * 更新日结账权限
     * @param sroleID
     * @param addRJTIDs 添加的日结账权限
     * @param delRJTIDs 删除的日结账权限
     * @throws Exception
     */
    public static void updateEntryPrivileges(long sroleID, 
            Set addRJTIDs, Set delRJTIDs) throws Exception { 
        if (sroleID < 0) {
            return;
        }
        
        Object roleIDLock = sroleDaoIDLockCreator.getIDLock(sroleID);
        try {
            synchronized(roleIDLock){
               
	            List addIDS = new ArrayList();
	            if (addRJTIDs != null) {
	            	addIDS.addAll(addRJTIDs);
	            }
	            
	            List delIDS = new ArrayList();
	            if (delRJTIDs != null) {
	            	delIDS.addAll(delRJTIDs);
	            }
	            
	            sroleDao.updateEntryPrivileges(sroleID, addIDS, delIDS);
            }
         }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }

        try {
            // Same pattern for entry privileges: the full list is reloaded and the whole cache is
            // rebuilt on failure.
            SRoleCache.refreshEntryPrivileges(sroleID, sroleDao.getEntryPrivileges(sroleID));
        } catch (Exception e) {
            SRoleCache.reInitCache();
        }
    }    
    
    
    /**
     * A negative ID yields null rather than an empty set; callers must check for it.
     */
    private static Set getUsers(long sroleID, boolean needEmpty) throws Exception {
        if (sroleID < 0) {
            return null;
        }
        return sroleDao.getUserSet(sroleID, needEmpty);
    }
    
    /**
     * 获得用户信息
     * @param roleID role id
     * @return 用户信息的json
     * @throws Exception
     */
    public static JSONArray getUsersInfo(long roleID) throws Exception  {
    	JSONArray result = new JSONArray();
    	// needEmpty is passed as true. Each element is a RelationObject whose User value is
    	// extracted with the lazily loaded User class.
    	Set users = getUsers(roleID, true);
    	if(users != null){
			for(Iterator itr = users.iterator(); itr.hasNext(); ){
				RelationObject ro = (RelationObject)itr.next();
				// userClass is loaded once on first use and kept in the static field for later
				// calls.
				User u = (User)ro.getValue(   userClass == null
                        ? (userClass = loadClass("com.fr.fs.base.entity.User"))
                        : userClass);
				
				JSONObject jo = new JSONObject();
				jo.put("id", u.getId());
				jo.put("text", u.getUsername());
				result.put(jo);
			}
    	}
    	
    	return result;
    }
    
    
    /**
     * 更新角色的用户成员
     * @param sroleID
     * @param usersID 属于role的user id 数组
     */
    public static void updateUsers(long sroleID, long[] usersID)  throws Exception {
    	if(sroleID < 0 || usersID == null)
    		return;
    	
    	// Each User is built from its ID alone, so only the IDs reach the DAO.
    	Set users = new HashSet();
		for (int i = 0; i < usersID.length; i++) {
			users.add(new User(usersID[i]));
		}
		
        // Hands the complete member set to the DAO for this role.
        sroleDao.updateUsers(sroleID, users);
    }
    
    /**
     * 添加角色用户成员
     * @param sroleID
     * @param usersID 属于role的user id 数组
     */
    public static void addUsers(long sroleID, long[] usersID)  throws Exception{
    	if(sroleID < 0 || usersID == null)
    		return;
    	
    	Set users = new HashSet();
		for (int i = 0; i < usersID.length; i++) {
			users.add(new User(usersID[i]));
		}
		
        // Same construction as updateUsers, but the DAO adds these members to the existing ones.
        sroleDao.addUsers(sroleID, users);
    }
    
    /**
     * 移除role用户成员
     * @param sroleID
     * @param usersID 属于role的user id 数组
     */
    public static void removeUsers(long sroleID, long[] usersID) throws Exception {
    	if(sroleID < 0 || usersID == null)
    		return;
    	
    	Set users = new HashSet();
		for (int i = 0; i < usersID.length; i++) {
			users.add(new User(usersID[i]));
		}
		
        // Same construction again; the DAO removes the listed members.
        sroleDao.removeUsers(sroleID, users);
	}

    
    /**
     * Lazily set by getUsersInfo; null until first use.
     */
    static Class userClass;
    
    static Class loadClass(String url) {
      try {
          return Class.forName(url);
      } catch (ClassNotFoundException e) {
          // A missing class is turned into NoClassDefFoundError, an Error, so it is not caught by
          // the catch (Exception) blocks of callers.
          throw new NoClassDefFoundError(e.getMessage());
      }
    }
    
}
