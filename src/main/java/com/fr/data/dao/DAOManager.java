package com.fr.data.dao;

/**
 * 实体对象与表的映射的管理: 建表, 删表, 开始会话.
 */
public interface DAOManager {

    /**
     * 建立缺少的表与外键, 并运行初始化数据的Job.
     */
    public void checkTables() throws Exception;

    /**
     * 删除所有映射的表.
     */
    public void dropTables() throws Exception;

    /**
     * 开始一个会话.
     */
    public DAOSession startSession();
}
