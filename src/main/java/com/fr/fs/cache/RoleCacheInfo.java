/*
 * Cache entry for one role, holding entry privilege keys plus module and chartlet ids; readers and
 * writers lock the entry itself.
 */
package com.fr.fs.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * 角色缓存信息
 *
 */
public class RoleCacheInfo {
    protected String name;
    protected Set entryPrivilegeSet = new HashSet();
    protected Set moduleSet = new HashSet();
    protected Set chartletSet = new HashSet();
    public RoleCacheInfo(){
        name = null;
    }
}
