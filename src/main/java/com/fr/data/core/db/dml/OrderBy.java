/*
 * Immutable pair of a column name and a sort direction, where true means ascending.
 */
package com.fr.data.core.db.dml;

/**
 * 排序的列与方向.
 */
public class OrderBy {
    private String columnName;
    private boolean asc;

    public OrderBy(String columnName, boolean isAsc) {
        this.columnName = columnName;
        this.asc = isAsc;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isAsc() {
        return asc;
    }
}
