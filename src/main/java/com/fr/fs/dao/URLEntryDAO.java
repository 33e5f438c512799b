/*
 * Data access for URLEntry records through one shared instance: save, save-or-update, load by id
 * and delete, with the URLEntry class loaded once into urlEntryClass and reused.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.platform.entry.URLEntry;

public class URLEntryDAO extends EntryDAO {
	private static final URLEntryDAO SC = new URLEntryDAO();
    static Class urlEntryClass;
	
	public static URLEntryDAO getInstance() {
		return SC;
	}
	
	private URLEntryDAO() {
		
	}

	public void save(URLEntry entry) throws Exception {
		createSession().save(entry);
	}
	
	public boolean saveOrUpdate(URLEntry entry) throws Exception {
		return createSession().saveOrUpdate(entry);
	}

	/**
	 * Unlike deleteByID, a negative id here throws DAOException instead of returning false; a null
	 * entry fails with NullPointerException at getId.
	 */
	public boolean delete(URLEntry entry) throws Exception {
		long id = entry.getId();
		if (id < 0) {
			throw new DAOException("The object is not a persistent Object. Can not find a right id.");
		}
		return deleteByID(id);
	}

	/**
	 * Delegates to the inherited session-taking overload inside a transaction, so commit and
	 * rollbackSession wrap that delete.
	 */
	public boolean deleteByID(long id) throws Exception {
		if (id < 0) {
			return false;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			boolean result = deleteByID(session, id);
			session.commit();
			return result;
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	public URLEntry findByID(long id) throws Exception {
		return (URLEntry) createSession().load((urlEntryClass == null ? urlEntryClass = loadClass("com.fr.web.platform.entry.URLEntry") : urlEntryClass), id);
	}

    /**
     * Shares the cached urlEntryClass with findByID.
     */
    protected Class getEntryClass() {
        return (urlEntryClass == null ? urlEntryClass = loadClass("com.fr.web.platform.entry.URLEntry") : urlEntryClass);
    }
    
    static Class loadClass(String c) {
		try {
			return Class.forName(c);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
