package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 数据库方言: 各种数据库在SQL写法, 类型与元数据上的差别.
 */
public interface Dialect {

    /**
     * 列名(或表名)在SQL中的写法, 需要时加上引号.
     */
    public String column2SQL(String columnName);

    /**
     * 表(带schema)在SQL中的写法.
     */
    public String table2SQL(Table table);

    /**
     * 建表时某种SQL类型的列的类型写法.
     */
    public String getColumnTypeString(int sqlType, String size);

    /**
     * 建表时自增列类型之后加的写法, 不支持时为空串.
     */
    public String getIdentityColumnString(int sqlType);

    /**
     * 取得刚插入行的自增值的SQL.
     */
    public String getIdentitySelectString(String table, String column, int type);

    /**
     * 是否支持limit/offset分页.
     */
    public boolean supportsLimitOffset();

    /**
     * 给查询语句加上分页.
     *
     * @param sql 原查询
     * @param offset 起始行, 0开始
     * @param limit 取多少行
     */
    public String getLimitString(String sql, int offset, int limit);

    /**
     * 是否可以在create/alter table语句中定义unique约束.
     */
    public boolean supportsUniqueConstraintInCreateAlterTable();

    /**
     * 数据库的所有schema.
     */
    public String[] getSchemas(Connection conn) throws SQLException;

    /**
     * 数据库的表(allTable为true时包括视图)的列表, 元素为TableProcedure.
     */
    public List getTableProcedure(Connection conn, String schema, boolean allTable) throws SQLException;

    /**
     * Quartz JDBC作业存储所用的delegate类名.
     */
    public String quartzDelegateClass();

    /**
     * 设置连接是否自动提交.
     */
    public void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException;

    /**
     * 这种数据库下各SQL类型的读写处理器.
     */
    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory();
}
