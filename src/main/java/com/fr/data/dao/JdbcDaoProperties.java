package com.fr.data.dao;

import com.fr.data.impl.JDBCDatabaseConnection;

/**
 * Properties for JDBC DAO.
 *
 */
public interface JdbcDaoProperties {

    /**
     * all ObjTableMapper
     */
    ObjectTableMapper[] getAllObjTableMappers();

    /**
     * databaseConnection
     */
    JDBCDatabaseConnection createDataBaseConnection();
}
