package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

/**
 * SQL语句的一个片段.
 */
public interface Fragment {

    /**
     * 值直接写在SQL里的写法, 用于显示与日志.
     */
    public String toNormalSQLString(Dialect dialect);

    /**
     * 值写成参数(?)的写法, 用于PreparedStatement.
     */
    public String toStatementSQLString(Dialect dialect);
}
