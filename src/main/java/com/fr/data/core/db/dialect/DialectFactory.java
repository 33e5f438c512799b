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
        if (n.indexOf("hsql") >= 0) {
            return new HSQLDialect();
        } else if (n.indexOf("oracle") >= 0) {
            return new OracleDialect();
        } else if (n.indexOf("mysql") >= 0 || n.indexOf("mariadb") >= 0) {
            return new MySQLDialect();
        } else if (n.indexOf("postgres") >= 0) {
            return new PostgreSQLDialect();
        } else if (n.indexOf("sybase") >= 0 || n.indexOf("adaptive server") >= 0) {
            return new SybaseDialect();
        } else if (n.indexOf("microsoft sql") >= 0 || n.indexOf("sqlserver") >= 0 || n.indexOf("sql server") >= 0) {
            return new SQLServerDialect();
        } else if (n.indexOf("derby") >= 0 || n.indexOf("cloudscape") >= 0) {
            return new DerbyDialect();
        } else if (n.indexOf("db2") >= 0) {
            return new DB2Dialect();
        } else if (n.indexOf("access") >= 0 || n.indexOf("odbc") >= 0 && n.indexOf("mdb") >= 0) {
            return new AccessDialect();
        }
        return getDefaultDialect();
    }
}
