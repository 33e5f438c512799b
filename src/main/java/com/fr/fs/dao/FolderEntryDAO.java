/*
 * Stores, loads and deletes FolderEntry records through one shared instance, and each call opens
 * its own session. The public deleteByID forwards to a private method that runs the EntryDAO
 * cascade in one transaction. That removes the folder row and its privilege and favorite rows
 * together or not at all.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.platform.entry.FolderEntry;

/**
 * 目录属性数据层对象。
 *
 */

public class FolderEntryDAO extends EntryDAO {
    private static final FolderEntryDAO SC = new FolderEntryDAO();

    public static FolderEntryDAO getInstance() {
        return SC;
    }

    private FolderEntryDAO() {
    }

    public void save(FolderEntry entry) throws Exception {
        createSession().save(entry);
    }

    public boolean saveOrUpdate(FolderEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);

    }

    /**
     * Throws for a negative id rather than returning false.
     */
    public boolean delete(FolderEntry entry) throws Exception {
        long id = entry.getId();
        if (id < 0) {
            throw new DAOException(
                    "The object is not a persistent Object. Can not find a right id.");
        }
        return deleteByID(id);
    }

    public boolean deleteByID(long id) throws Exception {
        // Only the folder row and its privilege and favorite rows are removed; entries whose
        // parentId is this folder are not touched by this call.
        return deleteCascade(id);
    }

    private boolean deleteCascade(long id) throws Exception {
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
            rollbackSession(sc);
            throw e;
        } finally {
            closeSession(sc);
        }
    }

    public FolderEntry findByID(long id) throws Exception {
        return (FolderEntry) createSession().load(FolderEntry.class, id);
    }

    protected Class getEntryClass() {
        return FolderEntry.class;
    }

}
