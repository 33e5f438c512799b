package com.fr.data.dao;

/**
 * 建表后初始化表中数据的Job.
 */
public interface DataInitJob {

    /**
     * 初始化数据
     *
     * @param session 会话
     * @param newTable 表是否是刚建立的
     */
    public void initData(DAOSession session, boolean newTable) throws Exception;

    /**
     * 初始化失败时记入日志的信息
     */
    public String errorInfo();
}
