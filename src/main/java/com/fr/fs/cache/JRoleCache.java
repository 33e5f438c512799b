/*
 * Keeps an in-memory table from role id to a RoleCacheInfo holding that role's entry, module and
 * chartlet privileges, loaded through JRoleDAO. initCache fills the table once while it is empty,
 * and reInitCache clears and refills it. cacheNew and removeCache add or drop a single role under
 * a per-id lock object. The getAll methods copy a role's set under that entry's own lock. The
 * contain and refresh methods pass the shared table to RoleCacheUtils, which locks the same entry.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.JRole;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.dao.JRoleDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 角色缓存
 *
 */
public class JRoleCache {
	
	/**
	 * Keys are Long role ids and values are RoleCacheInfo. Hashtable synchronizes single calls,
	 * and bulk loading also locks the table itself.
	 */
	private static Map roleMap = new Hashtable(128);
	private static JRoleDAO dao = JRoleDAO.getInstance();
	
	/**
	 * Supplies the lock object for cacheNew and removeCache; each getIDLock is paired with
	 * releaseIDLock in a finally block.
	 */
	private static final IDLockCreator jroleIDLockCreator = new IDLockCreator();
	
	public static boolean containCache(long id){
		return roleMap.containsKey(new Long(id));
	}
	
	/**
	 * Loads only while the table is empty, so after one success further calls do nothing. On any
	 * failure the partly filled table is cleared before rethrowing, so the next call reloads from
	 * scratch.
	 */
	public static void initCache() throws Exception{
        synchronized(roleMap){
            if(roleMap.size()==0){
                try {
                    List list = dao.findAll();
                    if(list!=null){
                        for(int i=0,size=list.size();i<size;i++){
                            JRole role = (JRole)list.get(i);
                            cache(role);
                        }
                    }
                } catch (Exception e) {
                    roleMap.clear();
                    throw e;
                }
            }
        }
    }

	/**
	 * Holding the table lock across clear and initCache stops other initCache callers from seeing
	 * the empty table in between; the nested lock works because Java monitors are reentrant.
	 */
	public static void reInitCache() throws Exception{
		synchronized(roleMap){
			roleMap.clear();
			initCache();
		}
	}
	
	/**
	 * Null roles and negative ids are skipped, and an entry already cached under the same id is
	 * replaced.
	 */
	private static void cache(JRole role) throws Exception{
		if(role!=null && role.getId() >= 0){
			RoleCacheInfo info = createJRoleCacheInfo(role);
			roleMap.put(new Long(role.getId()), info);
		}
	}
	
	/**
	 * Registers a role with empty privilege sets that the refresh methods can fill later. An id
	 * that is already cached is left untouched, so its stored privileges are not overwritten here.
	 */
	public static void cacheNew(JRole role) throws Exception{
		if(role!=null && role.getId() >= 0){
            Object roleIDLock = jroleIDLockCreator.getIDLock(role.getId());
            try{
                synchronized(roleIDLock){
                    if(roleMap.containsKey(new Long(role.getId()))){
                        //已经存在了,放弃更新
                        return;
                    }
                    RoleCacheInfo info = new RoleCacheInfo();
                    roleMap.put(new Long(role.getId()), info);  
                }
            }finally{
                jroleIDLockCreator.releaseIDLock();
            }
		}
	}	
	
	/**
	 * Builds the entry from three DAO queries, and a null result leaves the matching set empty.
	 * Module and chartlet relations are read with RelationObject.getValue keyed by the entity
	 * class, which is loaded once into moduleClass or chartletClass, and each value is cast to
	 * Long.
	 */
	private static RoleCacheInfo createJRoleCacheInfo(JRole role) throws Exception{
		RoleCacheInfo info = new RoleCacheInfo();
		//权限
		Set set = dao.getEntryPrivileges(role.getId());
        if(set!=null){
        	Iterator it = set.iterator();
        	while(it.hasNext()){
        		RoleEntryPrivilege privilege = (RoleEntryPrivilege)it.next();
        		info.entryPrivilegeSet.add(EntryTypeAndID.getInstance(privilege.getType(), privilege.getEntryid()));
        	}
        }
        //模块
        set = dao.getModulePrivileges(role.getId());
        if(set!=null){
        	Iterator it = set.iterator();
        	while(it.hasNext()){
        		RelationObject ro = (RelationObject)it.next();
        		info.moduleSet.add((Long)ro.getValue(moduleClass==null? 
						(moduleClass=loadClass("com.fr.fs.base.entity.Module")) : moduleClass));
        	}
        }
        //模板
        set = dao.getChartletPrivileges(role.getId());
        if(set!=null){
        	Iterator it = set.iterator();
        	while(it.hasNext()){
        		RelationObject ro = (RelationObject)it.next();
        		info.chartletSet.add((Long)ro.getValue(chartletClass==null? 
						(chartletClass=loadClass("com.fr.fs.base.entity.Chartlet")) : chartletClass));
        	}
        }
		
        return info;
	}
	
	public static void removeCache(long roleID){
		if(roleID < 0) return;
        Object roleIDLock = jroleIDLockCreator.getIDLock(roleID);
        try{
            synchronized(roleIDLock){
                roleMap.remove(new Long(roleID));
            }
        }finally{
            jroleIDLockCreator.releaseIDLock();
        }
	}
	
	/**
	 * Returns null when the role is not cached; otherwise returns a new list copied under the
	 * entry lock, which the caller may change freely.
	 */
	public static List getAllChartletPrivileges(long roleID){
		List list = null;
	
		RoleCacheInfo info = (RoleCacheInfo)roleMap.get(new Long(roleID));
		if(info!=null){
			synchronized(info){
				list = new ArrayList();
				Iterator it = info.chartletSet.iterator();
				while(it.hasNext()){
					list.add((Long)it.next());
				}
			}
		}
		
		return list;
	}
	
	/**
	 * 取所有,如果asObject为false,则id用string表示
	 * 
	 */
	public static List getAllEntryPrivileges(long roleID,boolean asObject){
		List list = null;
		
		RoleCacheInfo info = (RoleCacheInfo)roleMap.get(new Long(roleID));
		if(info!=null){
			synchronized(info){
				list = new ArrayList();
				Iterator it = info.entryPrivilegeSet.iterator();
				while(it.hasNext()){
					EntryTypeAndID eti = (EntryTypeAndID)it.next();
					if(asObject){
						list.add(EntryTypeAndID.getInstance(eti.getType(), eti.getId()));
					}else{
						list.add(new StringBuffer().append(eti.getType()).append("").append(eti.getId()).toString());
					}
				}
			}
		}
		
		return list;
	}	
	
	public static List getAllModulePrivileges(long roleID){
		List list = null;
		
		RoleCacheInfo info = (RoleCacheInfo)roleMap.get(new Long(roleID));
		if(info!=null){
			synchronized(info){
				list = new ArrayList();
				Iterator it = info.moduleSet.iterator();
				while(it.hasNext()){
					list.add((Long)it.next());
				}
			}
		}
		
		return list;
	}
	
	/**
	 * These checks return false for a negative role id and throw a RuntimeException when the role
	 * is not in the table.
	 */
	public static boolean containChartletPrivilege(long roleID,long chartletID){
		return RoleCacheUtils.containChartletPrivilege(roleMap, roleID, chartletID);
	}
	
	public static boolean containModulePrivilege(long roleID,long moduleID){
		return RoleCacheUtils.containModulePrivilege(roleMap, roleID, moduleID);
	}
	
	public static boolean containEntryPrivilege(long roleID,int type,long id){
		return RoleCacheUtils.containEntryPrivilege(roleMap, roleID, type, id);
	}
	
	/**
	 * A refresh does nothing for a role that is not in the table.
	 */
	public static void refreshChartletPrivileges(long roleID,Set chartletPrivileges){
		RoleCacheUtils.refreshChartletPrivileges(roleMap, roleID, chartletPrivileges);
	}
	
	public static void refreshModulePrivileges(long roleID,Set moduleSet){
		RoleCacheUtils.refreshModulePrivileges(roleMap, roleID, moduleSet);
	}
	
	public static void refreshEntryPrivileges(long roleID,Set rolePrivileges){
		RoleCacheUtils.refreshEntryPrivileges(roleMap, roleID, rolePrivileges);
	}
	
	static Class moduleClass;
    static Class chartletClass;

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the lazy class
	 * lookups need no catch.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
