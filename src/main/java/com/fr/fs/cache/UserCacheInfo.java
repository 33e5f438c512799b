package com.fr.fs.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * Mutable per-user state. All access goes through synchronized(this) in UserCache, and the sets
 * are never locked separately.
 */
public class UserCacheInfo {
    
    /**
     * 直接角色
     * entity -> SRole的id
     */
    protected Set sroleSet = new HashSet();
    
    /**
     * 某部门的某职位
     * entity -> Job对象
     */
    protected Set jobSet = new HashSet();
    
    /**
     * 职位角色
     * entity -> jrole对象
     */
    protected Set jroleSet = new HashSet();
    
}
