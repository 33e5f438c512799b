package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dml.Table;

import java.sql.Connection;

/**
 * One table that can be checked, created and dropped on a JDBC connection passed in by the caller.
 */
public interface TableObject {
    /**
     * TableObject 所代表的表名
     * 仅含字段对象
     *
     * @return Returns table name
     */
    Table getTable();

    /**
     * 创建表
     *
     * @param conn 数据库连接
     */
    void createTable(Connection conn);

    /**
     * Returns check existence of the the table
     *
     * @param conn 数据库连接
     * @return Returns check existence of the the table
     */
    boolean checkExist(Connection conn);

    /**
     * 表校验方式，默认为空
     *
     * @return Returns table check expression
     */
    String checkFilter();

    /**
     * 外键关联
     * 默认为空
     *
     * @return 返回创建table的fr外键关联
     */
    String foreignReference();

    /**
     * 删除表
     *
     * @param connection 连接
     * @throws Exception 删除表异常
     */
    void dropTable(Connection connection) throws Exception;

}
