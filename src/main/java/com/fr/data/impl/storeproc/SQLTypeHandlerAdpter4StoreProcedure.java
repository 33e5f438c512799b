/*
 * Adapts a SQLTypeHandler to stored-procedure calls. Input values are written through the handler,
 * while output parameters are registered directly on the CallableStatement.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.core.db.handler.SQLTypeHandler;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 让类型处理器用于存储过程: 输入参数按它写入, 输出参数按类型登记.
 */
public class SQLTypeHandlerAdpter4StoreProcedure {
    private SQLTypeHandler handler;

    public SQLTypeHandlerAdpter4StoreProcedure(SQLTypeHandler handler) {
        this.handler = handler;
    }

    public SQLTypeHandler getHandler() {
        return handler;
    }

    public void setValue(CallableStatement statement, int index, Object value, int type) throws SQLException {
        handler.setValue(statement, index, value, type);
    }

    /**
     * 登记输出参数; 有类型名(如游标等自定义类型)时按类型名登记.
     */
    public void registerOutParameter(CallableStatement statement, int index, String typeName, int type) throws SQLException {
        // A type of 0 becomes VARCHAR; for example, registerOutParameter(st, 2, null, 0) registers
        // index 2 as Types.VARCHAR.
        int sqlType = type == 0 ? Types.VARCHAR : type;
        if (typeName != null) {
            statement.registerOutParameter(index, sqlType, typeName);
        } else {
            statement.registerOutParameter(index, sqlType);
        }
    }
}
