/*
 * Static factory that builds a JDBCDAOManager from the connection and table mappings held in a
 * JdbcDaoProperties; it is never instantiated.
 */
package com.fr.data.dao;

/**
 * 由属性创建DAOManager.
 */
public class DAOManagerFactory {

    private DAOManagerFactory() {
    }

    /**
     * 用属性给出的数据连接与所有的表映射创建JDBCDAOManager; 不检查表.
     *
     * @param properties 连接与表映射
     * @return 新的管理对象
     */
    public static JDBCDAOManager createJDBCDAOManager(JdbcDaoProperties properties) {
        return new JDBCDAOManager(properties.createDataBaseConnection(), properties.getAllObjTableMappers());
    }
}
