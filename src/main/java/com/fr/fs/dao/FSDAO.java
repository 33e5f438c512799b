/*
 * Gives each DAO a fresh session from FSDAOManager, plus close and rollback helpers that ignore a
 * null session, so a failed createSession can still reach them.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;

/**
 * BI系统中所有DAO对象的虚类.
 *
 */

public abstract class FSDAO {

    protected DAOSession createSession() {
        return FSDAOManager.createSession();
    }

    protected void closeSession(DAOSession session) {
        if (session != null) {
            session.closeTransaction();
        }
    }

    protected void rollbackSession(DAOSession session) {
        if (session != null) {
            try {
                session.rollback();
            } catch (Exception e) {
                FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
            }
        }
    }
}
