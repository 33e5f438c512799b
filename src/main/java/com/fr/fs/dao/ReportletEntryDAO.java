/*
 * Manages ReportletEntry rows, exposed as one eager singleton, and supplies the entry class to the
 * EntryDAO base through getEntryClass. Deleting an entry also deletes the ScheduleTask rows whose
 * groupId equals the entry id, with both steps in one transaction. A lookup by reportletPath
 * returns every matching entry.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.platform.entry.ReportletEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表项dao
 * 
 * @see <code>ReportletEntry</code>
 */
public class ReportletEntryDAO extends EntryDAO {

	private static final String FIELD_REPORTLETPATH = "reportletPath";

	private static final ReportletEntryDAO INSTANCE = new ReportletEntryDAO();

	public static ReportletEntryDAO getInstance() {
		return INSTANCE;
	}

	private ReportletEntryDAO() {

	}

	/**
	 * 保存这个对象
	 * @param reportletEntry 目标对象
	 */
	public void save(ReportletEntry reportletEntry) throws Exception {
		DAOSession session = createSession();
		session.save(reportletEntry);
	}

	/**
	 * 保存或更新这个对象
	 * @param reportletEntry 目标对象
	 */
	public boolean saveOrUpdate(ReportletEntry reportletEntry) throws Exception {
		// Returns whatever the session reports for the combined save-or-update.
		DAOSession session = createSession();
		boolean isSaved = session.saveOrUpdate(reportletEntry);

		return isSaved;
	}

	/**
	 * 删除该对象
	 * @param object
	 */
	public boolean delete(ReportletEntry object) throws Exception {
		// object must not be null, because getId is read before any check. A negative id is an
		// error here, whereas deleteByID just returns false.
		long id = object.getId();

		if (id < 0) {
			throw new DAOException("The object is not a persistent Object. Can not find a right id.");
		}

		return this.deleteByID(id);

	}

	/**
	 * 根据id删除对象，同时删除相关的定时任务
	 * @param id
	 * @throws Exception 
	 */
	public boolean deleteByID(long id) throws Exception {

		if (id < 0) {
			return false;
		}

		DAOSession session = null;
		try {
			session = this.createSession();
			session.beginTransaction();

			// Passes in the session whose transaction was begun above, so the entry removal is
			// part of the commit or rollback below.
			boolean isDeleted = deleteByID(session, id);

			// 删除定时任务
			Map filterMap = new HashMap(2);
			// Task deletion runs even when isDeleted is false; for id 40, every ScheduleTask with
			// groupId 40 is targeted.
			filterMap.put("groupId", new Long(id));
			session.deleteByFields(scheduleTaskClass == null ? (scheduleTaskClass = classForName("com.fr.schedule.task.ScheduleTask"))
					: scheduleTaskClass, filterMap);

			session.commit();
			return isDeleted;
		} catch (Exception e) {
			// Undoes both deletes before rethrowing, and the finally block closes the session.
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 根据id查找指定对象
	 * @param id 
	 * @return 符合指定条件的对象
	 * @throws Exception
	 */
	public ReportletEntry findByID(long id) throws Exception {
		DAOSession session = createSession();
		return (ReportletEntry) session.load(reportletEntryClass == null ? (reportletEntryClass = classForName("com.fr.web.platform.entry.ReportletEntry"))
				: reportletEntryClass, id);
	}

	/**
	 * 根据报表路径批量查找对象
	 * @return 所有符合条件的对象的List
	 * @throws Exception 
	 */
	public List findByReportletPath(String filename) throws Exception {
		DAOSession session = createSession();
		return session.listByFieldValue(reportletEntryClass == null ? (reportletEntryClass = classForName("com.fr.web.platform.entry.ReportletEntry"))
				: reportletEntryClass, FIELD_REPORTLETPATH, filename);
	}

	/**
	 * Lazily resolves and caches ReportletEntry for the base class to use.
	 */
	protected Class getEntryClass() {
		return reportletEntryClass == null ? (reportletEntryClass = classForName("com.fr.web.platform.entry.ReportletEntry"))
				: reportletEntryClass;
	}

	static Class reportletEntryClass;
	static Class scheduleTaskClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
