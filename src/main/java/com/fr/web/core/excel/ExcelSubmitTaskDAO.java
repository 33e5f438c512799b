/*
 * Singleton data access for Excel submit tasks, where each operation opens a fresh session from
 * ExcelSubmitDAOManager and runs one save, delete, load, list or single-field update. The entity
 * class is resolved by name on first use and cached in a static field shared by all the methods. A
 * negative id short-circuits the delete and update methods to false without touching the database.
 */
package com.fr.web.core.excel;

import com.fr.data.dao.DAOSession;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExcelSubmitTaskDAO {

	private static final String FIELD_NAME = "name";
	private static final String FIELD_SUBMITTIME = "submitTime";

	/**
	 * A new session is started per call, so separate operations do not share a session.
	 */
	private DAOSession createSession() {
		return ExcelSubmitDAOManager.createSession();
	}

	private static final ExcelSubmitTaskDAO SC = new ExcelSubmitTaskDAO();

	public static ExcelSubmitTaskDAO getInstance() {
		return SC;
	}

	private ExcelSubmitTaskDAO() {}

	public long save(ExcelSubmitTask excelSubmitTask) throws Exception {
		return createSession().save(excelSubmitTask);
	}

	public boolean delete(ExcelSubmitTask excelSubmitTask)
			throws Exception {
		if (excelSubmitTask == null) {
			return false;
		}

		return deleteByID(excelSubmitTask.getId());
	}

	public boolean deleteByID(long excelSubmitTaskID) throws Exception {
		// Negative ids are rejected before any session is opened.
		if (excelSubmitTaskID < 0) {
			return false;
		}

		// The class lookup runs on the first use of any method and reuses the cached value
		// afterwards.
		return createSession().deleteByPrimaryKey(excelSubmitTaskClass == null ? (excelSubmitTaskClass = classForName("com.fr.web.core.excel.ExcelSubmitTask")) : excelSubmitTaskClass, excelSubmitTaskID);
	}

	public ExcelSubmitTask findByID(long excelSubmitTaskID) throws Exception {
		return (ExcelSubmitTask) createSession().load(excelSubmitTaskClass == null ? (excelSubmitTaskClass = classForName("com.fr.web.core.excel.ExcelSubmitTask")) : excelSubmitTaskClass, excelSubmitTaskID);
	}

	public List findAll() throws Exception {
		return createSession().list(excelSubmitTaskClass == null ? (excelSubmitTaskClass = classForName("com.fr.web.core.excel.ExcelSubmitTask")) : excelSubmitTaskClass);
	}

	
	public boolean updateName(long excelSubmitTaskID, String name) throws Exception {
		if (excelSubmitTaskID < 0) {
			return false;
		}

		// Only the "name" column is updated; other fields of the row are untouched.
		HashMap<String,String> fieldAttrs = new HashMap<String,String>();
		fieldAttrs.put(FIELD_NAME, name);
		return createSession().update(excelSubmitTaskClass == null ? (excelSubmitTaskClass = classForName("com.fr.web.core.excel.ExcelSubmitTask")) : excelSubmitTaskClass, excelSubmitTaskID, fieldAttrs);
	}

	public boolean updateSubmitTime(long excelSubmitTaskID, Date submitTime) throws Exception {
		if (excelSubmitTaskID < 0) {
			return false;
		}

		HashMap<String,Date> fieldAttrs = new HashMap<String,Date>();
		fieldAttrs.put(FIELD_SUBMITTIME, submitTime);
		return createSession().update(excelSubmitTaskClass == null ? (excelSubmitTaskClass = classForName("com.fr.web.core.excel.ExcelSubmitTask")) : excelSubmitTaskClass, excelSubmitTaskID, fieldAttrs);
	}

	static Class excelSubmitTaskClass;

	/**
	 * A missing class is rethrown as NoClassDefFoundError, so callers see an Error rather than a
	 * checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
