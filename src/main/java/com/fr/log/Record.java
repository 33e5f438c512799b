package com.fr.log;

/**
 * 一种日志记录, 对应日志数据库的一个表.
 */
public interface Record {

    /**
     * 记录所在的表名.
     */
    public String getTableName();
}
