/*
 * Sits in front of module storage and the module cache: writes go to ModuleDAO first and then
 * update ModuleCache, and the whole cache is rebuilt with reInit if the incremental update throws,
 * while module lists and display JSON are read straight from the cache. It also looks up the
 * database ids of the built-in modules by their action strings, lazily and under a lock, and
 * stores them in M_ID. The privilege checks use those ids through UserControl.hasModulePrivilege.
 * Every privilege method returns false for a negative user id, runs the lookup, and throws if the
 * id it needs was not found.
 */
package com.fr.fs.control;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.base.entity.Module;
import com.fr.fs.cache.ModuleCache;
import com.fr.fs.dao.ModuleDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * FineServer模块相关功能代理控制
 * 
 */
public class ModuleControl {

    /**
     * Shared DAO used for saves, deletes and the id lookup.
     */
    private static ModuleDAO mDao = ModuleDAO.getInstance();
    
    /**
     * Counts id lookup attempts; initModuleID stops querying after 5, so a database with no log
     * module is scanned at most five times.
     */
    private static int ID_INIT_MARK = 0;
    /**
     * 添加模块，保存信息并更新缓存
     * <p>
     * Notice: 如果缓存更新失败，会reInit缓存
     * 
     * @param module 模块
     * @return 如果添加成功则返回true，否则返回false
     * @throws Exception 保存失败时会抛出异常
     */
    public static boolean addModule(Module module) throws Exception {
        if (module == null) {
            return false;
        }
        // Resetting the id before save lets the check below tell whether save assigned one; if
        // save leaves it unchanged, the method returns false rather than trusting a stale id such
        // as 7.
        module.setId(-1L);
        mDao.save(module);
        if (module.getId() >= 0) {
            try {
                ModuleCache.cache(module);
            } catch (Exception e) {
                // A failed cache update is recovered by rebuilding the whole cache, and true is
                // still returned because the module is already stored.
                ModuleCache.reInit();
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * 返回所有的用户模块节点信息
     *
     * @return 模块节点
     */
    public static List getAllModules() {
        return ModuleCache.getAllModules(true); 
    }
    
    /**
     * 返回所有的用户模块节点id
     *
     * @return 模块节点id
     */
    public static List getAllModuleIDs() {
        // Reads the cache with false, unlike getAllModules, and keeps only the ids; a null cache
        // result gives an empty list, never null.
        List allModules = ModuleCache.getAllModules(false); 
        
        List list = new ArrayList();
        if (allModules != null) {
            int size = allModules.size();
            for (int i = 0; i < size; i++) {
                Module module = (Module)allModules.get(i);
                // Ids are boxed as Long, so callers must compare elements as Long objects.
                list.add(new Long(module.getId()));
            }
        }
        
        return list; 
    }
    
    

    /**
     * 删除指定模块，并更新所有缓存
     * <p>
     * Notice: 如果动态缓存更新失败，则重新初始化动态缓存
     * 
     * @param moduleID 模块id
     * @return 删除成功则返回true，否则返回false
     * @throws Exception 删除失败时会抛出异常
     */
    public static boolean deleteModule(long moduleID) throws Exception {
        // The cache is changed only after the database delete reports success; a false result
        // leaves the cache as it was.
        boolean deleteByID = mDao.deleteByID(moduleID);
        if (deleteByID) {
            try {
                ModuleCache.removeCache(moduleID);
            } catch (Exception e) {
                // As in addModule, the cache is rebuilt rather than left with the deleted entry.
                ModuleCache.reInit();
            }
        }
        return deleteByID;
    }
    
    /**
     * 获取模块按钮展示及权限相关信息
     * 
     * @param module 模块ID
     * @return 模块按钮展示信息
     */
    public static JSONArray getModuleRootShowInfo(long module) throws JSONException {
        return ModuleCache.getModuleRootShowInfo(module);
    }
    
    /**
     * 获取根目录的按钮展示信息
     * 
     * @return 根目录按钮展示信息
     */
    public static JSONArray getModuleRootInfo() throws JSONException {
        return ModuleCache.getRootNodeInfo();
    }
    
    /**
     * 获取模块节点的按钮展示信息
     * 
     * @param moduleID 模块ID
     * @param id 节点信息
     * @return 该节点按钮展示的信息
     */
    public static JSONObject getModuleNodeShowInfo(long moduleID, long id) throws JSONException {
        return ModuleCache.getNodeInfo(moduleID, id);
    }
    
    private static void initModuleID() throws Exception {
    	// Unlocked check: the lookup is skipped once LOG is non-negative or once five attempts are
    	// used up.
    	if (M_ID.LOG < 0 && ID_INIT_MARK < 5) {
	        // Locks on the ModuleControl class object, which is loaded by name through loadClass
	        // on first use and kept in moduleControlClass.
	        synchronized (moduleControlClass == null ? moduleControlClass=loadClass("com.fr.fs.control.ModuleControl") : moduleControlClass) {
	        	// Both conditions are checked again under the lock, because another thread may
	        	// have finished a scan or used an attempt while this one waited.
	        	if (M_ID.LOG < 0) {
	        		if (ID_INIT_MARK < 5) {
	        			// The attempt is counted before the query, so a findAll that throws still
	        			// uses up one of the five attempts.
	        			ID_INIT_MARK ++;
	        			 
				        List list = mDao.findAll();
				        if (list != null) {
				        	int size = list.size();
				        	long logId = -1;
		        			
		        			for (int i = 0; i < size; i++) {
		        				Module module = (Module)list.get(i);
		        				// Each stored module is matched on its action string and rows with
		        				// any other action are ignored; if two rows share an action, the
		        				// later one in the list wins.
		        				if(("emb:reportmanager").equals(module.getAction())) {
		        					M_ID.REPORT_MANAGER = module.getId();
		        				} else if(("emb:customer").equals(module.getAction())) {
		        					M_ID.CUSTOM = module.getId();
		        				} else if(("emb:widgetmanager").equals(module.getAction())) {
		        					M_ID.WIDGET_MANAGER = module.getId();
		        				} else if(("emb:serversettings").equals(module.getAction())) {
		        					M_ID.SERVER_SETTINGS = module.getId();
		        				} else if(("emb:postmanager").equals(module.getAction())) {
		        					M_ID.POST_MANAGER = module.getId();
		        				} else if(("emb:datasettings").equals(module.getAction())) {
		        					M_ID.DATA_SETTINGS = module.getId();
		        				} else if(("emb:registerinfo").equals(module.getAction())) {
		        					M_ID.REGISTER_INFO = module.getId();
		        				} else if(("emb:monitor").equals(module.getAction())) {
		        					M_ID.MONITOR = module.getId();
		        				} else if(("emb:accessinfo").equals(module.getAction())) {
		        					M_ID.ACCESS_INFO = module.getId();
		        				} else if(("emb:log").equals(module.getAction())) {
		        					// Kept in a local so that LOG, which the unlocked check reads,
		        					// stays -1 while the loop runs; if no row has the log action
		        					// it stays -1 and the next call scans again.
		        					logId = module.getId();
		        				}
		        			}
		        			// LOG is published only after every other id has been assigned.
		        			M_ID.LOG = logId;
				        }
	        		}
	            }
	        }
    	}
    }
    
    /**
     * 指定的用户是否有查看报表管理模块的权限
     * 
     * @param userId 用户id
     * @return 有权限则返回true，否则返回false
     * @throws Exception 模块ID获取失败时抛出异常
     */
    public static boolean hasReportManagerModulePrivilege(long userId) throws Exception {
    	// A negative user id returns false before any database access.
    	if (userId < 0) {
    		return false;
    	}
        // May query the database on the first calls; once LOG is set or the attempts are used up,
        // it returns at once.
        initModuleID();
    	long moduleID = M_ID.REPORT_MANAGER;
    	// A negative id means no stored module has this action or the attempts ran out; this is
    	// raised as an exception, not treated as a denied privilege.
    	if(moduleID < 0) {
    		throw new RuntimeException("[Module REPORTMANAGER ID] inited failed!");
    	}
    	return UserControl.hasModulePrivilege(userId, moduleID);
    }
    
    /**
     * 指定的用户是否有查看增值模块的权限
     * 
     * @param userId 用户id
     * @return 有权限则返回true，否则返回false
     * @throws Exception 模块ID获取失败时抛出异常
     */
    public static boolean hasCustomModulePrivilege(long userId) throws Exception {
        if (userId < 0) {
            return false;
        }
        // Same lookup as the report manager check; CUSTOM is filled by the emb:customer row.
        initModuleID();
        long moduleID = M_ID.CUSTOM;
        if(moduleID < 0) {
            throw new RuntimeException("[Module CUSTOM ID] inited failed!");
        }
        return UserControl.hasModulePrivilege(userId, moduleID);
    }
    
    /**
     * 指定的用户是否有查看挂件管理模块的权限
     * 
     * @param userId 用户id
     * @return 有权限则返回true，否则返回false
     * @throws Exception 模块ID获取失败时抛出异常
     */
    public static boolean hasWidgetManagerModulePrivilege(long userId) throws Exception {
        if (userId < 0) {
            return false;
        }
        initModuleID();
        long moduleID = M_ID.WIDGET_MANAGER;
        if(moduleID < 0) {
            throw new RuntimeException("[Module WIDGETMANAGER ID] inited failed!");
        }
        return UserControl.hasModulePrivilege(userId, moduleID);
    }
    
    /**
     * 指定的用户是否有查看服务器管理模块的权限
     * 
     * @param userId 用户id
     * @return 有权限则返回true，否则返回false
     * @throws Exception 模块ID获取失败时抛出异常
     */
    public static boolean hasServerSettingsModulePrivilege(long userId) throws Exception {
        if (userId < 0) {
            return false;
        }
        // SERVER_SETTINGS comes from the emb:serversettings row in the same scan.
        initModuleID();
        long moduleID = M_ID.SERVER_SETTINGS;
        if(moduleID < 0) {
            throw new RuntimeException("[Module SERVERSETTINGS ID] inited failed!");
        }
        return UserControl.hasModulePrivilege(userId, moduleID);
    }
    
    /**
     * 指定的用户是否有查看职位管理模块的权限
     * 
     * @param userId 用户id
     * @return 有权限则返回true，否则返回false
     * @throws Exception 模块ID获取失败时抛出异常
     */
    public static boolean hasPostManagerModulePrivilege(long userId) throws Exception {
        if (userId < 0) {
            return false;
        }
        initModuleID();
        long moduleID = M_ID.POST_MANAGER;
        if(moduleID < 0) {
            throw new RuntimeException("[Module POSTMANAGER ID] inited failed!");
        }
        return UserControl.hasModulePrivilege(userId, moduleID);
    }
    
    /**
     * 指定的用户是否有查看数据连接模块的权限
     * 
     * @param userId 用户id
     * @return 有权限则返回true，否则返回false
     * @throws Exception 模块ID获取失败时抛出异常
     */
    public static boolean hasDataSettingsModulePrivilege(long userId) throws Exception {
        if (userId < 0) {
            return false;
        }
        initModuleID();
        long moduleID = M_ID.DATA_SETTINGS;
        if(moduleID < 0) {
            throw new RuntimeException("[Module DATASETTINGS ID] inited failed!");
        }
        return UserControl.hasModulePrivilege(userId, moduleID);
    }
    
    /**
     * 指定的用户是否有查看注册信息模块的权限
     * 
     * @param userId 用户id
     * @return 有权限则返回true，否则返回false
     * @throws Exception 模块ID获取失败时抛出异常
     */
    public static boolean hasRegisterInfoModulePrivilege(long userId) throws Exception {
        if (userId < 0) {
            return false;
        }
        initModuleID();
        long moduleID = M_ID.REGISTER_INFO;
        if(moduleID < 0) {
            throw new RuntimeException("[Module REGISTERINFO ID] inited failed!");
        }
        return UserControl.hasModulePrivilege(userId, moduleID);
    }
    
    /**
     * 指定的用户是否有查看系统监控模块的权限
     * 
     * @param userId 用户id
     * @return 有权限则返回true，否则返回false
     * @throws Exception 模块ID获取失败时抛出异常
     */
    public static boolean hasMonitorModulePrivilege(long userId) throws Exception {
        if (userId < 0) {
            return false;
        }
        // MONITOR is read without the lock, after the scan that set LOG has finished.
        initModuleID();
        long moduleID = M_ID.MONITOR;
        if(moduleID < 0) {
            throw new RuntimeException("[Module MONITOR ID] inited failed!");
        }
        return UserControl.hasModulePrivilege(userId, moduleID);
    }
    
    /**
     * 指定的用户是否有查看访问信息模块的权限
     * 
     * @param userId 用户id
     * @return 有权限则返回true，否则返回false
     * @throws Exception 模块ID获取失败时抛出异常
     */
    public static boolean hasAccessInfoModulePrivilege(long userId) throws Exception {
        if (userId < 0) {
            return false;
        }
        initModuleID();
        long moduleID = M_ID.ACCESS_INFO;
        if(moduleID < 0) {
            throw new RuntimeException("[Module ACCESSINFO ID] inited failed!");
        }
        return UserControl.hasModulePrivilege(userId, moduleID);
    }
    
    /**
     * 指定的用户是否有查看日志模块的权限
     * 
     * @param userId 用户id
     * @return 有权限则返回true，否则返回false
     * @throws Exception 模块ID获取失败时抛出异常
     */
    public static boolean hasLogModulePrivilege(long userId) throws Exception {
        if (userId < 0) {
            return false;
        }
        initModuleID();
        // A non-negative LOG means a full scan has finished, so this check succeeds even when some
        // other module ids are still -1.
        long moduleID = M_ID.LOG;
        if(moduleID < 0) {
            throw new RuntimeException("[Module LOG ID] inited failed!");
        }
        return UserControl.hasModulePrivilege(userId, moduleID);
    }
    
    /**
     * Holds the looked-up ids, with -1 meaning not found; only LOG is volatile because it alone
     * decides, outside the lock, whether a lookup is still needed.
     */
    private static class M_ID {
        private static long REPORT_MANAGER = -1;
        private static long CUSTOM = -1;
        private static long WIDGET_MANAGER = -1;
        private static long SERVER_SETTINGS = -1;
        private static long POST_MANAGER = -1;
        private static long DATA_SETTINGS = -1;
        private static long REGISTER_INFO = -1;
        private static long MONITOR = -1;
        private static long ACCESS_INFO = -1;
        private static volatile long LOG = -1;
    }
    
    /**
     * Lock object for initModuleID, set on first use.
     */
    static Class moduleControlClass;
    
    /**
     * Converts a missing class into NoClassDefFoundError, an Error, so callers need not handle a
     * checked exception.
     */
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
