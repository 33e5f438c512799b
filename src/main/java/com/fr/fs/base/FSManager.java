package com.fr.fs.base;

import com.fr.fs.privilege.auth.FSKeeper;
import com.fr.fs.privilege.auth.PermissionServiceKeeper;

/**
 * Holds who keeps the door of the report platform: by default only signed-in platform users
 * enter.
 */
public class FSManager {

    private static FSKeeper keeper = new PermissionServiceKeeper();

    private FSManager() {
    }

    public static FSKeeper getFSKeeper() {
        return keeper;
    }

    public static void setFSKeeper(FSKeeper fsKeeper) {
        // Null restores the default keeper, so getFSKeeper never returns null.
        keeper = fsKeeper == null ? new PermissionServiceKeeper() : fsKeeper;
    }
}
