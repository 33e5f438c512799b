/*
 * Keeps a static cache of roles, keyed by role ID, where each entry holds the role name and its
 * entry, module and chartlet privilege sets, all read through SRoleDAO. initCache fills the map
 * once under the map's own monitor, and reInitCache clears it and loads it again. cacheNew and
 * removeCache change single entries under a per-ID lock from IDLockCreator, which is released in
 * finally. Readers copy an entry's sets into new lists while holding that entry's monitor. The
 * refresh and contain-check calls pass the shared map to RoleCacheUtils.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.SRole;
import com.fr.fs.dao.SRoleDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SRoleCache {

    /**
     * Keys are Long role IDs and values are RoleCacheInfo. Hashtable synchronizes single
     * operations, and whole-map loads also lock on this object.
     */
    private static Map roleMap;

    private static SRoleDAO dao = SRoleDAO.getInstance();

    //role缓存锁
    private static final IDLockCreator sroleIDLockCreator = new IDLockCreator();

    public static boolean containCache(long sRoleID) {
        if (sRoleID < 0) {
            return false;
        }
        return roleMap.containsKey(new Long(sRoleID));
    }

    public static void initCache() throws Exception {
        synchronized (roleMap) {
            // A non-empty map makes initCache do nothing, so it never reloads. reInitCache empties
            // the map first for that reason.
            if (roleMap.size() != 0) {
                return;
            }
            try {
                List allRoles = dao.findAll();
                if (allRoles == null) {
                    return;
                }
                for (int i = 0, size = allRoles.size(); i < size; i++) {
                    cache((SRole)allRoles.get(i));
                }
            } catch (Exception ex) {
                // Clearing the partly filled map before rethrowing leaves size 0, so a later
                // initCache retries instead of keeping half the roles.
                roleMap.clear();
                throw ex;
            }
        }
    }

    /**
     * Only initCache calls this, while it holds the roleMap monitor. Null roles and negative IDs
     * are skipped silently.
     */
    private static void cache(SRole sRole) throws Exception {
        if (sRole == null) {
            return;
        }
        if (sRole.getId() < 0) {
            return;
        }
        RoleCacheInfo info = createSRoleCacheInfo(sRole);
        roleMap.put(new Long(sRole.getId()), info);
    }

    /**
     * Unlike cache, this stores only the name and does not query the DAO for privileges. An ID
     * that is already cached is left unchanged.
     */
    public static void cacheNew(SRole sRole) throws Exception {
        if (sRole == null) {
            return;
        }
        if (sRole.getId() < 0) {
            return;
        }
        // Taking the same ID lock as removeCache keeps adding and removing the same role from
        // running at once. The release in finally runs even if put throws.
        Object roleLock = sroleIDLockCreator.getIDLock(sRole.getId());
        try {
            synchronized (roleLock) {
                if (roleMap.containsKey(new Long(sRole.getId()))) {
                    return;
                }
                RoleCacheInfo info = new RoleCacheInfo();
                info.name = sRole.getRolename();
                roleMap.put(new Long(sRole.getId()), info);
            }
        } finally {
            sroleIDLockCreator.releaseIDLock();
        }
    }

    public static String getSRoleName(long sRoleID) {
        if (sRoleID < 0) {
            return null;
        }
        RoleCacheInfo info = (RoleCacheInfo)roleMap.get(new Long(sRoleID));
        if (info != null) {
            // The read uses the entry's monitor, the same one refreshSRoleName writes under.
            synchronized (info) {
                return info.name;
            }
        } else {
            return null;
        }
    }

    private static RoleCacheInfo createSRoleCacheInfo(SRole sRole) throws Exception {
        RoleCacheInfo info = new RoleCacheInfo();

        info.name = sRole.getRolename();

        // Three DAO queries are made per role. An exception from any of them reaches initCache,
        // which then empties the map.
        Set entryPrivileges = dao.getEntryPrivileges(sRole.getId());
        if (entryPrivileges != null) {
            for (Iterator it = entryPrivileges.iterator(); it.hasNext();) {
                RoleEntryPrivilege obj = (RoleEntryPrivilege)it.next();
                info.entryPrivilegeSet.add(EntryTypeAndID.getInstance(obj.getType(), obj.getEntryid()));
            }
        }

        Set modulePrivileges = dao.getModulePrivileges(sRole.getId());
        if (modulePrivileges != null) {
            for (Iterator it = modulePrivileges.iterator(); it.hasNext();) {
                RelationObject module = (RelationObject)it.next();
                // The Module class is loaded on first use and kept in moduleClass. The value that
                // getValue returns for it is cast to Long and stored as the module ID.
                info.moduleSet.add((Long)module.getValue(moduleClass == null ? (moduleClass = loadClass("com.fr.fs.base.entity.Module")) : moduleClass));
            }
        }

        Set chartletPrivileges = dao.getChartletPrivileges(sRole.getId());
        if (chartletPrivileges != null) {
            for (Iterator it = chartletPrivileges.iterator(); it.hasNext();) {
                RelationObject chartlet = (RelationObject)it.next();
                info.chartletSet.add((Long)chartlet.getValue(chartletClass == null ? (chartletClass = loadClass("com.fr.fs.base.entity.Chartlet")) : chartletClass));
            }
        }

        return info;
    }

    public static void reInitCache() throws Exception {
        // The map stays locked across clear and initCache, so no other load can run in between.
        // Java monitors are reentrant, so the nested lock inside initCache is granted.
        synchronized (roleMap) {
            roleMap.clear();
            initCache();
        }
    }

    public static void removeCache(long sRoleID) {
        if (sRoleID < 0) {
            return;
        }
        Object roleLock = sroleIDLockCreator.getIDLock(sRoleID);
        try {
            synchronized (roleLock) {
                roleMap.remove(new Long(sRoleID));
            }
        } finally {
            sroleIDLockCreator.releaseIDLock();
        }
    }

    /**
     * The result is a copy, so callers can iterate it without the entry lock. Null means the role
     * is not cached, and an empty list means it is cached with no chartlets. Negative IDs are not
     * filtered here.
     */
    public static List getAllChartletPrivileges(long sRoleID) {
        RoleCacheInfo info = (RoleCacheInfo)roleMap.get(new Long(sRoleID));
        if (info != null) {
            List<Long> result;
            synchronized (info) {
                result = new ArrayList<Long>();
                for (Iterator it = info.chartletSet.iterator(); it.hasNext();) {
                    Long left = (Long)it.next();
                    result.add(left);
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public static List getAllEntryPrivileges(long sRoleID, boolean isReturnTyped) {
        RoleCacheInfo info = (RoleCacheInfo)roleMap.get(new Long(sRoleID));
        if (info != null) {
            List result;
            synchronized (info) {
                result = new ArrayList();
                for (Iterator it = info.entryPrivilegeSet.iterator(); it.hasNext();) {
                    EntryTypeAndID etid = (EntryTypeAndID)it.next();
                    // Typed mode returns fresh EntryTypeAndID objects. Otherwise the type and ID
                    // are joined with nothing between them, so type 1 and ID 25 give "125".
                    if (isReturnTyped) {
                        result.add(EntryTypeAndID.getInstance(etid.getType(), etid.getId()));
                    } else {
                        result.add(new StringBuffer().append(etid.getType()).append("").append(etid.getId()).toString());
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * This behaves like getAllChartletPrivileges but copies moduleSet.
     */
    public static List getAllModulePrivileges(long sRoleID) {
        RoleCacheInfo info = (RoleCacheInfo)roleMap.get(new Long(sRoleID));
        if (info != null) {
            List result;
            synchronized (info) {
                result = new ArrayList();
                for (Iterator it = info.moduleSet.iterator(); it.hasNext();) {
                    Long left = (Long)it.next();
                    result.add(left);
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Only an existing entry is updated. An unknown ID is ignored, and no entry is created for it.
     */
    public static void refreshSRoleName(long id, String name) {
        RoleCacheInfo info = (RoleCacheInfo)roleMap.get(new Long(id));
        if (info != null) {
            synchronized (info) {
                info.name = name;
            }
        }
    }

    public static void refreshChartletPrivileges(long roleId, Set chartletIDs) {
        // Passing the shared map lets RoleCacheUtils work on the same entries the getters read.
        RoleCacheUtils.refreshChartletPrivileges(roleMap, roleId, chartletIDs);

    }
    public static void refreshModulePrivileges(long roleId, Set moduleIDs) {
        RoleCacheUtils.refreshModulePrivileges(roleMap, roleId, moduleIDs);
    }

    public static void refreshEntryPrivileges(long roleId, Set entryTypeIDPairs) {
        RoleCacheUtils.refreshEntryPrivileges(roleMap, roleId, entryTypeIDPairs);
    }

    public static boolean containChartletPrivilege(long roleID, long chartletID) {
        return RoleCacheUtils.containChartletPrivilege(roleMap, roleID, chartletID);
    }

    public static boolean containModulePrivilege(long roleID, long moduleID) {
        return RoleCacheUtils.containModulePrivilege(roleMap, roleID, moduleID);
    }

    public static boolean containEntryPrivilege(long roleID, int type, long id) {
        return RoleCacheUtils.containEntryPrivilege(roleMap, roleID, type, id);
    }

    static {
        // The map is created when the class is loaded, before any static method can use it, with
        // an initial capacity of 128.
        roleMap = new Hashtable(128);
    }

    /**
     * These are filled lazily by createSRoleCacheInfo and then reused for every later role.
     */
    static Class moduleClass, chartletClass;

    static Class loadClass(String clsName) {
        Class result = null;

        try {
            result = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            // A missing class becomes NoClassDefFoundError. That is an Error, so the catch of
            // Exception in initCache does not catch it, and the map is not cleared before it
            // propagates.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return result;
    }

}
