package com.fr.data.core.db.dialect;

/**
 * Sybase, 与SQL Server同源; 建表时不写主键子句.
 */
public class SybaseDialect extends SQLServerDialect {

    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.SybaseDelegate";
    }
}
