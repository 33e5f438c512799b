package com.fr.web;

import com.fr.web.core.SessionIDInfor;

/**
 * Reads what a repository holds beyond its interface.
 */
public class RepositoryHelper {

    private RepositoryHelper() {
    }

    /**
     * The session the repository writes for, or null when it writes outside a session.
     */
    public static SessionIDInfor getSessionIDInfor(Repository repository) {
        // Only a RepositoryDeal carries a session; every other Repository gives null.
        if (repository instanceof RepositoryDeal) {
            return ((RepositoryDeal) repository).getSessionIDInfor();
        }
        return null;
    }
}
