/*
 * Shared base for the entry DAOs. Subclasses name their entry class through getEntryClass, and all
 * listing and deletion here work on that class. The protected deleteByID takes a session whose
 * transaction the caller has already begun. It deletes the entry row and, only when that succeeds,
 * the SRoleEntryPrivilege, JRoleEntryPrivilege and FavoriteNode rows that match its id and entry
 * type. Committing or rolling back is left to the caller.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.JRoleEntryPrivilege;
import com.fr.fs.base.entity.SRoleEntryPrivilege;
import com.fr.web.platform.entry.Entry;

import java.util.HashMap;
import java.util.List;

/**
 * 门户目录维护底层逻辑
 *
 */
public abstract class EntryDAO extends FSDAO {
    public static final String FIELD_DISPLAYNAME = "displayName";
    public static final String FIELD_PARENTID = "parentId";

    protected abstract Class getEntryClass();

    public abstract boolean deleteByID(long id) throws Exception;

    protected boolean deleteByID(DAOSession sc, long id) throws Exception {
        if (id < 0) {
            return false;
        }
        boolean isSuccess = sc.deleteByPrimaryKey(getEntryClass(), id);
        if (isSuccess) {
            HashMap parameters = new HashMap(2);
            parameters.put("entryid", new Long(id));
            // The entry's type limits the privilege and favorite cleanup to rows of this kind, so
            // other kinds with the same entryid are kept.
            parameters.put("type", new Integer(((Entry) getEntryClass().newInstance()).getEntryType()));
            sc.deleteByFields(SRoleEntryPrivilege.class, parameters);
            sc.deleteByFields(JRoleEntryPrivilege.class, parameters);
            sc.deleteByFields(FavoriteNode.class, parameters);
        }
        return isSuccess;
    }

    public List findAll() throws Exception {
        return createSession().list(getEntryClass());
    }

    public List findByDisplayName(String displayName) throws Exception {
        return createSession().listByFieldValue(getEntryClass(),
                FIELD_DISPLAYNAME, displayName);
    }

    public List findByParentID(long id) throws Exception {
        return createSession().listByFieldValue(getEntryClass(),
                FIELD_PARENTID, new Long(id));
    }

}
