/*
 * Maps entity classes to database tables and creates, drops and looks up those tables over one
 * connection source. The constructor stores each ObjectTableMapper under its class's name, then
 * initTableObject derives an extra join-table mapper for each field that lists indirect related
 * classes and stores it under a ClassArrayKey. It then turns each mapper whose shouleCheckTable is
 * true into an ObjectMappingTable. checkTables and dropTables walk that array, each inside one
 * transaction. Connection and mapper lookups are exposed to code in the package, and the Oracle
 * check is cached in isOracleState.
 */
package com.fr.data.dao;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.ListMap;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据访问对象的管理接口
 */
public class JDBCDAOManager implements DAOManager {
    /**
     * Source of every connection this manager opens; the constructor accepts only a
     * JDBCDatabaseConnection, but the field has the general type.
     */
    private DatabaseConnection databaseConnection;
    /**
     * Holds entity mappers keyed by class name (a String) and generated join-table mappers keyed
     * by ClassArrayKey; getByIndex lets initTableObject walk it by position.
     */
    private ListMap mapping;

    /**
     * Built once by initTableObject; checkTables uses its order for creation and dropTables walks
     * it in reverse.
     */
    private ObjectMappingTable[] tableObjs;

    /**
     * -5 means not yet known, 0 means not Oracle and 1 means Oracle; -4 to -1 count failed probes.
     */
    private int isOracleState = -5;

    /**
     * Orders the short class names that make up a join-table name, so the name does not depend on
     * which class declared the relation.
     */
    private static Comparator STR_COMPARATOR = new Comparator() {
        public int compare(Object o1, Object o2) {
            return ComparatorUtils.compare(o1, o2);
        }
    };

    /**
     * 构造函数
     *
     * @param databaseConnection 数据库连接
     * @param mappers            实体对象和表的映射
     */
    public JDBCDAOManager(JDBCDatabaseConnection databaseConnection, ObjectTableMapper[] mappers) {
        this.databaseConnection = databaseConnection;
        mapping = new ListMap();
        for (int i = 0; i < mappers.length; i++) {
            // Only getName is used as the key, so lookups by Class go through
            // getObjectMapper(Class).
            mapping.put(mappers[i].getObjectClass().getName(), mappers[i]);
        }

        // Runs after mapping is filled because join-table mappers are built from the entity
        // mappers' primary keys.
        initTableObject();
    }

    private void initTableObject() {
        // The null check makes the build happen once; tableObjs is assigned only at the very end.
        if (tableObjs == null) {
            List list = new ArrayList(mapping.size());

            // 处理m:n的中间表
            Map relatedTableMapper = new HashMap();
            int tlen = mapping.size();
            for (int i = 0; i < tlen; i++) {
                ObjectTableMapper tmember = (ObjectTableMapper) mapping.getByIndex(i);
                FieldColumnMapper[] mappers = tmember.getFieldColumnMappers();

                if (mappers != null) {
                    for (int j = 0; j < mappers.length; j++) {
                        Class[] relatedClass = mappers[j].getIndirectRelatedClass();
                        // Only fields with a non-empty indirect related class list lead to a join
                        // table.
                        if (relatedClass == null || relatedClass.length <= 0)
                            continue;

                        ClassArrayKey classKey = ClassArrayKey.getInstance(tmember.getObjectClass(), relatedClass);
                        // 已经添加至相应的中间表，跳过
                        if (relatedTableMapper.containsKey(classKey)) {
                            continue;
                        }

                        boolean success = true;
                        // Slot 0 is the join table's own key, slot 1 references the owner and
                        // slots 2..n+1 reference each related class, so one related class gives
                        // three columns.
                        FieldColumnMapper[] fcmappers = new FieldColumnMapper[relatedClass.length + 2];
                        FieldColumnMapper primaryKey = tmember.getPrimaryKey();
                        // 如果本身没有主键，那么可以认为根本就没这个准备做多对多操作
                        if (primaryKey == null) {
                            success = false;
                        } else {
                            // 主键
                            fcmappers[0] = new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize((10)));

                            // 外键1
                            fcmappers[1] = new MToOForeignFCMapper(
                                    DAOUtils.getClassNameWithOutPath(tmember.getObjectClass()),
                                    primaryKey.getType(),
                                    new StringBuffer().append(DAOUtils.getClassNameWithOutPath(tmember.getObjectClass())).append("id").toString(),
                                    primaryKey.getColumnSize().cloneNew(), false, tmember.getObjectClass(), true);

                            // Collects the owner's and the related classes' short names for the
                            // table name; after a break it is incomplete, but success is false
                            // then and the list goes unused.
                            List nameList = new ArrayList(4);
                            nameList.add(DAOUtils.getClassNameWithOutPath(tmember.getObjectClass()));
                            // 外键2~n
                            for (int k = 0; k < relatedClass.length; k++) {
                                ObjectTableMapper relatedTableObjectMapper =
                                        (ObjectTableMapper) mapping.get(relatedClass[k].getName());
                                if (relatedTableObjectMapper == null) {
                                    // 不存在RelatedClass的映射，认为映射不对
                                    success = false;
                                    break;
                                } else {
                                    FieldColumnMapper primaryFieldMapper = relatedTableObjectMapper.getPrimaryKey();
                                    if (primaryFieldMapper == null) {
                                        // 不存在RelatedClass对应的主键，认为不成功
                                        success = false;
                                        break;
                                    }
                                    // Each foreign key column copies the related primary key's
                                    // type and a cloned column size and is named after the short
                                    // class name plus "id", so User gives "Userid".
                                    fcmappers[k + 2] = new MToOForeignFCMapper(
                                            DAOUtils.getClassNameWithOutPath(relatedClass[k]),
                                            primaryFieldMapper.getType(),
                                            new StringBuffer().append(DAOUtils.getClassNameWithOutPath(relatedClass[k])).append("id").toString(),
                                            primaryFieldMapper.getColumnSize().cloneNew(), false, relatedClass[k], true);
                                }
                                nameList.add(DAOUtils.getClassNameWithOutPath(relatedClass[k]));
                            }

                            if (success) {
                                // Sorting means owner Report with related User and owner User with
                                // related Report both build FR_T_Report_User, provided the
                                // comparator puts "Report" first.
                                Collections.sort(nameList, STR_COMPARATOR);

                                StringBuffer tnameBf = new StringBuffer(ObjectTableMapper.PREFIX_NAME);
                                int nlen = nameList.size();
                                for (int k = 0; k < nlen; k++) {
                                    if (k == 0) {
                                        tnameBf.append(nameList.get(k));
                                    } else {
                                        tnameBf.append("_");
                                        tnameBf.append(nameList.get(k));
                                    }
                                }

                                // Every column except the surrogate id forms one unique key, so
                                // the same combination of referenced rows cannot be stored twice.
                                String[] columnNames = new String[fcmappers.length - 1];
                                for (int k = 0; k < columnNames.length; k++) {
                                    columnNames[k] = fcmappers[k + 1].getColumnName();
                                }
                                String[][] uniqueColumns = new String[][]{
                                        columnNames
                                };

                                // The join mapper has no object class; its Table carries the
                                // generated name.
                                relatedTableMapper.put(classKey, new ObjectTableMapper(new Table(tnameBf.toString()), fcmappers, uniqueColumns));
                            }
                        }

                        // A failure is only logged: the build continues and the relation gets no
                        // table.
                        if (!success) {
                            StringBuffer messageBf = new StringBuffer()
                                    .append("The related Table with Class ").append(
                                            tmember.getObjectClass());
                            for (int k = 0; k < relatedClass.length; k++) {
                                messageBf.append(", ").append(relatedClass[k]);
                            }
                            messageBf.append(" create failed!");
                            FRContext.getLogger().error(
                                    messageBf.toString());
                        }
                    }
                }
            }

            // Adding the join mappers only after the scan keeps the map unchanged while it is
            // walked by index; from here on getObjectMapper(ClassArrayKey) finds them.
            for (Iterator it = relatedTableMapper.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                mapping.put(entry.getKey(), entry.getValue());
            }

            // tlen is read again so the join mappers are included; the whole mapping is passed so
            // foreign keys can find the referenced tables by class name.
            tlen = mapping.size();
            for (int i = 0; i < tlen; i++) {
                ObjectTableMapper tmember = (ObjectTableMapper) mapping.getByIndex(i);
                // Mappers made by applyNoCheckTableObjectCase stay in mapping for lookups but get
                // no table object, so checkTables and dropTables leave their tables alone.
                if (tmember.shouleCheckTable()) {
                    // t-初始化所有的ObjectMappingTable对象
                    list.add(ObjectMappingTable.createObjectMappingTable(tmember, mapping));
                }
            }

            tableObjs = (ObjectMappingTable[]) list.toArray(new ObjectMappingTable[list.size()]);
        }
    }

    /**
     * 通过映射来创建缺少了的表与缺少了的字段，如果表不存在，创建表；字段存在不管，不存在则添加。
     *
     * @throws Exception 数据库错误
     */
    public void checkTables() throws Exception {
        // Creates all tables before any foreign keys so every referenced table exists first, then
        // runs data init jobs. DDL is committed before the init jobs run, so their sessions can see
        // the tables; an exception before that commit rolls the DDL back.
        Connection conn = null;
        try {
            conn = databaseConnection.createConnection();
            conn.setAutoCommit(false);
            // Check Table
            for (int i = 0; i < tableObjs.length; i++) {
                tableObjs[i].createTable(conn);
            }

            // Create ForeignKey
            for (int i = 0; i < tableObjs.length; i++) {
                tableObjs[i].createForeignKey(conn);
            }

            conn.commit();

            for (int i = 0; i < tableObjs.length; i++) {
                // Each table gets a new session; init job exceptions are caught and logged inside
                // initData and do not reach the catch below.
                tableObjs[i].initData(startSession());
            }
        } catch (Exception e) {
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e1) {
                    FRContext.getLogger().error(e1.getMessage(), e1);
                }
            }
            // After the rollback the original exception is rethrown; a failed rollback is only
            // logged.
            throw e;
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * 删除所有的列表
     *
     * @throws Exception 数据库错误
     */
    public void dropTables() throws Exception {
        Connection conn = null;
        try {
            conn = databaseConnection.createConnection();

            conn.setAutoCommit(false);

            // Walks the creation order backwards, so a table that comes later in the array is
            // dropped before the tables that come before it.
            for (int i = tableObjs.length - 1; i >= 0; i--) {
                tableObjs[i].dropTable(conn);
            }

            // All drops commit together; a failure rolls back the drops already issued, where the
            // database supports transactional DDL.
            conn.commit();
        } catch (Exception e) {
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e1) {
                    FRContext.getLogger().error(e1.getMessage(), e1);
                }
            }
            throw e;
        } finally {
            DBUtils.closeConnection(conn);
        }

    }

    /**
     * 开始数据库对象与实体对象的映射的会话
     *
     * @return 会话
     */
    public DAOSession startSession() {
        return new JDBCDAOSession(this);
    }

    /**
     * 创建数据库连接
     *
     * @return 数据库连接
     * @throws Exception 数据库错误
     */
    protected Connection createConnection() throws Exception {
        return databaseConnection.createConnection();
    }

    /**
     * 获得实体类与表的映射
     *
     * @param clazz 实体类
     * @return 表映射
     */
    protected ObjectTableMapper getObjectMapper(Class clazz) {
        // A null class gives null without a lookup; because the keys are class names, two Class
        // objects with the same name share one mapper.
        return clazz == null ? null : (ObjectTableMapper) mapping.get(clazz.getName());
    }

    /**
     * 获得实体类与表的映射
     *
     * @param classKey 实体类
     * @return 表映射
     */
    protected ObjectTableMapper getObjectMapper(ClassArrayKey classKey) {
        // Finds the join-table mappers that initTableObject stored under ClassArrayKey.
        return (ObjectTableMapper) mapping.get(classKey);
    }

    protected void assertIsInMapping(Class cls) throws DAOException {
        if (cls == null || !mapping.containsKey(cls.getName())) {
            // A null class also throws, with a message that begins with "null".
            throw new DAOException(new StringBuffer().append(cls).append(" doesn't exists in mapping").toString());
        }
    }

    protected void assertIsInMapping(ClassArrayKey classKey) throws DAOException {
        if (!mapping.containsKey(classKey)) {
            throw new DAOException(new StringBuffer().append(classKey).append(" doesn't exists in mapping").toString());
        }
    }

    /**
     * 是否是Oracle的数据库Connection
     *
     * @return 是则返回true
     */
    protected synchronized boolean isOracleDatabaseConnection() {
        // Only a negative state probes; once the state is 0 or 1, the answer stays fixed for the
        // life of the manager.
        if (isOracleState < 0) {
            if (databaseConnection instanceof JDBCDatabaseConnection) {
                String driver = ((JDBCDatabaseConnection) databaseConnection).getDriver();
                // A driver class name that ends in OracleDriver gives a provisional answer, which
                // a failed probe leaves in place.
                if (driver != null && driver.endsWith("OracleDriver")) {
                    isOracleState = 1;
                } else {
                    isOracleState = 0;
                }
            }

            Connection conn = null;
            try {
                conn = databaseConnection.createConnection();
                Dialect dialect = DialectFactory.generateDialect(conn);
                // A successful dialect probe overrides the guess made from the driver name.
                isOracleState = dialect instanceof OracleDialect ? 1 : 0;
            } catch (Exception e) {
                // On a probe failure, a driver-based 0 or 1 is kept, and the unknown state -5
                // becomes -4, so the probe runs again on the next call.
                if (isOracleState < 0) {
                    // For a connection that is not a JDBCDatabaseConnection, five failed probes
                    // move the state from -5 to 0, and after that the answer stays false.
                    isOracleState++;
                }
            } finally {
                DBUtils.closeConnection(conn);
            }

        }
        return isOracleState == 1;
    }
}
