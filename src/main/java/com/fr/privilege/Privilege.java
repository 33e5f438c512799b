package com.fr.privilege;

import com.fr.privilege.authority.Authority;

import java.io.Serializable;

/**
 * Something guarded by privilege: it names the authorities a user needs to reach it.
 */
public interface Privilege extends Serializable, Cloneable {

    /**
     * The authorities needed; an empty array when none is needed.
     */
    public Authority[] neededAuthority();

    /**
     * Redeclared public so that callers can clone through the interface, since Object.clone is
     * protected.
     */
    public Object clone() throws CloneNotSupportedException;
}
