package com.fr.data.dao;

import com.fr.base.dao.JdbcOperator;
import com.fr.base.dao.ResultSetExtractor;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;

import java.io.Serializable;
import java.sql.Connection;

/**
 * 执行Dao方法的Template
 */
public class JdbcDaoTemplate {

    // o 数据库连接
    private Connection conn;
    // o 是否需要开启事务
    private boolean transaction = false;
    // o 数据库方言
    private Dialect dialect;

    /**
     * 设置连接
     *
     * @param conn 数据库连接
     */
    public void setConn(Connection conn) {
        // The connection serves one call only; each execute or query method clears it afterwards,
        // so it must be set again before every call.
        this.conn = conn;
    }

    /**
     * 是否需要开启事务
     *
     * @param flag 布尔值
     */
    public void setTransaction(boolean flag) {
        // When true, the caller owns the connection: it is not closed here and no commit is made.
        this.transaction = flag;
    }

    /**
     * 设置方言
     *
     * @param dialect 数据库方言
     */
    public void setDialect(Dialect dialect) {
        this.dialect = dialect;
    }

    /**
     * 执行
     *
     * @param sql 查询语句
     * @throws Exception sql异常
     */
    public void execute(String sql) throws Exception {
        // Fails fast with a RuntimeException when setConn or setDialect was not called.
        checkConnectionAndDialect();

        try {
            JdbcOperator.execute(conn, sql);
        } finally {
            if (!transaction) {
                DBUtils.closeConnection(conn);
            }
            // Cleared even in a transaction so a stale connection is not reused by accident.
            conn = null;
        }
    }

    /**
     * 执行
     *
     * @param sql 数据库语句
     * @param r   结果集处理
     * @return Object, 一般都是List
     * @throws Exception sql异常
     */
    public Object query(String sql, ResultSetExtractor r) throws Exception {
        checkConnectionAndDialect();

        try {
            return JdbcOperator.query(conn, sql, r);
        } finally {
            if (!transaction) {
                DBUtils.closeConnection(conn);
            }
            conn = null;
        }
    }

    /**
     * 执行(加限制即 Table)
     *
     * @param select select语句
     * @param r      内容处理
     * @return Object, 一般都是List
     * @throws Exception sql异常
     */
    public Object executeQuery(Select select, ResultSetExtractor r) throws Exception {
        checkConnectionAndDialect();

        try {
            return JdbcOperator.executeQuery(conn, dialect, select, r);
        } finally {
            if (!transaction) {
                DBUtils.closeConnection(conn);
            }
            conn = null;
        }
    }

    /**
     * 执行insert
     *
     * @param insert 插入语句
     * @param flag   传给JdbcOperator的标志
     * @return 序列化对象
     * @throws Exception sql异常
     */
    public Serializable execute(Insert insert, boolean flag) throws Exception {
        // Outside a transaction the insert runs in its own commit, and the connection is then
        // closed. Inside one it runs on the caller's connection with no commit or close.
        checkConnectionAndDialect();
        if (!transaction) {
            try {
                boolean autoCommit = conn.getAutoCommit();
                // Autocommit is turned off so the insert and any key fetch done by JdbcOperator
                // commit together. The earlier mode is restored only on success; the connection is
                // closed either way.
                dialect.setAutoCommit(conn, false);
                Serializable returnValue = JdbcOperator.execute(conn, dialect, insert, flag);
                conn.commit();
                dialect.setAutoCommit(conn, autoCommit);
                return returnValue;
            } catch (Exception e) {
                if (conn != null) {
                    try {
                        // A rollback failure is ignored so the original exception is the one
                        // rethrown.
                        conn.rollback();
                    } catch (Exception ee) {
                    }
                }
                throw e;
            } finally {
                DBUtils.closeConnection(conn);
                conn = null;
            }
        } else {
            return JdbcOperator.execute(conn, dialect, insert, flag);
        }
    }

    /**
     * 执行(加限制即 DML)
     *
     * @param dml 数据处理语言
     * @throws Exception sql异常
     */
    public void execute(DML dml) throws Exception {
        checkConnectionAndDialect();

        try {
            JdbcOperator.execute(conn, dialect, dml);
        } finally {
            if (!transaction) {
                DBUtils.closeConnection(conn);
            }
            conn = null;
        }
    }

    /**
     * 执行(加限制即 Delete)
     *
     * @param delete 删除语句
     * @return int 操作几行
     * @throws Exception sql异常
     */
    public int executeDelete(Delete delete) throws Exception {
        checkConnectionAndDialect();

        try {
            return JdbcOperator.executeDelete(conn, dialect, delete);
        } finally {
            if (!transaction) {
                DBUtils.closeConnection(conn);
            }
            conn = null;
        }
    }

    /**
     * 执行(加限制即 Update)
     *
     * @param update 更新语句
     * @return int 操作结果(修改了几行)
     * @throws Exception sql异常
     */
    public int executeUpdate(Update update) throws Exception {
        checkConnectionAndDialect();

        try {
            return JdbcOperator.executeUpdate(conn, dialect, update);
        } finally {
            if (!transaction) {
                DBUtils.closeConnection(conn);
            }
            conn = null;
        }
    }

    private void checkConnectionAndDialect() {
        if (conn == null) {
            throw new RuntimeException("No Connection!");
        }
        if (dialect == null) {
            throw new RuntimeException("No Dialect!");
        }
    }
}
