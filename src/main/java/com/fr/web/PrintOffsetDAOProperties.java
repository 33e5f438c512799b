/*
 * Configures the DAO layer for printer offsets: connections come from PlatformDB.getDB(), and the
 * mappers cover the printer offset table and the OFFSET_IP_RELATIVE table.
 */
package com.fr.web;

import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

public class PrintOffsetDAOProperties implements JdbcDaoProperties {
    public PrintOffsetDAOProperties() {
    }

    public JDBCDatabaseConnection createDataBaseConnection() {
        return PlatformDB.getDB();
    }

    public ObjectTableMapper[] getAllObjTableMappers() {
        // Both mapper tables share the one platform database connection.
        return new ObjectTableMapper[]{PrinterOffsetAction.OBJECT_MAPPER, OffsetIPRelativeAction.OBJECT_MAPPER};
    }
}
