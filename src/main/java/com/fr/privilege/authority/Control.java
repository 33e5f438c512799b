package com.fr.privilege.authority;

import com.fr.base.XMLable;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.filter.core.PrivilegeVote;

/**
 * How templates are guarded: decides whether a signed-in user may reach a template path in a
 * given way.
 */
public interface Control extends XMLable {

    /**
     * Viewing a template.
     */
    public static final int VIEW = 0;

    /**
     * Filling in (writing) a template.
     */
    public static final int WRITE = 1;

    /**
     * Showing a template as a form.
     */
    public static final int FORM = 2;

    /**
     * Designing (saving) a template.
     */
    public static final int DESIGN = 3;

    /**
     * The kind of control: -1 none, 0 sign-in needed, 1 by the roles' allocations.
     */
    public int getID();

    /**
     * Votes on the access of the authentication to the template path in the given way (VIEW,
     * WRITE, FORM or DESIGN).
     */
    public PrivilegeVote access(Authentication auth, String path, int type);
}
