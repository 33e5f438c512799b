/*
 * Serves table rows from a forward-only result set, keeping in memory only the position and values
 * of the row last read. hasRow is the one entry point. It maps the requested row to a result-set
 * position with hasRow_rowIndex2Get. When that position lies behind the current one, it starts
 * over through hasRow_3rd_condition_action. It then calls next() and readCurrentRow one row at a
 * time until the position is reached. getValueAt and getRowCount both go through hasRow, so values
 * are only read for the row hasRow has just settled on. release and initRowValueStatus put the
 * cursor state back to before the first row.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.data.TableDataException;

import java.sql.SQLException;

/**
 * 低内存(行式)的数据模型: 结果集只向前读, 内存里只留当前一行.
 * 要取已经读过的行时重新查询. 子类可以改变行号的对应与重新查询的时机(如分页查询).
 */
public abstract class AbstractLayerDBDataModel extends AbstractDBDataModel {
    private static final long serialVersionUID = 1L;

    /**
     * 当前行在当前结果集中的位置, 还没读时为-1.
     */
    protected transient int currentResultSetIndex = -1;
    protected transient Object[] currentRowValues = null;

    public AbstractLayerDBDataModel(DatabaseConnection database, String sql) {
        super(database, sql);
    }

    /**
     * Resets only the remembered position and row; the result set and connection are left as they
     * are.
     */
    protected void initRowValueStatus() {
        currentResultSetIndex = -1;
        currentRowValues = null;
    }

    /**
     * 行号对应到当前结果集中的位置.
     */
    protected int hasRow_rowIndex2Get(int row) {
        return row;
    }

    /**
     * 是否要重新查询: 要的行在已读过的行之前.
     *
     * @param row 当前结果集中的位置
     */
    protected boolean hasRow_3rd_condition(int row) {
        // Example: with position 5 already read, asking for 3 returns true and forces a re-query,
        // while asking for 5 or 8 returns false and reading simply goes on forward.
        return row < currentResultSetIndex;
    }

    /**
     * 重新查询前的准备: 关闭当前的结果集, 从头再读.
     */
    protected void hasRow_3rd_condition_action(int row) throws TableDataException {
        try {
            // A failure to close is only logged, so the restart goes ahead either way.
            releaseConnection();
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // Clearing the end-of-data flag lets hasRow read again after an earlier pass reached the
        // last row.
        isCheckRowOver = false;
    }

    /**
     * 读到的这一行是否为当前结果集的最后一行.
     */
    protected boolean hasRow_isLastRow(int current) {
        return false;
    }

    /**
     * 读到所要的行之后.
     */
    protected void hasRow_after_iterate_resultset(int current) {
    }

    public synchronized boolean hasRow(int row) throws TableDataException {
        if (row < 0) {
            return false;
        }
        if (shortcutRowCount < 0) {
            shortcutGetRowCount();
        }
        int current = hasRow_rowIndex2Get(row);
        // Fast path: the wanted position is the current one and its values are still held, so
        // nothing is read.
        if (connection != null && current == currentResultSetIndex && currentRowValues != null) {
            return true;
        }
        // A negative mapped position also restarts. The mapping is recomputed afterwards because
        // the restart action may change the state it depends on.
        if (current < 0 || hasRow_3rd_condition(current)) {
            hasRow_3rd_condition_action(row);
            current = hasRow_rowIndex2Get(row);
        }
        // Once the end has been seen, any position beyond the last one read cannot exist, so no
        // database access is made.
        if (isCheckRowOver && current > currentResultSetIndex) {
            return false;
        }
        initConnectionAndResultAndCheckInColumns();
        try {
            // Example: from position -1 with current 2, next() runs three times, giving positions
            // 0, 1 and 2, and only row 2's values remain.
            while (currentResultSetIndex < current) {
                // A missing result set counts as end of data, the same as an exhausted one; the
                // held values are cleared so getValueAt returns null.
                if (resultSet == null || !resultSet.next()) {
                    isCheckRowOver = true;
                    currentRowValues = null;
                    return false;
                }
                currentResultSetIndex++;
                currentRowValues = readCurrentRow();
                if (hasRow_isLastRow(currentResultSetIndex)) {
                    isCheckRowOver = true;
                }
            }
        } catch (SQLException e) {
            throw new TableDataException(e.getMessage(), e);
        }
        hasRow_after_iterate_resultset(currentResultSetIndex);
        // True only if the loop actually reached the wanted position with a row in hand.
        return currentResultSetIndex == current && currentRowValues != null;
    }

    /**
     * 行数: 能直接得到就用它, 否则读到最后一行.
     */
    public int getRowCount() throws TableDataException {
        // Without a shortcut count, rows are counted by walking the whole result set. For example,
        // with 3 rows, hasRow(0..2) is true and hasRow(3) is false, giving 3. Afterwards the
        // cursor sits at the end, so reading an earlier row re-queries.
        if (shortcutGetRowCount() >= 0) {
            return shortcutRowCount;
        }
        int count = 0;
        while (hasRow(count)) {
            count++;
        }
        return count;
    }

    public synchronized Object getValueAt(int row, int column) throws TableDataException {
        if (!hasRow(row) || currentRowValues == null) {
            return null;
        }
        // A column index out of range yields null rather than an exception.
        return column >= 0 && column < currentRowValues.length ? currentRowValues[column] : null;
    }

    public synchronized void release() throws SQLException {
        super.release();
        currentResultSetIndex = -1;
        currentRowValues = null;
    }
}
