/*
 * Builds a WHERE clause from conditions joined by AND, stored in four parallel lists of name, SQL
 * type, compare code and value. toSQLString renders them either with ? placeholders or with inline
 * literals. applyColumnTypeValue binds the values in the same order. A value that DBUtils.isNULL
 * reports as null becomes IS NULL or IS NOT NULL with no placeholder, and binding skips it too, so
 * the text and the parameter positions stay in agreement.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * WHERE子句: 各列条件以AND相连, 值以参数绑定.
 * 比较方式: 0 =, 1 &lt;&gt;, 2 &gt;, 3 &gt;=, 4 &lt;, 5 &lt;=.
 */
public class Where implements Fragment {
    public static final int EQUALS = 0;
    public static final int NOT_EQUALS = 1;
    public static final int GREATER_THAN = 2;
    public static final int GREATER_THAN_OR_EQUALS = 3;
    public static final int LESS_THAN = 4;
    public static final int LESS_THAN_OR_EQUALS = 5;

    /**
     * Indexed by the compare-type constants, so its order must match EQUALS through
     * LESS_THAN_OR_EQUALS.
     */
    private static final String[] OPERATORS = {" = ", " <> ", " > ", " >= ", " < ", " <= "};

    private List columnNameList = new ArrayList();
    private List columnTypeList = new ArrayList();
    private List compareTypeList = new ArrayList();
    private List columnValueList = new ArrayList();

    public Where() {
    }

    /**
     * 加一个条件.
     *
     * @param columnName 列名
     * @param type java.sql.Types中的类型
     * @param compareType 比较方式
     * @param value 比较的值, 为空时比较成IS NULL(或IS NOT NULL)
     */
    public void addColumn(String columnName, int type, int compareType, Object value) {
        columnNameList.add(columnName);
        columnTypeList.add(new Integer(type));
        // Out-of-range codes are stored as EQUALS, so OPERATORS[compare] in toSQLString stays in
        // bounds; for example, -1 or 7 is stored as 0.
        compareTypeList.add(new Integer(compareType < 0 || compareType >= OPERATORS.length ? EQUALS : compareType));
        columnValueList.add(value);
    }

    public int getColumnCount() {
        return columnNameList.size();
    }

    public String getColumnName(int index) {
        return (String) columnNameList.get(index);
    }

    public int getColumnType(int index) {
        return ((Integer) columnTypeList.get(index)).intValue();
    }

    public int getCompareType(int index) {
        return ((Integer) compareTypeList.get(index)).intValue();
    }

    public Object getColumnValue(int index) {
        return columnValueList.get(index);
    }

    public String toStatementSQLString(Dialect dialect) {
        return toSQLString(dialect, true);
    }

    public String toNormalSQLString(Dialect dialect) {
        return toSQLString(dialect, false);
    }

    private String toSQLString(Dialect dialect, boolean statement) {
        int count = getColumnCount();
        // An empty Where yields an empty string, so callers can append it without checking the
        // count.
        if (count == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(" WHERE ");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append(dialect.column2SQL(getColumnName(i)));
            Object value = getColumnValue(i);
            int compare = getCompareType(i);
            if (DBUtils.isNULL(value)) {
                // Only NOT_EQUALS becomes IS NOT NULL; every other code, such as GREATER_THAN,
                // becomes IS NULL when the value is null.
                sb.append(compare == NOT_EQUALS ? " IS NOT NULL" : " IS NULL");
            } else {
                sb.append(OPERATORS[compare]);
                sb.append(statement ? "?" : normalValue(value));
            }
        }
        return sb.toString();
    }

    /**
     * Numbers and Booleans are written bare. Dates are written as their Timestamp text. Everything
     * else is quoted with each single quote doubled, so it's becomes 'it''s'.
     */
    private static String normalValue(Object value) {
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        String text = value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()).toString() : value.toString();
        StringBuffer sb = new StringBuffer("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.append('\'').toString();
    }

    /**
     * 从startIndex起依次绑定条件的值, 返回下一个参数位置.
     */
    public int applyColumnTypeValue(Dialect dialect, Connection conn, Table table, PreparedStatement ps, int startIndex)
            throws SQLException {
        // Returns the next free position; for example, startIndex 3 with two non-null values binds
        // 3 and 4 and returns 5.
        int index = startIndex;
        for (int i = 0, count = getColumnCount(); i < count; i++) {
            Object value = getColumnValue(i);
            if (DBUtils.isNULL(value)) {
                // Null values are skipped because their IS NULL text has no placeholder to fill.
                continue;
            }
            DBUtils.applyColumnTypeValue(dialect, conn, table, getColumnName(i), ps, index, getColumnType(i), value);
            index++;
        }
        return index;
    }
}
