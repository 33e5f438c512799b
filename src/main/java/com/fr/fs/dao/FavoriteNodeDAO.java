/*
 * Saves, deletes and lists FavoriteNode rows through one shared instance, and each call opens its
 * own session from FSDAO. The two delete paths, by primary key and by user, type and entry, each
 * run in their own transaction. That transaction is rolled back and rethrown on failure and is
 * always closed. A lookup by user returns every favorite of that user.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.FavoriteNode;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏节点数据层对象.
 *
 */
public class FavoriteNodeDAO extends FSDAO {

    private static final FavoriteNodeDAO SC = new FavoriteNodeDAO();

    public static FavoriteNodeDAO getInstance() {
        return SC;
    }

    private FavoriteNodeDAO() {
    }

    public void save(FavoriteNode node) throws Exception {
        createSession().save(node);
    }

    public boolean delete(FavoriteNode node) throws Exception {
        if (node == null) {
            return false;
        }

        return deleteByID(node.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        if (id < 0) {
            return false;
        }

        DAOSession sc = null;
        try {
            sc = createSession();
            sc.beginTransaction();
            boolean isSuccess = sc.deleteByPrimaryKey(FavoriteNode.class, id);
            sc.commit();
            return isSuccess;
        } catch (Exception e) {
            rollbackSession(sc);
            throw e;
        } finally {
            closeSession(sc);
        }
    }

    public boolean deleteByUserAndEntry(long userId, int type, long entryID) throws Exception {
        // Any negative argument returns false before a session is opened; a type of zero is
        // allowed.
        if (userId < 0 || type < 0 || entryID < 0)
            return false;

        DAOSession sc = null;
        try {
            sc = createSession();
            sc.beginTransaction();
            HashMap parameters = new HashMap(4);
            parameters.put("userId",
                    new Long(userId));
            parameters.put("type", new Integer(
                    type));
            parameters.put("entryid", new Long(
                    entryID));
            // Only rows that match userId, type and entryid together are removed, so the same
            // entry favorited by another user stays.
            boolean isSuccess = sc.deleteByFields(FavoriteNode.class, parameters);
            sc.commit();
            return isSuccess;
        } catch (Exception e) {
            rollbackSession(sc);
            throw e;
        } finally {
            closeSession(sc);
        }
    }

    public List findByUserID(long id) throws Exception {
        // A negative id gives null rather than an empty list, so callers must check for null.
        if (id < 0)
            return null;
        return createSession().listByFieldValue(FavoriteNode.class,
                "userId", new Long(id));

    }
}
