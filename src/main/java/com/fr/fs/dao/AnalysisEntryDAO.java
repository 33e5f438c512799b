/*
 * Stores, loads and deletes AnalysisEntry records through one shared instance, and each call opens
 * its own session from the inherited createSession. Deletion runs in one transaction that hands
 * off to the EntryDAO helper, so the entry row and its privilege and favorite rows are removed or
 * rolled back together.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.platform.entry.AnalysisEntry;

/**
 * 目录属性数据层对象。
 *
 */
public class AnalysisEntryDAO extends EntryDAO {
    private static final AnalysisEntryDAO SC = new AnalysisEntryDAO();

    public static AnalysisEntryDAO getInstance() {
        return SC;
    }

    private AnalysisEntryDAO() {
    }

    public void save(AnalysisEntry entry) throws Exception {
        createSession().save(entry);
    }

    public boolean saveOrUpdate(AnalysisEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);

    }

    /**
     * Unlike deleteByID, a negative id here throws a DAOException instead of returning false.
     */
    public boolean delete(AnalysisEntry entry) throws Exception {
        long id = entry.getId();
        if (id < 0) {
            throw new DAOException(
                    "The object is not a persistent Object. Can not find a right id.");
        }
        return deleteByID(id);
    }

    public boolean deleteByID(long id) throws Exception {
        if (id < 0) {
            return false;
        }

        DAOSession sc = null;
        try {
            sc = createSession();
            sc.beginTransaction();
            boolean isSuccess = deleteByID(sc, id);
            sc.commit();
            return isSuccess;
        } catch (Exception e) {
            // Rolling back before rethrowing means a failure in any cascaded delete also undoes
            // the entry delete; the finally block closes the session on both paths.
            rollbackSession(sc);
            throw e;
        } finally {
            closeSession(sc);
        }
    }

    public AnalysisEntry findByID(long id) throws Exception {
        return (AnalysisEntry) createSession().load(AnalysisEntry.class, id);
    }


    protected Class getEntryClass() {
        return AnalysisEntry.class;
    }

}
