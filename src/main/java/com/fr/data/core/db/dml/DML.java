package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 数据操作语句.
 */
public interface DML {

    /**
     * 换一个方言, 返回用该方言的语句.
     */
    public DML applyDialect(Dialect dialect);

    /**
     * 建立并绑好参数的PreparedStatement, 没有可执行的内容时返回null.
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException;
}
