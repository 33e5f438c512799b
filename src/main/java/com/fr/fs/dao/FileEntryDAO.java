/*
 * Stores, loads and deletes FileEntry records through one shared instance, and each call opens its
 * own session. Deletion wraps the EntryDAO cascade in one transaction, so the entry and its
 * privilege and favorite rows are removed together or not at all.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.platform.entry.FileEntry;

/**
 * 目录属性数据层对象。
 *
 */

public class FileEntryDAO extends EntryDAO {
    private static final FileEntryDAO SC = new FileEntryDAO();

    public static FileEntryDAO getInstance() {
        return SC;
    }

    private FileEntryDAO() {
    }

    public void save(FileEntry entry) throws Exception {
        createSession().save(entry);
    }

    public boolean saveOrUpdate(FileEntry entry) throws Exception {
        return createSession().saveOrUpdate(entry);

    }

    /**
     * A negative id is an error here and throws, while deleteByID with the same id just returns
     * false.
     */
    public boolean delete(FileEntry entry) throws Exception {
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
            rollbackSession(sc);
            throw e;
        } finally {
            closeSession(sc);
        }
    }

    public FileEntry findByID(long id) throws Exception {
        return (FileEntry) createSession().load(FileEntry.class, id);
    }

    /**
     * Tells the EntryDAO base which class to list, delete and instantiate when it reads the entry
     * type.
     */
    protected Class getEntryClass() {
        return FileEntry.class;
    }

}
