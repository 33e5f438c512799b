/*
 * Turns one ObjectTableMapper into a table description that can create its table, its foreign keys
 * and its initial data. createObjectMappingTable builds the columns from the field mappers,
 * resolves each foreign-key field against the full mapping into a ForeignKey, and then adds the
 * unique keys and the data init job. checkTables calls createTable for every table, then
 * createForeignKey on the same connection, and after the commit calls initData with a session. The
 * inherited newTable flag links these steps: foreign keys are added only to a new table, and init
 * jobs are told whether the table is new.
 */
package com.fr.data.dao;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实体类与表的映射
 */
public class ObjectMappingTable extends AbstractTableObject {
    /**
     * Supplies the table name and the field mappers; getTable reads through it.
     */
    private ObjectTableMapper mapper;
    // o 外键
    protected List foreignKeyList = new ArrayList();
    /**
     * Stays null until a non-null job is added, so initData does nothing for a table without jobs.
     */
    protected List initJobList = null;

    /**
     * 构造函数
     *
     * @param mapper 实体类与表的映射
     */
    private ObjectMappingTable(ObjectTableMapper mapper) {
        this.mapper = mapper;
        FieldColumnMapper[] fcMappers = mapper.getFieldColumnMappers();
        if (fcMappers != null) {
            for (int i = 0; i < fcMappers.length; i++) {
                // One column for each field mapper, in the order of the mapper's array.
                addColumn(fcMappers[i].createTableColumn());
            }
        }
    }

    /**
     * 获得表对象
     *
     * @return 表对象
     */
    public Table getTable() {
        return mapper.getTable();
    }

    /**
     * 创建实体类与表的映射的表对象
     *
     * @param mapper 对象，表映射
     * @param allMapping 所有的映射
     * @return 实体类与表的映射
     */
    public static ObjectMappingTable createObjectMappingTable(ObjectTableMapper mapper, Map allMapping) {
        ObjectMappingTable objMappingTable = new ObjectMappingTable(mapper);

        FieldColumnMapper[] fcMappers = mapper.getFieldColumnMappers();
        if (fcMappers != null) {
            for (int i = 0; i < fcMappers.length; i++) {
                if (fcMappers[i].isForeignKey()) {
                    ForeignKeyInfo fkInfo = fcMappers[i].getForeignKeyInfo();
                    Class relatedClass = fkInfo.getRelatedClass();
                    // Foreign keys with no related class, or whose class has no mapper, are
                    // skipped without any log entry.
                    if (relatedClass != null) {
                        // The lookup is by class name, so only entity mappers can be referenced,
                        // never the join mappers keyed by ClassArrayKey.
                        ObjectTableMapper relatedMapper = (ObjectTableMapper) allMapping.get(relatedClass.getName());
                        if (relatedMapper == null) {
                            continue;
                        }

                        String relatedColumnName;
                        // When the key references a primary key, the column name comes from the
                        // related mapper; otherwise it comes from the foreign key info.
                        if (fkInfo.isReferencesPrimaryKey()) {// 外键参考主键
                            relatedColumnName = relatedMapper.getPrimaryKey().getColumnName();
                        } else {
                            relatedColumnName = fkInfo.getRelatedColumnName();
                        }

                        String fkName = fkInfo.getForeignKeyName();
                        // The default name drops the FR_T_ prefix: table FR_T_Report_User with
                        // column Reportid gives fr_fk_Report_User__Reportid.
                        if (fkName == null) {
                            StringBuffer forignKeyNameBf = new StringBuffer("fr_fk_");
                            String srcTableName = mapper.getTable().getName();
                            if (srcTableName.startsWith(ObjectTableMapper.PREFIX_NAME)) {
                                forignKeyNameBf.append(srcTableName.substring(ObjectTableMapper.PREFIX_NAME.length()));
                            } else {
                                forignKeyNameBf.append(srcTableName);
                            }
                            forignKeyNameBf.append("__").append(fkInfo.getColumnName());
                            fkName = forignKeyNameBf.toString();
                        }

                        // Builds a single-column key; the primary-key and delete-cascade flags
                        // pass through to ForeignKey unchanged.
                        ForeignKey fKey = new ForeignKey(fkName, new String[]{fkInfo.getColumnName()},
                                relatedMapper.getTable().getName(), new String[]{relatedColumnName},
                                fkInfo.isReferencesPrimaryKey(), fkInfo.isDelCascade());
                        objMappingTable.addForeignKey(fKey);
                    }
                }
            }

            // Unique keys and the init job are attached only when the mapper has field mappers.
            UniqueKey uniqueKeys[] = mapper.getUniqueKeys();
            if (uniqueKeys != null) {
                for (int i = 0; i < uniqueKeys.length; i++) {
                    objMappingTable.addUniqueKey(uniqueKeys[i]);
                }
            }

            // A null job is dropped by addDataInitJob.
            objMappingTable.addDataInitJob(mapper.getDataInitJob());
        }
        return objMappingTable;
    }

    // 列已在构造函数中添加
    protected void initColumns() {
    }

    /**
     * 创建表
     *
     * @param connection 建立使用的数据库连接
     */
    public void createTable(Connection connection) {
        super.createTable(connection);
    }

    /**
     * 添加外键
     *
     * @param fKey 外键
     */
    public void addForeignKey(ForeignKey fKey) {
        if (fKey != null) {
            this.foreignKeyList.add(fKey);
        }
    }

    /**
     * 移除所有的外键
     */
    public void removeAllForeignKey() {
        this.foreignKeyList.clear();
    }

    /**
     * 添加初始化数据的Job
     *
     * @param listener job
     */
    public void addDataInitJob(DataInitJob listener) {
        if (listener == null) {
            return;
        }
        if (initJobList == null) {
            initJobList = new ArrayList();
        }
        initJobList.add(listener);
    }

    /**
     * 给相关列创建外键
     *
     * @param connection 建外键使用的数据库连接
     */
    public void createForeignKey(Connection connection) {
        // Tables that already existed get no foreign keys from this method.
        if (!newTable) {
            return;
        }

        Statement st = null;
        try {
            String sqlForeignKey = null;
            Dialect dialect = null;
            for (int i = 0, len = foreignKeyList.size(); i < len; i++) {
                ForeignKey foreignKey = (ForeignKey) foreignKeyList.get(i);

                // The dialect and statement are created only for the first key, so a table without
                // foreign keys opens nothing; if creating them fails, the error is logged and
                // every key is skipped.
                if (i == 0) {
                    try {
                        dialect = DialectFactory.generateDialect(connection);
                        st = connection.createStatement();
                    } catch (SQLException e) {
                        FRContext.getLogger().error(new StringBuffer().append("Create Dialect/Statement Error : ").append(e.getMessage()).toString(), e);
                        return;
                    }
                }

                // A failure for one key is logged and the loop goes on, so it neither stops the
                // other keys nor reaches checkTables.
                try {
                    sqlForeignKey = foreignKey.createAddForeignKeySql(getTable(), dialect);
                    FRContext.getLogger().info(new StringBuffer().append("Create ForeignKey SQL :").append(sqlForeignKey).toString());
                    st.executeUpdate(sqlForeignKey);
                } catch (SQLException e) {
                    // o 捕获了也没办法
                    FRContext.getLogger().error(new StringBuffer().append("Create ForeignKey Error: ").append(e.getMessage()).append("\n + SQL: ").append(sqlForeignKey).toString(), e);
                }
            }
        } finally {
            // The statement is closed whether the keys succeeded or not; the connection belongs to
            // the caller and stays open.
            if (st != null) {
                DBUtils.closeStatement(st);
                st = null;
            }
        }
    }

    /**
     * 初始化数据
     *
     * @param session 初始化时使用的数据库连接
     */
    public void initData(DAOSession session) {
        // Jobs run in list order on the same session, and each is told through newTable whether
        // the table was just created; an exception is logged with the job's errorInfo and the next
        // job still runs.
        if (initJobList != null) {
            for (int i = 0, len = initJobList.size(); i < len; i++) {
                DataInitJob initJob = (DataInitJob) initJobList.get(i);
                try {
                    initJob.initData(session, newTable);
                } catch (Exception e) {
                    FRContext.getLogger().error(new StringBuffer().append(initJob.errorInfo()).append(" : ").append(e.getMessage()).toString(), e);
                }
            }
        }
    }
}
