/*
 * Drops platform database tables in two separate groups: the five entry tables (folders,
 * reportlets, files, URLs, analyses) and the twelve user, role, post, module, department,
 * privilege, widget, favorite and notice tables. Each public method passes a JdbcDaoProperties
 * implementation to DAOManagerFactory, which builds a JDBC DAO manager over that connection and
 * drops every table the properties list.
 */
package com.fr.fs.control;

import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.FolderEntry;
import com.fr.web.platform.entry.ReportletEntry;
import com.fr.web.platform.entry.URLEntry;

/**
 * 管理相关功能
 */
public class ManagerControl {

    /**
     * 删除所有除了Entry相关的表
     *
     */
    public static void dropAllTablesExceptEntry() throws Exception {
        // Drops only the tables listed by NEProperty and leaves the entry tables untouched; any
        // exception from the DAO layer reaches the caller.
        DAOManagerFactory.createJDBCDAOManager(new NEProperty()).dropTables();
    }

    /**
     * 删除所有Entry相关的表
     *
     */
    public static void dropAllEntryTables() throws Exception {
        // Drops only the five entry tables listed by EProperty.
        DAOManagerFactory.createJDBCDAOManager(new EProperty()).dropTables();
    }
    
    /**
     * Supplies the entry table mappers; like NEProperty, it takes its connection from
     * PlatformDB.getDB().
     */
    private static class EProperty implements JdbcDaoProperties{

        public JDBCDatabaseConnection createDataBaseConnection() {
            return PlatformDB.getDB();
        }

        public ObjectTableMapper[] getAllObjTableMappers() {
            return new ObjectTableMapper[] {
                    FolderEntry.TABLE_MAPPER,
                    ReportletEntry.TABLE_MAPPER,
                    FileEntry.TABLE_MAPPER,
                    URLEntry.TABLE_MAPPER,
                    AnalysisEntry.TABLE_MAPPER
            };
        }        
    }
    
    /**
     * Lists the non-entry mappers; a table is dropped by dropAllTablesExceptEntry only if its
     * mapper appears in this array.
     */
    private static class NEProperty implements JdbcDaoProperties {

        public JDBCDatabaseConnection createDataBaseConnection() {
            return PlatformDB.getDB();
        }

        public ObjectTableMapper[] getAllObjTableMappers() {
            return new ObjectTableMapper[] {
                    EntityDAOConstants.USER.TABLE_MAPPER,
                    EntityDAOConstants.SROLE.TABLE_MAPPER,
                    EntityDAOConstants.POST.TABLE_MAPPER,
                    EntityDAOConstants.MODULE.TABLE_MAPPER,
                    EntityDAOConstants.DEPARTMENT.TABLE_MAPPER,
                    EntityDAOConstants.JROLE.TABLE_MAPPER,
                    EntityDAOConstants.JROLEENTRYPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.SROLEENTRYPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CHARTLET.TABLE_MAPPER, 
                    EntityDAOConstants.USERWIDGETLET.TABLE_MAPPER,
                    EntityDAOConstants.FAVORITENODE.TABLE_MAPPER, 
                    EntityDAOConstants.NOTICE.TABLE_MAPPER
            };
        }
        
    }
}
