/*
 * Answers and updates privilege lookups against a role table passed in by the caller, as
 * JRoleCache does with its own table. Every read and every replacement of a RoleCacheInfo set
 * happens while holding that entry's monitor.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.RoleEntryPrivilege;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 角色缓存工具类
 *
 */
public class RoleCacheUtils {
	
	/**
	 * Negative ids yield false, but a role missing from the map raises an error instead of
	 * returning false.
	 */
	protected static boolean containChartletPrivilege(Map m,long roleID,long chartletID){
		if(roleID<0 || chartletID<0) return false;
		RoleCacheInfo info = (RoleCacheInfo)m.get(new Long(roleID));
		if(info!=null){
			synchronized(info){
				return info.chartletSet.contains(new Long(chartletID));
			}
		}
		
		throw new RuntimeException("No role exist!");
	}
	
	protected static boolean containModulePrivilege(Map m,long roleID,long moduleID){
		if(roleID<0 || moduleID<0) return false;
		RoleCacheInfo info = (RoleCacheInfo)m.get(new Long(roleID));
		if(info!=null){
			synchronized(info){
				return info.moduleSet.contains(new Long(moduleID));
			}
		}
		
		throw new RuntimeException("No role exist!");
	}
	
	/**
	 * Unlike the other checks, this one accepts entry ids down to -1. The lookup key comes from
	 * EntryTypeAndID.getInstance, so matching relies on that type's equals and hashCode.
	 */
	protected static boolean containEntryPrivilege(Map m,long roleID,int type,long id){
		if(roleID<0 || id<-1) return false;
		RoleCacheInfo info = (RoleCacheInfo)m.get(new Long(roleID));
		if(info!=null){
			synchronized(info){
				return info.entryPrivilegeSet.contains(EntryTypeAndID.getInstance(type, id));
			}
		}
		
		throw new RuntimeException("No role exist!");
	}
	
	/**
	 * Clearing and refilling inside one lock means readers synchronized on the entry never see a
	 * half-built set. A null set leaves the role with no modules, and an unknown role or a
	 * negative id is ignored.
	 */
	public static void refreshModulePrivileges(Map m,long roleID,Set moduleSet){
		if(roleID < 0) return;
		RoleCacheInfo info = (RoleCacheInfo)m.get(new Long(roleID));
		if(info!=null){
			synchronized(info){
				info.moduleSet.clear();
				if(moduleSet!=null){
					Iterator it = moduleSet.iterator();
					while(it.hasNext()){
                        RelationObject ro = (RelationObject)it.next();
                        info.moduleSet.add((Long)ro.getValue(moduleClass==null? (moduleClass=loadClass("com.fr.fs.base.entity.Module")):moduleClass));
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same clear-and-refill as refreshModulePrivileges, turning each RoleEntryPrivilege
	 * into an EntryTypeAndID key.
	 */
	public static void refreshEntryPrivileges(Map m,long roleID,Set rolePrivileges){
		if(roleID < 0) return;
		RoleCacheInfo info = (RoleCacheInfo)m.get(new Long(roleID));
		if(info!=null){
			synchronized(info){
				info.entryPrivilegeSet.clear();
				if(rolePrivileges!=null){
					Iterator it = rolePrivileges.iterator();
					while(it.hasNext()){
						RoleEntryPrivilege privilege = (RoleEntryPrivilege)it.next();
						info.entryPrivilegeSet.add(EntryTypeAndID.getInstance(privilege.getType(), privilege.getEntryid()));
					}
				}
			}
		}
	}
	
	/**
	 * Each value is read from its RelationObject keyed by the Chartlet class and cast to Long.
	 */
	public static void refreshChartletPrivileges(Map m,long roleID,Set chartletSet){
		if(roleID < 0) return;
		RoleCacheInfo info = (RoleCacheInfo)m.get(new Long(roleID));
		if(info!=null){
			synchronized(info){
				info.chartletSet.clear();
				if(chartletSet!=null){
					Iterator it = chartletSet.iterator();
					while(it.hasNext()){
                        RelationObject ro = (RelationObject)it.next();
						info.chartletSet.add((Long)ro.getValue(chartletClass==null? (chartletClass=loadClass("com.fr.fs.base.entity.Chartlet")):chartletClass));
					}
				}
			}
		}
	}	
	
	static Class moduleClass;
	static Class chartletClass;

	static Class loadClass(String classPath) {
		try {
			return Class.forName(classPath);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
