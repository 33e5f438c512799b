/*
 * Keeps a single notice: the first Notice row listed by the session is treated as the notice.
 * Writing content either updates that row or saves a new one stamped with the current time.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Notice;

import java.util.Date;
import java.util.List;

/**
 * 公告对象的dao
 */
public class NoticeDAO extends FSDAO {

	private static final NoticeDAO INSTANCE = new NoticeDAO();

	public static NoticeDAO getInstance() {
		return INSTANCE;
	}

	private NoticeDAO() {

	}

	public Notice getNotice() throws Exception {
		DAOSession session = this.createSession();
		List noticeList = session.list(noticeClass == null ? (noticeClass = classForName("com.fr.fs.base.entity.Notice"))
				: noticeClass);

		if (noticeList.size() > 0) {
			return (Notice) noticeList.get(0);
		}
		return null;
	}

	/**
	 * Synchronized on the singleton, so two callers in this process cannot both find the list
	 * empty and both save a new Notice.
	 */
	public synchronized void setNoticeContent(String content) throws Exception {
		DAOSession session = this.createSession();
		List noticeList = session.list(noticeClass == null ? (noticeClass = classForName("com.fr.fs.base.entity.Notice"))
				: noticeClass);

		if (noticeList.size() > 0) {
			Notice notice = (Notice) noticeList.get(0);
			notice.setContent(content);
			session.update(notice);
		} else {
			session.save(new Notice(content, new Date()));
		}
	}

	static Class noticeClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
