/*
 * Reads query rows lazily into an in-memory list. hasRow advances the result set only as far as
 * the requested index and stores each row from readCurrentRow. Once the cursor runs out or fails,
 * it marks the data as finished and releases the connection. getRowCount forces a full read,
 * getValueAt goes through hasRow, and release also drops the cached rows. The list comes from
 * createRowList when initRowValueStatus runs.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.data.TableDataException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 把查询结果按需读入内存的数据模型: 要到哪一行就读到哪一行, 读完即关闭连接.
 */
public class MemCachedDBDataModel extends AbstractDBDataModel {
    private static final long serialVersionUID = 1L;

    private transient List rowList;

    public MemCachedDBDataModel(DatabaseConnection database, String sql) {
        super(database, sql);
    }

    protected void initRowValueStatus() {
        rowList = createRowList();
    }

    /**
     * 保存行的列表.
     */
    protected List createRowList() {
        return new ArrayList();
    }

    protected void addRow(Object[] row) {
        rowList.add(row);
    }

    protected Object[] getRow(int row) {
        return (Object[]) rowList.get(row);
    }

    protected int getLoadedRowCount() {
        return rowList == null ? 0 : rowList.size();
    }

    /**
     * Synchronized because reading advances one shared cursor. Rows already loaded are answered
     * without touching the database.
     */
    public synchronized boolean hasRow(int row) throws TableDataException {
        if (row < 0) {
            return false;
        }
        if (row < getLoadedRowCount()) {
            return true;
        }
        // Once the end has been reached, requests past it return false without running the query
        // again.
        if (isCheckRowOver) {
            return false;
        }
        initConnectionAndResultAndCheckInColumns();
        try {
            // E.g. with 3 rows loaded, hasRow(5) reads rows 3, 4 and 5 in turn, stopping and
            // returning false if the cursor runs out first.
            while (getLoadedRowCount() <= row) {
                if (resultSet == null || !resultSet.next()) {
                    isCheckRowOver = true;
                    releaseConnection();
                    return false;
                }
                addRow(readCurrentRow());
            }
        } catch (SQLException e) {
            // The end flag is set before the exception is thrown, so later calls past the loaded
            // rows return false instead of reading again.
            isCheckRowOver = true;
            try {
                releaseConnection();
            } catch (SQLException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
            throw new TableDataException(e.getMessage(), e);
        }
        return true;
    }

    public int getRowCount() throws TableDataException {
        // An index no real result reaches makes hasRow read until the cursor is exhausted, so the
        // loaded count becomes the full row total.
        hasRow(Integer.MAX_VALUE - 1);
        return getLoadedRowCount();
    }

    public synchronized Object getValueAt(int row, int column) throws TableDataException {
        if (!hasRow(row)) {
            return null;
        }
        Object[] values = getRow(row);
        // A column outside the row gives null rather than an exception.
        return column >= 0 && column < values.length ? values[column] : null;
    }

    public synchronized void release() throws SQLException {
        super.release();
        if (rowList != null) {
            rowList.clear();
        }
        rowList = null;
    }
}
