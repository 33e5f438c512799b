/*
 * Reads and writes the system notice through NoticeDAO; a missing notice reads as null content,
 * and null content is ignored instead of being stored.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.Notice;
import com.fr.fs.dao.NoticeDAO;

/**
 * 系统公告相关控制代理
 * 
 */
public class NoticeControl {
    
    private final static NoticeDAO nDao = NoticeDAO.getInstance();
    
    /**
     * 获取系统公告内容，从数据库中获取
     * 
     * @return 系统公告内容
     * @throws Exception 获取失败，则抛出异常
     */
    public static String getNoticeContent() throws Exception {
        Notice notice = nDao.getNotice();
        return notice == null ? null : notice.getContent();
    }
    
    /**
     * 设置系统公告，保存到数据库中
     * 
     * @param content 系统公告内容
     * @throws Exception 设置失败，则抛出异常
     */
    public static void setNoticeContent(String content) throws Exception {
        if (content == null) {
            // Null leaves the stored notice unchanged; an empty string is still passed to the DAO.
            return;
        }
        nDao.setNoticeContent(content);
    }
}
