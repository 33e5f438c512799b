/*
 * Collects the columns of one unique constraint and renders them as a table-definition clause,
 * quoting each column name through the given dialect.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * 表的唯一约束, 由若干列组成.
 */
public class UniqueKey {
    private List columnList = new ArrayList();

    public UniqueKey() {
    }

    public void addColumn(Column column) {
        // Null columns are ignored, so getColumnCount counts only real columns.
        if (column != null) {
            columnList.add(column);
        }
    }

    public int getColumnCount() {
        return columnList.size();
    }

    public Column getColumn(int index) {
        return (Column) columnList.get(index);
    }

    /**
     * 建表语句中的约束, 如 "UNIQUE (a, b)"; 没有列时为null.
     */
    public String sqlConstraintString(Dialect dialect) {
        if (columnList.isEmpty()) {
            return null;
        }
        // With columns a and b this builds "UNIQUE (" + quoted a + ", " + quoted b + ")". The
        // separator goes before every column after the first.
        StringBuffer sb = new StringBuffer("UNIQUE (");
        for (int i = 0; i < columnList.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(dialect.column2SQL(getColumn(i).getName()));
        }
        return sb.append(')').toString();
    }
}
