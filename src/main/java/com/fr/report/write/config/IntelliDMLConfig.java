/*
 * Submits one row of values into the configured table, choosing DELETE, UPDATE or INSERT.
 * dmlSubmit reads the column types from the connection's metadata, then builds a where clause from
 * the key columns; values are matched to column configs by index. A delete is chosen when a key
 * column reports deletion, otherwise the result of exists decides between update and insert, and
 * each statement is executed and its statement closed. When a feedback map is given, it receives
 * every column's name with its submitted value, whichever statement ran.
 */
package com.fr.report.write.config;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.report.script.Calculator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * The DML configuration the designer makes: each row is deleted when its key cells were deleted,
 * updated when a record with its key values exists (unmodified columns marked to be skipped are
 * left out), and inserted otherwise. Values always go in as statement parameters.
 */
public class IntelliDMLConfig extends DMLConfig {

    public IntelliDMLConfig() {
        super();
    }

    protected void dmlSubmit(Connection conn, Calculator calculator, Object[] objs, Map feedback)
            throws SQLException {
        Table table = getTable();
        if (table == null || table.getName() == null) {
            throw new SQLException("No table!");
        }
        Dialect dialect = DialectFactory.generateDialect(conn);
        // Read once per submit and shared by the where clause, the existence check and the
        // statement columns; an empty map leaves typeOf to judge each type from the value.
        Map types = readColumnTypes(conn, table);
        int count = getColumnConfigCount();

        Where where = new Where();
        boolean deleted = false;
        // Every key column joins the where clause; the row counts as deleted when any one key
        // column reports deletion, and without a calculator deletion is not checked.
        for (int i = 0; i < count; i++) {
            ColumnConfig cc = getColumnConfig(i);
            if (cc.isKey()) {
                where.addColumn(cc.getColumnName(), typeOf(types, cc.getColumnName(), valueAt(objs, i)),
                        Where.EQUALS, valueAt(objs, i));
                if (calculator != null && cc.isDeleted(calculator)) {
                    deleted = true;
                }
            }
        }

        // With no key columns the delete and the existence check are both skipped, so the row goes
        // to the insert branch.
        if (deleted && where.getColumnCount() > 0) {
            executeUpdate(conn, new Delete(table, where, dialect));
        } else if (where.getColumnCount() > 0 && exists(conn, dialect, table, where, types)) {
            // Reached only when a record with these key values already exists.
            Update update = new Update(table, where, dialect);
            for (int i = 0; i < count; i++) {
                ColumnConfig cc = getColumnConfig(i);
                // Key columns only match the record in the where clause and are never set.
                if (cc.isKey()) {
                    continue;
                }
                // A skip-unmodified column is still written when there is no calculator, since its
                // modification can't be checked then.
                if (cc.isSkipUnmodified() && calculator != null && !cc.isModified(calculator)) {
                    continue;
                }
                update.addColumn(cc.getColumnName(), typeOf(types, cc.getColumnName(), valueAt(objs, i)), valueAt(objs, i));
            }
            // If every non-key column was skipped, no UPDATE runs at all.
            if (update.getColumnCount() > 0) {
                executeUpdate(conn, update);
            }
        } else {
            // The insert writes every column, keys included, with no skipping of unmodified ones.
            Insert insert = new Insert(table, dialect);
            for (int i = 0; i < count; i++) {
                ColumnConfig cc = getColumnConfig(i);
                insert.addColumn(cc.getColumnName(), typeOf(types, cc.getColumnName(), valueAt(objs, i)), valueAt(objs, i));
            }
            insert.execute(conn);
        }

        if (feedback != null) {
            for (int i = 0; i < count; i++) {
                // Feedback holds the submitted values, not values read back from the table; e.g. a
                // key ID given 7 puts ID -> 7.
                feedback.put(getColumnConfig(i).getColumnName(), valueAt(objs, i));
            }
        }
    }

    /**
     * A null or short values array makes the missing columns null instead of raising an index
     * error; e.g. 3 column configs with 2 values leave the third null.
     */
    private static Object valueAt(Object[] objs, int i) {
        return objs != null && i < objs.length ? objs[i] : null;
    }

    private static void executeUpdate(Connection conn, com.fr.data.core.db.dml.DML dml) throws SQLException {
        PreparedStatement ps = dml.createPreparedStatement(conn);
        try {
            ps.executeUpdate();
        } finally {
            // Closed in finally, so a failed update still releases its statement before the
            // SQLException propagates.
            DBUtils.closeStatement(ps);
        }
    }

    /**
     * Whether a record with the key values of the where clause is in the table.
     */
    private static boolean exists(Connection conn, Dialect dialect, Table table, Where where, Map types)
            throws SQLException {
        String sql = "SELECT COUNT(*) FROM " + table.toStatementSQLString(dialect) + where.toStatementSQLString(dialect);
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = null;
        try {
            int index = 1;
            for (int i = 0; i < where.getColumnCount(); i++) {
                Object value = where.getColumnValue(i);
                // Null key values get no parameter and do not advance the index; e.g. keys A=1,
                // B=null, C=3 bind 1 at index 1 and 3 at index 2.
                if (DBUtils.isNULL(value)) {
                    continue;
                }
                DBUtils.applyColumnTypeValue(dialect, conn, table, where.getColumnName(i), ps, index++,
                        where.getColumnType(i), value);
            }
            rs = ps.executeQuery();
            // An empty result and a count of zero both mean no record.
            return rs.next() && rs.getInt(1) > 0;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
    }

    /**
     * Column name (upper case) to java.sql.Types of the table, from the connection's metadata.
     */
    private static Map readColumnTypes(Connection conn, Table table) {
        Map types = new HashMap();
        ResultSet rs = null;
        try {
            DatabaseMetaData meta = conn.getMetaData();
            rs = meta.getColumns(null, table.getSchema(), table.getName(), null);
            // When the names as given find no columns, the lookup is retried with the schema and
            // table names in upper case, the case many databases store unquoted names in.
            if (!rs.next()) {
                DBUtils.closeResultSet(rs);
                rs = meta.getColumns(null, table.getSchema() == null ? null : table.getSchema().toUpperCase(),
                        table.getName().toUpperCase(), null);
            } else {
                // The first row was already consumed by the rs.next() test, so it is stored here
                // before the loop reads the rest.
                types.put(rs.getString("COLUMN_NAME").toUpperCase(), new Integer(rs.getInt("DATA_TYPE")));
            }
            while (rs.next()) {
                types.put(rs.getString("COLUMN_NAME").toUpperCase(), new Integer(rs.getInt("DATA_TYPE")));
            }
        } catch (SQLException e) {
            // without metadata the types come from the values
        } finally {
            // Closes the result set still open, the retried one included, also when reading the
            // metadata throws.
            DBUtils.closeResultSet(rs);
        }
        return types;
    }

    private static int typeOf(Map types, String columnName, Object value) {
        // Names are upper case on both sides, so the lookup ignores the column name's case; e.g.
        // "id" finds the type stored under "ID".
        Integer type = columnName == null ? null : (Integer) types.get(columnName.toUpperCase());
        if (type != null) {
            return type.intValue();
        }
        // Without a type from metadata the value decides: Integer, Long and Short as INTEGER,
        // other Numbers as DOUBLE, dates as TIMESTAMP, Booleans as BOOLEAN, and anything else,
        // null included, as VARCHAR.
        if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            return Types.INTEGER;
        }
        if (value instanceof Number) {
            return Types.DOUBLE;
        }
        if (value instanceof java.util.Date) {
            return Types.TIMESTAMP;
        }
        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }
        return Types.VARCHAR;
    }
}
