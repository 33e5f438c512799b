/*
 * JDBC implementation of DAOSession that turns entity objects into rows and back, using the
 * manager's ObjectTableMapper for each class or link-table key. Each public method wraps its work
 * in a Work and passes it to execute. execute runs the Work on the transaction connection after
 * beginTransaction, or else on a fresh connection that is committed on success and rolled back on
 * failure. The private overloads that take a Connection issue the SQL through the dml builders and
 * JdbcDaoTemplate, and they call each other so nested saves, loads and relation changes share one
 * connection. The cached dialect and the transaction connection are the only mutable state.
 */
package com.fr.data.dao;

import com.fr.base.dao.ResultSetExtractor;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.core.db.tableObject.Column;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JDBCDAOManager的会话: 按ObjectTableMapper把对象写入表, 读出对象, 维护关联.
 * 所有的值都以参数绑定.
 */
public class JDBCDAOSession implements DAOSession {
    /**
     * Supplies connections and the mapper registered for each class or ClassArrayKey.
     */
    private JDBCDAOManager manager;
    // o beginTransaction到closeTransaction之间使用的连接
    private Connection transConn = null;
    /**
     * Generated from the first connection used and then reused for every later connection of this
     * session.
     */
    private Dialect dialect = null;

    public JDBCDAOSession(JDBCDAOManager manager) {
        this.manager = manager;
    }

    /**
     * 在一个连接上做的一件事.
     */
    private abstract class Work {
        /**
         * Returns a boxed result (Long, Boolean, List and so on) that the calling public method
         * unboxes after execute.
         */
        abstract Object run(Connection conn) throws Exception;
    }

    /**
     * 事务中用事务的连接; 否则用一个新连接做完并提交, 出错时回滚.
     */
    private Object execute(Work work) {
        // Inside a transaction the error is only wrapped; commit and rollback are left to the
        // caller.
        if (transConn != null) {
            try {
                return work.run(transConn);
            } catch (Exception e) {
                throw wrap(e);
            }
        }
        Connection conn = null;
        boolean success = false;
        try {
            conn = manager.createConnection();
            // Auto-commit is switched off so the whole Work, including nested saves of referenced
            // objects, commits or rolls back as one unit.
            getDialect(conn).setAutoCommit(conn, false);
            Object result = work.run(conn);
            conn.commit();
            success = true;
            return result;
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            if (conn != null) {
                // success is set only after commit returns, so a failure in run or in commit leads
                // to a rollback before the connection is released.
                if (!success) {
                    DBUtils.rollback(conn);
                }
                release(conn);
            }
        }
    }

    /**
     * A DAOException is returned as it is. Otherwise the cause chain is searched for an
     * SQLException with state 23505, which becomes a UniqueViolationException. That way a
     * duplicate rejected by the database surfaces as the same type that checkUnique throws.
     */
    private static DAOException wrap(Exception e) {
        if (e instanceof DAOException) {
            return (DAOException) e;
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof SQLException && "23505".equals(((SQLException) t).getSQLState())) {
                return new UniqueViolationException(t.getMessage(), e);
            }
        }
        return new DAOException(e.getMessage(), e);
    }

    /**
     * Lazy initialisation: only the first call's connection is inspected.
     */
    private Dialect getDialect(Connection conn) {
        if (dialect == null) {
            dialect = DialectFactory.generateDialect(conn);
        }
        return dialect;
    }

    /**
     * A new template is made for each operation, bound to conn and to the session's cached
     * dialect, so templates share no state.
     */
    private JdbcDaoTemplate template(Connection conn) {
        JdbcDaoTemplate template = new JdbcDaoTemplate();
        template.setConn(conn);
        // o 连接由会话关闭与提交
        template.setTransaction(true);
        template.setDialect(getDialect(conn));
        return template;
    }

    // ------------------------------------------------------------------
    // 事务
    // ------------------------------------------------------------------

    public void beginTransaction() {
        // A second beginTransaction while one is open does nothing, so all work stays on the first
        // connection.
        if (transConn != null) {
            return;
        }
        Connection conn = null;
        try {
            conn = manager.createConnection();
            getDialect(conn).setAutoCommit(conn, false);
            transConn = conn;
        } catch (Exception e) {
            // On failure the partly opened connection is closed and transConn stays null, leaving
            // the session in per-operation mode.
            DBUtils.closeConnection(conn);
            throw wrap(e);
        }
    }

    /**
     * Without an open transaction there is nothing to commit, because each operation has already
     * committed itself.
     */
    public void commit() {
        if (transConn != null) {
            try {
                transConn.commit();
            } catch (SQLException e) {
                throw wrap(e);
            }
        }
    }

    /**
     * Without an open transaction there is nothing to undo, because each operation committed or
     * rolled back on its own.
     */
    public void rollback() {
        if (transConn != null) {
            try {
                transConn.rollback();
            } catch (SQLException e) {
                throw wrap(e);
            }
        }
    }

    /**
     * 没有提交的改动先回滚, 再关闭连接.
     */
    public void closeTransaction() {
        // Rolling back before release discards uncommitted work; clearing transConn returns the
        // session to a new connection for each operation.
        if (transConn != null) {
            DBUtils.rollback(transConn);
            release(transConn);
            transConn = null;
        }
    }

    /**
     * 恢复自动提交后关闭连接(连接池中的连接还要再用).
     */
    private void release(Connection conn) {
        // A failure to restore auto-commit is swallowed so the close below still runs.
        try {
            getDialect(conn).setAutoCommit(conn, true);
        } catch (SQLException e) {
            // o 连接已不可用, 直接关闭
        }
        DBUtils.closeConnection(conn);
    }

    // ------------------------------------------------------------------
    // 对象的存取
    // ------------------------------------------------------------------

    public long save(final Object obj) {
        // Returns the key from insertRow, which is -1 when the table has no primary key or the key
        // value is not numeric.
        return ((Long) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return new Long(save(conn, obj));
            }
        })).longValue();
    }

    public boolean update(final Object obj) {
        return ((Boolean) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return Boolean.valueOf(update(conn, obj));
            }
        })).booleanValue();
    }

    public boolean update(final Class cls, final long id, final Map fieldValues) {
        return ((Boolean) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return Boolean.valueOf(update(conn, cls, id, fieldValues));
            }
        })).booleanValue();
    }

    public boolean saveOrUpdate(final Object obj) {
        return ((Boolean) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return Boolean.valueOf(saveOrUpdate(conn, obj));
            }
        })).booleanValue();
    }

    /**
     * Runs no Work itself. A null object or a null or non-numeric key returns false without
     * touching the database. Otherwise the delete goes through deleteByPrimaryKey, so relations
     * are cleared too.
     */
    public boolean delete(Object obj) {
        if (obj == null) {
            return false;
        }
        Long id = toLong(primaryKeyValue(obj));
        // Uses the class the mapper is registered for, which may be a superclass of obj's class
        // found by findMapper.
        return id != null && deleteByPrimaryKey(mapperOfObject(obj).getObjectClass(), id.longValue());
    }

    public boolean deleteByPrimaryKey(final Class cls, final long id) {
        return ((Boolean) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return Boolean.valueOf(deleteByPrimaryKey(conn, cls, id));
            }
        })).booleanValue();
    }

    public boolean deleteByFields(final Class cls, final Map fieldValues) {
        return ((Boolean) execute(new Work() {
            Object run(Connection conn) throws Exception {
                // A null or empty map returns false without issuing any DELETE.
                if (fieldValues == null || fieldValues.isEmpty()) {
                    return Boolean.FALSE;
                }
                ObjectTableMapper mapper = mapperOf(cls);
                // Values are converted without a connection, so a referenced object contributes
                // its key and is not saved.
                Where where = createWhere(mapper, fieldValues);
                Delete delete = new Delete(mapper.getTable(), where, getDialect(conn));
                // Reports only whether at least one row was deleted, not how many.
                return Boolean.valueOf(template(conn).executeDelete(delete) > 0);
            }
        })).booleanValue();
    }

    public Object load(final Class cls, final long id) {
        return execute(new Work() {
            Object run(Connection conn) throws Exception {
                return load(conn, cls, id);
            }
        });
    }

    public List list(Class cls) {
        // A null SortInfo adds no ORDER BY, so rows come back in the database's order.
        return list(cls, null);
    }

    public List list(final Class cls, final SortInfo sortInfo) {
        return (List) execute(new Work() {
            Object run(Connection conn) throws Exception {
                ObjectTableMapper mapper = mapperOf(cls);
                return createObjects(conn, mapper, queryRows(conn, mapper, null, sortInfo));
            }
        });
    }

    public List listByFieldValue(Class cls, String fieldName, Object value) {
        // Wraps the single field and value as a one-entry map for listByFieldValues.
        Map fieldValues = new HashMap(2);
        fieldValues.put(fieldName, value);
        return listByFieldValues(cls, fieldValues);
    }

    public List listByFieldValues(final Class cls, final Map fieldValues) {
        return (List) execute(new Work() {
            Object run(Connection conn) throws Exception {
                ObjectTableMapper mapper = mapperOf(cls);
                // A null map passes no Where, so every row of the table is returned.
                Where where = fieldValues == null ? null : createWhere(mapper, fieldValues);
                return createObjects(conn, mapper, queryRows(conn, mapper, where, null));
            }
        });
    }

    public List listByFieldValues4MVFilter(final Class cls, final Map fieldValues) {
        return (List) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return listByFieldValues4MVFilter(conn, cls, fieldValues);
            }
        });
    }

    // ------------------------------------------------------------------
    // 关联
    // ------------------------------------------------------------------

    public RelationObject getRelation(final Class cls, final RelationFCMapper mapper, final long relationId) {
        // Looks up the link row by its own primary key; with isRead false the RelationObject holds
        // ids only, and a missing row gives null.
        return (RelationObject) execute(new Work() {
            Object run(Connection conn) throws Exception {
                ObjectTableMapper link = linkMapper(cls, mapper);
                List rows = queryRows(conn, link, createWhere(link.getPrimaryKey(), new Long(relationId)), null);
                return rows.isEmpty() ? null : createRelationObject(conn, link, (Map) rows.get(0), cls, false);
            }
        });
    }

    public boolean removeRelation(final Class cls, final RelationFCMapper mapper, final long relationId) {
        return ((Boolean) execute(new Work() {
            Object run(Connection conn) throws Exception {
                ObjectTableMapper link = linkMapper(cls, mapper);
                // Deletes by the link row's key alone, without checking which owner it belongs to.
                Delete delete = new Delete(link.getTable(), createWhere(link.getPrimaryKey(), new Long(relationId)), getDialect(conn));
                return Boolean.valueOf(template(conn).executeDelete(delete) > 0);
            }
        })).booleanValue();
    }

    public boolean updateRelation(final Class cls, final RelationFCMapper mapper, final long relationId, final Map classValues) {
        return ((Boolean) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return Boolean.valueOf(updateRelation(conn, cls, mapper, relationId, classValues));
            }
        })).booleanValue();
    }

    public List listRelation(final Class ownerClass, final RelationFCMapper mapper, final Object ownerId, final boolean isRead) {
        return (List) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return listRelation(conn, ownerClass, mapper, ownerId, isRead);
            }
        });
    }

    public boolean addRelation(final Class ownerClass, final RelationFCMapper mapper, final Object ownerId, final Object value) {
        return ((Boolean) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return Boolean.valueOf(addRelation(conn, ownerClass, mapper, ownerId, value));
            }
        })).booleanValue();
    }

    public boolean removeRelation(final Class ownerClass, final RelationFCMapper mapper, final Object ownerId, final Object value) {
        return ((Boolean) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return Boolean.valueOf(removeRelation(conn, ownerClass, mapper, ownerId, value));
            }
        })).booleanValue();
    }

    public int clearRelation(final Class ownerClass, final RelationFCMapper mapper, final Object ownerId) {
        return ((Integer) execute(new Work() {
            Object run(Connection conn) throws Exception {
                return new Integer(clearRelation(conn, ownerClass, mapper, ownerId));
            }
        })).intValue();
    }

    // ------------------------------------------------------------------
    // 在给定连接上的实现
    // ------------------------------------------------------------------

    private long save(Connection conn, Object obj) throws Exception {
        // columnValues may save referenced objects first, so their keys exist before this row is
        // written. A null selfId makes checkUnique compare the new values against every existing
        // row.
        ObjectTableMapper mapper = mapperOfObject(obj);
        Map values = columnValues(conn, mapper, obj);
        checkUnique(conn, mapper, values, null);
        long id = insertRow(conn, mapper, values);
        FieldColumnMapper primaryKey = mapper.getPrimaryKey();
        // Only a generated key is written back to the object; otherwise the object already carries
        // its key.
        if (isAutoIncrease(primaryKey)) {
            DAOUtils.setFieldValue(obj, primaryKey.getFieldName(), new Long(id));
        }
        return id;
    }

    private boolean update(Connection conn, Object obj) throws Exception {
        ObjectTableMapper mapper = mapperOfObject(obj);
        FieldColumnMapper primaryKey = assertPrimaryKey(mapper);
        Object id = primaryKeyValue(obj);
        Map values = columnValues(conn, mapper, obj);
        checkUnique(conn, mapper, values, id);
        Update update = new Update(mapper.getTable(), createWhere(primaryKey, id), getDialect(conn));
        List columns = columnMappers(mapper);
        for (int i = 0; i < columns.size(); i++) {
            CommonFieldColumnMapper fcm = (CommonFieldColumnMapper) columns.get(i);
            // The key column appears only in the WHERE clause and never in SET.
            if (fcm != primaryKey) {
                update.addColumn(fcm.getColumnName(), fcm.getType(), values.get(fcm.getColumnName()));
            }
        }
        // With no column besides the key there is nothing to set, so the result is whether the row
        // exists.
        if (update.getColumnCount() == 0) {
            return exists(conn, mapper, id);
        }
        return template(conn).executeUpdate(update) > 0;
    }

    private boolean update(Connection conn, Class cls, long id, Map fieldValues) throws Exception {
        ObjectTableMapper mapper = mapperOf(cls);
        FieldColumnMapper primaryKey = assertPrimaryKey(mapper);
        // An empty or null change set reports whether the row exists, as the object-based update
        // does when it has nothing to set.
        if (fieldValues == null || fieldValues.isEmpty()) {
            return exists(conn, mapper, new Long(id));
        }
        Update update = new Update(mapper.getTable(), createWhere(primaryKey, new Long(id)), getDialect(conn));
        Map changed = new HashMap();
        for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // Names match field names first and then column names; an unknown name throws
            // DAOException.
            CommonFieldColumnMapper fcm = findColumnMapper(mapper, (String) entry.getKey());
            // With this connection, a referenced object in the value may be saved or updated
            // before its key is used.
            Object value = columnValue(conn, fcm, entry.getValue());
            update.addColumn(fcm.getColumnName(), fcm.getType(), value);
            changed.put(fcm.getColumnName(), value);
        }
        // The unique check also needs the row's unchanged columns, so the stored row is read and
        // the changes are laid over it. For a unique key (a, b) where only b changes, the check
        // uses the stored a and the new b.
        if (touchesUniqueKey(mapper, changed)) {
            List rows = queryRows(conn, mapper, createWhere(primaryKey, new Long(id)), null);
            if (rows.isEmpty()) {
                // If the row is gone, false is returned before any UPDATE runs.
                return false;
            }
            Map merged = new HashMap((Map) rows.get(0));
            merged.putAll(changed);
            checkUnique(conn, mapper, merged, new Long(id));
        }
        return template(conn).executeUpdate(update) > 0;
    }

    private boolean saveOrUpdate(Connection conn, Object obj) throws Exception {
        ObjectTableMapper mapper = mapperOfObject(obj);
        FieldColumnMapper primaryKey = mapper.getPrimaryKey();
        if (primaryKey != null) {
            Long id = toLong(primaryKeyValue(obj));
            // Updates only when the key converts to a non-negative number and that row exists. A
            // missing or negative id, or an id with no row, leads to an insert.
            if (id != null && id.longValue() >= 0 && exists(conn, mapper, id)) {
                return update(conn, obj);
            }
        }
        // This branch returns true after inserting; for an auto-increment key the generated value
        // has been set on obj.
        save(conn, obj);
        return true;
    }

    private boolean deleteByPrimaryKey(Connection conn, Class cls, long id) throws Exception {
        ObjectTableMapper mapper = mapperOf(cls);
        FieldColumnMapper primaryKey = assertPrimaryKey(mapper);
        Long key = new Long(id);
        // o 先去掉本类的关联, 外键没有建成时也不会留下孤立的行
        FieldColumnMapper[] fcms = mapper.getFieldColumnMappers();
        for (int i = 0; i < fcms.length; i++) {
            // Only relations whose link table or related class is mapped are cleared. For a direct
            // relation this deletes the related rows themselves, not just a link.
            if (fcms[i] instanceof RelationFCMapper && hasRelationTable(cls, (RelationFCMapper) fcms[i])) {
                clearRelation(conn, cls, (RelationFCMapper) fcms[i], key);
            }
        }
        Delete delete = new Delete(mapper.getTable(), createWhere(primaryKey, key), getDialect(conn));
        return template(conn).executeDelete(delete) > 0;
    }

    private Object load(Connection conn, Class cls, long id) throws Exception {
        ObjectTableMapper mapper = mapperOf(cls);
        // assertPrimaryKey makes load throw for a table without a key instead of returning null;
        // when several rows match, only the first is used.
        List rows = queryRows(conn, mapper, createWhere(assertPrimaryKey(mapper), new Long(id)), null);
        return rows.isEmpty() ? null : createObject(conn, mapper, (Map) rows.get(0));
    }

    private boolean exists(Connection conn, ObjectTableMapper mapper, Object id) throws Exception {
        FieldColumnMapper primaryKey = assertPrimaryKey(mapper);
        // Selects only the key column; EXISTS_EXTRACTOR reports whether any row came back.
        Select select = new Select(mapper.getTable(), createWhere(primaryKey, id), getDialect(conn));
        select.addColumnName(primaryKey.getColumnName());
        return ((Boolean) template(conn).executeQuery(select, EXISTS_EXTRACTOR)).booleanValue();
    }

    private List listByFieldValues4MVFilter(Connection conn, Class cls, Map fieldValues) throws Exception {
        ObjectTableMapper mapper = mapperOf(cls);
        Dialect dia = getDialect(conn);
        List columns = columnMappers(mapper);
        // The SQL is built by hand so each field can take an IN list. The selected columns are the
        // ones RowExtractor reads back, in the same order.
        StringBuffer sql = new StringBuffer("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(',');
            }
            sql.append(dia.column2SQL(((FieldColumnMapper) columns.get(i)).getColumnName()));
        }
        sql.append(" FROM ").append(mapper.getTable().toStatementSQLString(dia));
        List paramMappers = new ArrayList();
        List paramValues = new ArrayList();
        if (fieldValues != null && !fieldValues.isEmpty()) {
            sql.append(" WHERE ");
            boolean first = true;
            for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                CommonFieldColumnMapper fcm = findColumnMapper(mapper, (String) entry.getKey());
                // Arrays (primitive ones too) and collections supply several values; any other
                // value, including null, supplies one.
                Object[] values = toValueArray(entry.getValue());
                // An empty value list can match nothing, so no query is run and an empty list is
                // returned.
                if (values.length == 0) {
                    return new ArrayList();
                }
                if (!first) {
                    sql.append(" AND ");
                }
                first = false;
                sql.append(dia.column2SQL(fcm.getColumnName()));
                // A lone null value becomes IS NULL with no parameter; in a longer list each null
                // is still bound as a parameter.
                if (values.length == 1 && DBUtils.isNULL(values[0])) {
                    sql.append(" IS NULL");
                    continue;
                }
                // For example, status -> [1, 2] adds "status IN (?,?)" (with the dialect's
                // quoting) and binds two values.
                sql.append(" IN (");
                for (int i = 0; i < values.length; i++) {
                    if (i > 0) {
                        sql.append(',');
                    }
                    sql.append('?');
                    paramMappers.add(fcm);
                    // A null connection means referenced objects become their keys without being
                    // saved.
                    paramValues.add(columnValue(null, fcm, values[i]));
                }
                sql.append(')');
            }
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        List rows;
        try {
            ps = conn.prepareStatement(sql.toString());
            // paramMappers and paramValues were filled in the same order as the '?' marks, so
            // entry i binds parameter i + 1 with its column's type.
            for (int i = 0; i < paramMappers.size(); i++) {
                FieldColumnMapper fcm = (FieldColumnMapper) paramMappers.get(i);
                DBUtils.applyColumnTypeValue(dia, conn, mapper.getTable(), fcm.getColumnName(), ps, i + 1,
                        fcm.getType(), paramValues.get(i));
            }
            rs = ps.executeQuery();
            rows = (List) new RowExtractor(columns, dia).extractData(rs);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
        return createObjects(conn, mapper, rows);
    }

    private List listRelation(Connection conn, Class ownerClass, RelationFCMapper mapper, Object ownerId, boolean isRead) throws Exception {
        List result = new ArrayList();
        // Link-table relation: one RelationObject for each link row whose owner column equals
        // ownerId, which must convert to a Long.
        if (isIndirect(mapper)) {
            ObjectTableMapper link = linkMapper(ownerClass, mapper);
            List rows = queryRows(conn, link, createWhere(linkColumn(link, ownerClass), toLong(ownerId)), null);
            for (int i = 0; i < rows.size(); i++) {
                result.add(createRelationObject(conn, link, (Map) rows.get(i), ownerClass, isRead));
            }
            return result;
        }
        // Direct relation: the related objects themselves, selected by the column that stores the
        // owner's id.
        DirectRelationFCMapper direct = assertDirect(mapper);
        ObjectTableMapper related = mapperOf(direct.getRelatedClass());
        CommonFieldColumnMapper column = findColumnMapper(related, direct.getRelatedColumnName());
        return createObjects(conn, related, queryRows(conn, related, createWhere(column, toLong(ownerId)), null));
    }

    private boolean addRelation(Connection conn, Class ownerClass, RelationFCMapper mapper, Object ownerId, Object value) throws Exception {
        Long owner = toLong(ownerId);
        if (isIndirect(mapper)) {
            ObjectTableMapper link = linkMapper(ownerClass, mapper);
            Class[] relatedClasses = mapper.getIndirectRelatedClass();
            Map values = new HashMap();
            // The link row gets the owner id plus one id for each related class. With one related
            // class, value may be the object, its id or a RelationObject; with several it must be
            // a RelationObject.
            values.put(linkColumn(link, ownerClass).getColumnName(), owner);
            for (int i = 0; i < relatedClasses.length; i++) {
                values.put(linkColumn(link, relatedClasses[i]).getColumnName(),
                        relatedId(value, relatedClasses[i], relatedClasses.length));
            }
            // The link table's unique keys catch a duplicate link before the insert.
            checkUnique(conn, link, values, null);
            long id = insertRow(conn, link, values);
            // A RelationObject passed in receives the new row's id and the owner, so the caller's
            // instance matches the stored row.
            if (value instanceof RelationObject) {
                ((RelationObject) value).setId(id);
                ((RelationObject) value).putValue(ownerClass, owner);
            }
            return true;
        }
        DirectRelationFCMapper direct = assertDirect(mapper);
        ObjectTableMapper related = mapperOf(direct.getRelatedClass());
        CommonFieldColumnMapper column = findColumnMapper(related, direct.getRelatedColumnName());
        // Direct relation: the owner id is written into the related object's field for that
        // column, then the object is saved or updated, which may insert it.
        DAOUtils.setFieldValue(value, column.getFieldName(), owner);
        return saveOrUpdate(conn, value);
    }

    private boolean removeRelation(Connection conn, Class ownerClass, RelationFCMapper mapper, Object ownerId, Object value) throws Exception {
        Long owner = toLong(ownerId);
        if (isIndirect(mapper)) {
            ObjectTableMapper link = linkMapper(ownerClass, mapper);
            Class[] relatedClasses = mapper.getIndirectRelatedClass();
            // Matches the owner and every related id, so only link rows for exactly this
            // combination are deleted.
            Where where = createWhere(linkColumn(link, ownerClass), owner);
            for (int i = 0; i < relatedClasses.length; i++) {
                CommonFieldColumnMapper column = linkColumn(link, relatedClasses[i]);
                where.addColumn(column.getColumnName(), column.getType(), Where.EQUALS,
                        relatedId(value, relatedClasses[i], relatedClasses.length));
            }
            return template(conn).executeDelete(new Delete(link.getTable(), where, getDialect(conn))) > 0;
        }
        DirectRelationFCMapper direct = assertDirect(mapper);
        ObjectTableMapper related = mapperOf(direct.getRelatedClass());
        CommonFieldColumnMapper column = findColumnMapper(related, direct.getRelatedColumnName());
        // value may be the related key as a Number or the related object itself; an object without
        // a key value returns false.
        Object relatedKey = value instanceof Number ? value : primaryKeyValue(value);
        if (relatedKey == null) {
            return false;
        }
        Where where = createWhere(column, owner);
        // The related row is deleted only if it also points at this owner. The row itself is
        // removed, not just a link.
        FieldColumnMapper primaryKey = assertPrimaryKey(related);
        where.addColumn(primaryKey.getColumnName(), primaryKey.getType(), Where.EQUALS, relatedKey);
        return template(conn).executeDelete(new Delete(related.getTable(), where, getDialect(conn))) > 0;
    }

    private int clearRelation(Connection conn, Class ownerClass, RelationFCMapper mapper, Object ownerId) throws Exception {
        // Returns the number of deleted rows; for a direct relation these are rows of the related
        // table.
        Long owner = toLong(ownerId);
        if (isIndirect(mapper)) {
            ObjectTableMapper link = linkMapper(ownerClass, mapper);
            Where where = createWhere(linkColumn(link, ownerClass), owner);
            return template(conn).executeDelete(new Delete(link.getTable(), where, getDialect(conn)));
        }
        DirectRelationFCMapper direct = assertDirect(mapper);
        ObjectTableMapper related = mapperOf(direct.getRelatedClass());
        Where where = createWhere(findColumnMapper(related, direct.getRelatedColumnName()), owner);
        return template(conn).executeDelete(new Delete(related.getTable(), where, getDialect(conn)));
    }

    private boolean updateRelation(Connection conn, Class cls, RelationFCMapper mapper, long relationId, Map classValues) throws Exception {
        ObjectTableMapper link = linkMapper(cls, mapper);
        FieldColumnMapper primaryKey = link.getPrimaryKey();
        Where where = createWhere(primaryKey, new Long(relationId));
        List rows = queryRows(conn, link, where, null);
        // The row is read first, both to check that it exists and to supply the unchanged columns
        // for the unique check.
        if (rows.isEmpty() || classValues == null || classValues.isEmpty()) {
            return false;
        }
        Map merged = new HashMap((Map) rows.get(0));
        Update update = new Update(link.getTable(), where, getDialect(conn));
        for (Iterator it = classValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            CommonFieldColumnMapper column = linkColumn(link, (Class) entry.getKey());
            // Each entry names one class, so relatedId is told there is a single related class and
            // accepts a plain object or id.
            Long id = relatedId(entry.getValue(), (Class) entry.getKey(), 1);
            update.addColumn(column.getColumnName(), column.getType(), id);
            merged.put(column.getColumnName(), id);
        }
        // selfId keeps this link row out of the duplicate search.
        checkUnique(conn, link, merged, new Long(relationId));
        return template(conn).executeUpdate(update) > 0;
    }

    // ------------------------------------------------------------------
    // 行与对象
    // ------------------------------------------------------------------

    /**
     * 对象各列要写入的值, 列名 -> 值. 以id关联的对象先保存.
     */
    private Map columnValues(Connection conn, ObjectTableMapper mapper, Object obj) throws Exception {
        // A LinkedHashMap keeps columnMappers order, so the map lines up with the column lists
        // that insert and update walk.
        Map values = new LinkedHashMap();
        FieldValueGetter getter = new ObjectFVG(obj);
        List columns = columnMappers(mapper);
        for (int i = 0; i < columns.size(); i++) {
            CommonFieldColumnMapper fcm = (CommonFieldColumnMapper) columns.get(i);
            values.put(fcm.getColumnName(), columnValue(conn, fcm, getter.getFieldValue(fcm.getFieldName())));
        }
        return values;
    }

    /**
     * 属性值转为列值: 经FCValueMapper转换; 映射了的对象取其主键. 以id关联的对象在conn不为null时先保存.
     */
    private Object columnValue(Connection conn, CommonFieldColumnMapper fcm, Object fieldValue) throws Exception {
        // An ID-compatible column stores a related object's key. Null and numbers pass through; an
        // object is saved or updated first when a connection is given, and then its key is taken.
        if (fcm instanceof CompatiableIDFCMapper) {
            if (fieldValue == null || fieldValue instanceof Number) {
                return fieldValue;
            }
            // o 没有连接时(查询条件)只取主键, 不保存
            if (conn != null) {
                saveOrUpdate(conn, fieldValue);
            }
            return primaryKeyValue(fieldValue);
        }
        // Other columns go through field2Value. Simple results pass through, and a result whose
        // class, or a superclass, is mapped with a key is replaced by that key.
        Object value = fcm.field2Value(fieldValue);
        if (value == null || value instanceof Number || value instanceof String
                || value instanceof Boolean || value instanceof Date) {
            return value;
        }
        ObjectTableMapper valueMapper = findMapper(value.getClass());
        if (valueMapper != null && valueMapper.getPrimaryKey() != null) {
            return new ObjectFVG(value).getFieldValue(valueMapper.getPrimaryKey().getFieldName());
        }
        // An unmapped DAOBean falls back to its id, which is -1 if it was never saved.
        if (value instanceof DAOBean) {
            return new Long(((DAOBean) value).getId());
        }
        return value;
    }

    /**
     * Selects only the columns stored in this table, in columnMappers order. Sort fields resolve
     * like filters, by field name and then by column name, and an unknown name throws.
     */
    private List queryRows(Connection conn, ObjectTableMapper mapper, Where where, SortInfo sortInfo) throws Exception {
        Dialect dia = getDialect(conn);
        Select select = new Select(mapper.getTable(), where, dia);
        List columns = columnMappers(mapper);
        for (int i = 0; i < columns.size(); i++) {
            select.addColumnName(((FieldColumnMapper) columns.get(i)).getColumnName());
        }
        if (sortInfo != null) {
            for (int i = 0; i < sortInfo.getSortCount(); i++) {
                select.addOrderBy(dia.column2SQL(findColumnMapper(mapper, sortInfo.getFieldName(i)).getColumnName()),
                        sortInfo.isAsc(i));
            }
        }
        // Each row comes back as a map from column name to value.
        return (List) template(conn).executeQuery(select, new RowExtractor(columns, dia));
    }

    private List createObjects(Connection conn, ObjectTableMapper mapper, List rows) throws Exception {
        List list = new ArrayList(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // Builds one object per row, in row order.
            list.add(createObject(conn, mapper, (Map) rows.get(i)));
        }
        return list;
    }

    private Object createObject(Connection conn, ObjectTableMapper mapper, Map row) throws Exception {
        // Needs a no-arg constructor, which may be non-public.
        Object obj = DAOUtils.newInstance(mapper.getObjectClass());
        List columns = columnMappers(mapper);
        for (int i = 0; i < columns.size(); i++) {
            CommonFieldColumnMapper fcm = (CommonFieldColumnMapper) columns.get(i);
            Object value = row.get(fcm.getColumnName());
            // An ID-compatible column is loaded as a full object on the same connection, which in
            // turn loads that object's own references. A null or non-numeric id gives null.
            if (fcm instanceof CompatiableIDFCMapper) {
                Long id = toLong(value);
                value = id == null ? null : load(conn, ((CompatiableIDFCMapper) fcm).getRelatedClass(), id.longValue());
            } else {
                value = fcm.value2Field(value);
            }
            // setFieldValue converts the value to the field's type and leaves a primitive field
            // unchanged when the value is null.
            DAOUtils.setFieldValue(obj, fcm.getFieldName(), value);
        }
        return obj;
    }

    private RelationObject createRelationObject(Connection conn, ObjectTableMapper link, Map row, Class ownerClass, boolean isRead) throws Exception {
        RelationObject ro = new RelationObject();
        FieldColumnMapper primaryKey = link.getPrimaryKey();
        Long id = toLong(row.get(primaryKey.getColumnName()));
        // A null or non-numeric key becomes -1, the same marker DAOBean uses for an unsaved
        // object.
        ro.setId(id == null ? -1 : id.longValue());
        FieldColumnMapper[] fcms = link.getFieldColumnMappers();
        for (int i = 0; i < fcms.length; i++) {
            // Only foreign-key columns carry related ids; the link row's key and any other columns
            // are skipped.
            if (!fcms[i].isForeignKey()) {
                continue;
            }
            Class cls = fcms[i].getForeignKeyInfo().getRelatedClass();
            Object value = toLong(row.get(fcms[i].getColumnName()));
            // With isRead, every related class other than the owner is loaded as an object; the
            // owner's entry stays an id.
            if (isRead && cls != ownerClass && value != null) {
                value = load(conn, cls, ((Long) value).longValue());
            }
            ro.putValue(cls, value);
        }
        return ro;
    }

    /**
     * 插入一行, 返回主键(自增时为生成的值).
     */
    private long insertRow(Connection conn, ObjectTableMapper mapper, Map values) throws Exception {
        // A generated key is left to the database. The method returns that key, the key value
        // already in the row, or -1.
        FieldColumnMapper primaryKey = mapper.getPrimaryKey();
        boolean identity = isAutoIncrease(primaryKey);
        Insert insert = new Insert(mapper.getTable(), getDialect(conn));
        List columns = new ArrayList();
        boolean hasValue = false;
        List all = columnMappers(mapper);
        for (int i = 0; i < all.size(); i++) {
            FieldColumnMapper fcm = (FieldColumnMapper) all.get(i);
            // The generated key column is left out of the INSERT so the database fills it in.
            if (identity && fcm == primaryKey) {
                continue;
            }
            Object value = values.get(fcm.getColumnName());
            insert.addColumn(fcm.getColumnName(), fcm.getType(), value);
            columns.add(fcm);
            // A value counts only if DBUtils.isNULL rejects it and its text is non-empty. A row
            // made only of such empty values takes the hand-written insertBlankRow path.
            if (!DBUtils.isNULL(value) && value.toString().length() > 0) {
                hasValue = true;
            }
        }
        if (!hasValue) {
            // o Insert不写全空的行, 这里自己写
            insertBlankRow(conn, mapper, columns, values);
        } else {
            // With identity set, execute returns the generated key.
            Serializable key = template(conn).execute(insert, identity);
            if (identity) {
                return ((Number) key).longValue();
            }
        }
        // Reached with identity only after insertBlankRow, because the other identity path has
        // already returned; the key is then fetched through the dialect's identity query.
        if (identity) {
            return selectIdentity(conn, mapper);
        }
        // A non-generated key is the value already in the row, or -1 when there is no key or the
        // value is not numeric.
        Long key = primaryKey == null ? null : toLong(values.get(primaryKey.getColumnName()));
        return key == null ? -1 : key.longValue();
    }

    private void insertBlankRow(Connection conn, ObjectTableMapper mapper, List columns, Map values) throws Exception {
        // If every column was excluded, for example a table whose only column is a generated key,
        // there is nothing to write and DAOException is thrown.
        if (columns.isEmpty()) {
            throw new DAOException(new StringBuffer().append("No column to insert into ").append(mapper.getTable()).toString());
        }
        Dialect dia = getDialect(conn);
        StringBuffer sql = new StringBuffer("INSERT INTO ").append(mapper.getTable().toStatementSQLString(dia)).append(" (");
        StringBuffer params = new StringBuffer();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(',');
                params.append(',');
            }
            sql.append(dia.column2SQL(((FieldColumnMapper) columns.get(i)).getColumnName()));
            params.append('?');
        }
        // Columns a and b give INSERT INTO t (a,b) VALUES (?,?), with the dialect's quoting; each
        // null or empty value is bound by its column type.
        sql.append(") VALUES (").append(params).append(')');
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql.toString());
            for (int i = 0; i < columns.size(); i++) {
                FieldColumnMapper fcm = (FieldColumnMapper) columns.get(i);
                DBUtils.applyColumnTypeValue(dia, conn, mapper.getTable(), fcm.getColumnName(), ps, i + 1,
                        fcm.getType(), values.get(fcm.getColumnName()));
            }
            ps.executeUpdate();
        } finally {
            DBUtils.closeStatement(ps);
        }
    }

    /**
     * Runs the dialect's identity query for this table and key column and returns the first column
     * of the first row; no row throws DAOException.
     */
    private long selectIdentity(Connection conn, ObjectTableMapper mapper) throws Exception {
        FieldColumnMapper primaryKey = mapper.getPrimaryKey();
        String sql = getDialect(conn).getIdentitySelectString(mapper.getTable().getName(), primaryKey.getColumnName(), primaryKey.getType());
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new DAOException("No Identity");
            }
            return rs.getLong(1);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
    }

    /**
     * 有另一行的某个唯一键的值都与values相同时抛出UniqueViolationException; 含空值的唯一键不检查.
     *
     * @param selfId 更新时本行的主键, 不与本行比较
     */
    private void checkUnique(Connection conn, ObjectTableMapper mapper, Map values, Object selfId) throws Exception {
        // Each unique key is tested with its own SELECT; a null key array or a key with no columns
        // is skipped.
        UniqueKey[] keys = mapper.getUniqueKeys();
        if (keys == null) {
            return;
        }
        FieldColumnMapper primaryKey = mapper.getPrimaryKey();
        for (int i = 0; i < keys.length; i++) {
            UniqueKey key = keys[i];
            if (key.getColumnCount() == 0) {
                continue;
            }
            Where where = new Where();
            boolean complete = true;
            for (int j = 0; j < key.getColumnCount(); j++) {
                Column column = key.getColumn(j);
                Object value = values.get(column.getName());
                // A key with any null value is not checked, so rows that differ only by nulls are
                // never reported.
                if (DBUtils.isNULL(value)) {
                    complete = false;
                    break;
                }
                where.addColumn(column.getName(), column.getValueType(), Where.EQUALS, value);
            }
            if (!complete) {
                continue;
            }
            // On update, the row being changed is excluded by a NOT EQUALS condition on its
            // primary key.
            if (selfId != null && primaryKey != null) {
                where.addColumn(primaryKey.getColumnName(), primaryKey.getType(), Where.NOT_EQUALS, selfId);
            }
            Select select = new Select(mapper.getTable(), where, getDialect(conn));
            // One key column is selected only to test whether a matching row exists.
            select.addColumnName(key.getColumn(0).getName());
            if (((Boolean) template(conn).executeQuery(select, EXISTS_EXTRACTOR)).booleanValue()) {
                StringBuffer message = new StringBuffer().append(mapper.getTable()).append(" already has a row with the same (");
                for (int j = 0; j < key.getColumnCount(); j++) {
                    message.append(j > 0 ? ", " : "").append(key.getColumn(j).getName());
                }
                throw new UniqueViolationException(message.append(')').toString());
            }
        }
    }

    /**
     * Returns true as soon as any changed column name belongs to any unique key.
     */
    private static boolean touchesUniqueKey(ObjectTableMapper mapper, Map changed) {
        UniqueKey[] keys = mapper.getUniqueKeys();
        if (keys == null) {
            return false;
        }
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys[i].getColumnCount(); j++) {
                if (changed.containsKey(keys[i].getColumn(j).getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // 映射的查找
    // ------------------------------------------------------------------

    private ObjectTableMapper mapperOf(Class cls) {
        // Only the exact class is looked up; unlike findMapper, superclasses are not searched.
        manager.assertIsInMapping(cls);
        return manager.getObjectMapper(cls);
    }

    /**
     * 类或其父类的映射, 没有时为null.
     */
    private ObjectTableMapper findMapper(Class cls) {
        // Walks up the superclasses, so an instance of a subclass uses the nearest mapped
        // ancestor's mapping.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            ObjectTableMapper mapper = manager.getObjectMapper(c);
            if (mapper != null) {
                return mapper;
            }
        }
        return null;
    }

    /**
     * A null object throws DAOException.
     */
    private ObjectTableMapper mapperOfObject(Object obj) {
        if (obj == null) {
            throw new DAOException("Null object can not be mapped");
        }
        ObjectTableMapper mapper = findMapper(obj.getClass());
        if (mapper == null) {
            manager.assertIsInMapping(obj.getClass());
        }
        return mapper;
    }

    /**
     * Reads the key field by its field name; a reflection failure is rethrown through wrap.
     */
    private Object primaryKeyValue(Object obj) {
        FieldColumnMapper primaryKey = assertPrimaryKey(mapperOfObject(obj));
        try {
            return new ObjectFVG(obj).getFieldValue(primaryKey.getFieldName());
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /**
     * Throws DAOException for a table without a primary key.
     */
    private static FieldColumnMapper assertPrimaryKey(ObjectTableMapper mapper) {
        FieldColumnMapper primaryKey = mapper.getPrimaryKey();
        if (primaryKey == null) {
            throw new DAOException(new StringBuffer().append(mapper.getTable()).append(" has no primary key").toString());
        }
        return primaryKey;
    }

    /**
     * Only a CommonFieldColumnMapper can mark its key as auto-increment; any other key kind counts
     * as not generated.
     */
    private static boolean isAutoIncrease(FieldColumnMapper primaryKey) {
        return primaryKey instanceof CommonFieldColumnMapper && ((CommonFieldColumnMapper) primaryKey).isAutoIncrease();
    }

    /**
     * 有本表中的列的映射
     */
    private static List columnMappers(ObjectTableMapper mapper) {
        // Relation mappers have no column in this table, so only CommonFieldColumnMapper instances
        // are kept; a null array gives an empty list that cannot be modified.
        FieldColumnMapper[] fcms = mapper.getFieldColumnMappers();
        if (fcms == null) {
            return Collections.EMPTY_LIST;
        }
        List list = new ArrayList(fcms.length);
        for (int i = 0; i < fcms.length; i++) {
            if (fcms[i] instanceof CommonFieldColumnMapper) {
                list.add(fcms[i]);
            }
        }
        return list;
    }

    /**
     * 按属性名(找不到时按列名)找有列的映射.
     */
    private static CommonFieldColumnMapper findColumnMapper(ObjectTableMapper mapper, String name) {
        // The second lookup also runs when the field name matched a relation mapper, which has no
        // column.
        FieldColumnMapper fcm = mapper.findFCMapperByFieldName(name);
        if (!(fcm instanceof CommonFieldColumnMapper)) {
            fcm = mapper.findFCMapperByColumnName(name);
        }
        if (!(fcm instanceof CommonFieldColumnMapper)) {
            throw new DAOException(new StringBuffer().append(mapper.getTable()).append(" has no column for ").append(name).toString());
        }
        return (CommonFieldColumnMapper) fcm;
    }

    /**
     * Each entry adds an EQUALS condition on its mapped column. Values are converted without a
     * connection, so referenced objects contribute their keys without being saved.
     */
    private Where createWhere(ObjectTableMapper mapper, Map fieldValues) throws Exception {
        Where where = new Where();
        for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            CommonFieldColumnMapper fcm = findColumnMapper(mapper, (String) entry.getKey());
            where.addColumn(fcm.getColumnName(), fcm.getType(), Where.EQUALS, columnValue(null, fcm, entry.getValue()));
        }
        return where;
    }

    /**
     * A single EQUALS condition, used for lookups by key and by owner column.
     */
    private static Where createWhere(FieldColumnMapper fcm, Object value) {
        Where where = new Where();
        where.addColumn(fcm.getColumnName(), fcm.getType(), Where.EQUALS, value);
        return where;
    }

    /**
     * A relation goes through a link table when it names at least one related class; null or an
     * empty array means a direct relation.
     */
    private static boolean isIndirect(RelationFCMapper mapper) {
        Class[] related = mapper.getIndirectRelatedClass();
        return related != null && related.length > 0;
    }

    /**
     * Any relation that does not use a link table must be a DirectRelationFCMapper; otherwise
     * DAOException is thrown.
     */
    private static DirectRelationFCMapper assertDirect(RelationFCMapper mapper) {
        if (!(mapper instanceof DirectRelationFCMapper)) {
            throw new DAOException(new StringBuffer().append("Unknown relation ").append(mapper.getFieldName()).toString());
        }
        return (DirectRelationFCMapper) mapper;
    }

    /**
     * 经中间表的关联的中间表映射
     */
    private ObjectTableMapper linkMapper(Class ownerClass, RelationFCMapper mapper) {
        if (!isIndirect(mapper)) {
            throw new DAOException(new StringBuffer().append(mapper.getFieldName()).append(" is not a relation through a link table").toString());
        }
        // The link table is registered under the owner class together with the related classes.
        ClassArrayKey key = ClassArrayKey.getInstance(ownerClass, mapper.getIndirectRelatedClass());
        manager.assertIsInMapping(key);
        return manager.getObjectMapper(key);
    }

    /**
     * Checks without asserting, so deleteByPrimaryKey skips relations whose tables are not mapped.
     */
    private boolean hasRelationTable(Class ownerClass, RelationFCMapper mapper) {
        if (isIndirect(mapper)) {
            return manager.getObjectMapper(ClassArrayKey.getInstance(ownerClass, mapper.getIndirectRelatedClass())) != null;
        }
        return mapper instanceof DirectRelationFCMapper
                && manager.getObjectMapper(((DirectRelationFCMapper) mapper).getRelatedClass()) != null;
    }

    /**
     * 中间表中指向cls的列
     */
    private static CommonFieldColumnMapper linkColumn(ObjectTableMapper link, Class cls) {
        // Matches the related class exactly, so a subclass does not match; if no foreign-key
        // column matches, DAOException is thrown.
        FieldColumnMapper[] fcms = link.getFieldColumnMappers();
        for (int i = 0; i < fcms.length; i++) {
            if (fcms[i].isForeignKey() && fcms[i].getForeignKeyInfo().getRelatedClass() == cls) {
                return (CommonFieldColumnMapper) fcms[i];
            }
        }
        throw new DAOException(new StringBuffer().append(link.getTable()).append(" has no column for ").append(cls).toString());
    }

    /**
     * 关联的值中cls对应的id: value是RelationObject时取其中的值, 只关联一个类时value本身就是该类的对象或id.
     */
    private Long relatedId(Object value, Class cls, int relatedCount) {
        // With related classes {Role}, value may be a Role or 7; with {Role, Dept} it must be a
        // RelationObject holding both.
        Object related = value;
        if (value instanceof RelationObject) {
            related = ((RelationObject) value).getValue(cls);
        } else if (relatedCount != 1) {
            throw new DAOException(new StringBuffer().append("A RelationObject is needed for ").append(cls).toString());
        }
        if (related == null) {
            return null;
        }
        // A number or string converts directly, so "42" gives 42; an object gives its primary key;
        // text that is not a number gives null.
        return toLong(related instanceof Number || related instanceof String ? related : primaryKeyValue(related));
    }

    /**
     * Any value that convert cannot turn into a Long, such as "abc", gives null.
     */
    private static Long toLong(Object value) {
        Object converted = DAOUtils.convert(value, Long.class);
        return converted instanceof Long ? (Long) converted : null;
    }

    /**
     * An object array is returned as it is, a collection is copied, a primitive array is boxed
     * element by element, and any other value, null included, is wrapped as one element.
     */
    private static Object[] toValueArray(Object value) {
        if (value instanceof Object[]) {
            return (Object[]) value;
        }
        if (value instanceof Collection) {
            return ((Collection) value).toArray();
        }
        if (value != null && value.getClass().isArray()) {
            int len = java.lang.reflect.Array.getLength(value);
            Object[] values = new Object[len];
            for (int i = 0; i < len; i++) {
                values[i] = java.lang.reflect.Array.get(value, i);
            }
            return values;
        }
        return new Object[]{value};
    }

    /**
     * Reports whether the result has at least one row; it keeps no state, so one instance serves
     * every query.
     */
    private static final ResultSetExtractor EXISTS_EXTRACTOR = new ResultSetExtractor() {
        public Object extractData(ResultSet rs) throws Exception {
            return Boolean.valueOf(rs.next());
        }
    };

    /**
     * 读出每一行的各列, 列名 -> 值.
     */
    private static class RowExtractor implements ResultSetExtractor {
        private List columns;
        private SQLTypeHandlerFactory handlerFactory;

        RowExtractor(List columns, Dialect dialect) {
            this.columns = columns;
            // Type handlers come from the dialect, so each value is read according to its column's
            // SQL type.
            this.handlerFactory = dialect.buildSQLTypeHandlerFactory();
        }

        public Object extractData(ResultSet rs) throws Exception {
            List rows = new ArrayList();
            int size = columns.size();
            int[] indexes = null;
            while (rs.next()) {
                // Column positions are looked up once, on the first row, and reused; an empty
                // result never looks them up.
                if (indexes == null) {
                    indexes = new int[size];
                    for (int i = 0; i < size; i++) {
                        indexes[i] = rs.findColumn(((FieldColumnMapper) columns.get(i)).getColumnName());
                    }
                }
                Map row = new HashMap();
                for (int i = 0; i < size; i++) {
                    FieldColumnMapper fcm = (FieldColumnMapper) columns.get(i);
                    row.put(fcm.getColumnName(), handlerFactory.getTypeHandler(fcm.getType()).getValue(rs, indexes[i], fcm.getType()));
                }
                rows.add(row);
            }
            return rows;
        }
    }
}
