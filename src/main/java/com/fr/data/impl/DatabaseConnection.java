/*
 * Describes a database connection that can be tested, can open new JDBC connections, and carries
 * the source and target character set names used to convert strings read from it.
 */
package com.fr.data.impl;

/**
 * 数据库连接的定义, 可以创建JDBC连接.
 */
public interface DatabaseConnection extends Connection {

    /**
     * 测试能否连接上数据库, 连接不上时抛出异常.
     */
    public void testConnection() throws Exception;

    /**
     * 创建一个新的JDBC连接, 使用完需由调用者关闭.
     */
    public java.sql.Connection createConnection() throws Exception;

    /**
     * 数据库中字符串原本的编码
     */
    public String getOriginalCharsetName();

    public void setOriginalCharsetName(String originalCharsetName);

    /**
     * 字符串要转换成的编码
     */
    public String getNewCharsetName();

    public void setNewCharsetName(String newCharsetName);
}
