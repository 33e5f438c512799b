/*
 * Maps java.sql.Types codes to SQLTypeHandler instances. The constructor registers one shared
 * BlobTypeHandler for the four binary types, and registerTypeHandler can add or replace entries. A
 * lookup with a null or unregistered type falls back to a single DefaultTypeHandler shared by all
 * factories.
 */
package com.fr.data.core.db.handler;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * 按SQL类型给出类型处理器; 二进制类型用BlobTypeHandler, 其余用通用处理.
 */
public class SQLTypeHandlerFactory {
    private static final SQLTypeHandler DEFAULT_HANDLER = new DefaultTypeHandler();

    private Map handlerMap = new HashMap();

    public SQLTypeHandlerFactory() {
        SQLTypeHandler blob = new BlobTypeHandler();
        registerTypeHandler(Types.BLOB, blob);
        registerTypeHandler(Types.BINARY, blob);
        registerTypeHandler(Types.VARBINARY, blob);
        registerTypeHandler(Types.LONGVARBINARY, blob);
    }

    public void registerTypeHandler(int type, SQLTypeHandler handler) {
        handlerMap.put(new Integer(type), handler);
    }

    public SQLTypeHandler getTypeHandler(Integer type) {
        SQLTypeHandler handler = type == null ? null : (SQLTypeHandler) handlerMap.get(type);
        return handler == null ? DEFAULT_HANDLER : handler;
    }

    public SQLTypeHandler getTypeHandler(int type) {
        return getTypeHandler(new Integer(type));
    }
}
