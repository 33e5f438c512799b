package com.fr.fs;

import com.fr.fs.cache.ChartletCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.JRoleCache;
import com.fr.fs.cache.ModuleCache;
import com.fr.fs.cache.SRoleCache;
import com.fr.fs.dao.FSDAOManager;

/**
 * The state of the report platform: its tables in the platform database are made (with their
 * first data) on first use, and whether anything has been saved to the platform yet.
 */
public class FSContext {

    private static boolean dataInited = false;
    private static boolean useingFS = false;

    private FSContext() {
    }

    /**
     * Makes the platform's tables and first data once and loads the module, department and entry
     * trees, the roles with their privileges and the chartlets from them; later calls do nothing.
     * A tree that fails to load is tried again by the next call.
     */
    public static synchronized void initData() throws Exception {
        // The flag is set only after every step succeeds; an exception anywhere leaves it false,
        // and the next call reruns the whole sequence, including trees already loaded.
        if (dataInited) {
            return;
        }
        // Runs first so the platform tables exist before the caches below read from them; the
        // returned manager is not needed here.
        FSDAOManager.getJDBCDAOManager();
        ModuleCache.initCacheTree();
        DepartmentCache.initCacheTree();
        EntryCache.initCacheTree();
        SRoleCache.initCache();
        JRoleCache.initCache();
        ChartletCache.initCache();
        dataInited = true;
    }

    /**
     * Notes that users or entries have been saved to the platform.
     */
    public static void setUseingFS() {
        // Never reset once set.
        useingFS = true;
    }

    public static boolean isUseingFS() {
        return useingFS;
    }
}
