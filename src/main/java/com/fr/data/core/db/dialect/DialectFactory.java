/*
 * Chooses a dialect by case-insensitive substring match on a database name, falling back to
 * GeneralDialect. Each call builds a new instance, so state kept by a dialect, such as Oracle's
 * pending identity columns, is never shared between callers.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

/**
 * 按数据库产品名得到方言.
 */
public class DialectFactory {

    private DialectFactory() {
    }

    /**
     * 认不出数据库时的方言.
     */
    public static Dialect getDefaultDialect() {
        return new GeneralDialect();
    }

    /**
     * 按连接的数据库产品名得到方言; 连接为空或取不到元数据时用默认方言. 不关闭连接.
     */
    public static Dialect generateDialect(Connection conn) {
        if (conn == null) {
            return getDefaultDialect();
        }
        try {
            DatabaseMetaData meta = conn.getMetaData();
            return generateDialect(meta.getDatabaseProductName());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return getDefaultDialect();
        }
    }

    /**
     * 按名字(数据库产品名, 驱动类名或URL中含有的数据库名)得到方言.
     */
    public static Dialect generateDialect(String name) {
        if (name == null) {
            return getDefaultDialect();
        }
        String n = name.toLowerCase();
        // Tests run in order and the first match wins; e.g. Adaptive Server Enterprise gives
        // Sybase, and a name with no known part gives the default.
        if (n.indexOf("hsql") >= 0) {
            return new HSQLDialect();
        } else if (n.indexOf("oracle") >= 0) {
            return new OracleDialect();
        } else if (n.indexOf("sybase") >= 0 || n.indexOf("adaptive server") >= 0) {
            return new SybaseDialect();
        }
        return getDefaultDialect();
    }
}
