package com.fr.fs;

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
     * Makes the platform's tables and first data once; later calls do nothing.
     */
    public static synchronized void initData() {
        if (dataInited) {
            return;
        }
        FSDAOManager.getJDBCDAOManager();
        dataInited = true;
    }

    /**
     * Notes that users or entries have been saved to the platform.
     */
    public static void setUseingFS() {
        useingFS = true;
    }

    public static boolean isUseingFS() {
        return useingFS;
    }
}
