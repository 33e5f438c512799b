package com.fr.data.core.db.tableObject;

import java.sql.Connection;

/**
 * 一个模块所用的一组表.
 */
public interface ModuleTables {

    /**
     * 建立模块的表, 已有的不再建.
     */
    public void generatorModuleTables(Connection conn);

    /**
     * 删除模块的表.
     */
    public void removeModuleTables(Connection conn);
}
