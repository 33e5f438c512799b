/*
 * Drives a row-by-row scan of a JDBC result set and hands each column value to the subclass hooks.
 * iterate calls init once. For each row it first asks checkLastAndBreak whether to stop, then
 * advances the cursor and lets beforeGetValuesbyRowIndex skip the row. It then reads every column
 * through DataUtils.getResultSetObject with the given charsets and calls afterGetValuesByRowIndex,
 * whose true result ends the loop. A failure reading one column goes to
 * exceptionOnGetValueByColumnRowIndex and the row carries on; a failure moving the cursor becomes
 * a TableDataException, and afterIterator is then not called.
 */
package com.fr.data.impl;

import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 遍历结果集时各步的回调; iterate按行按列读出值并依次调用这些回调.
 */
public abstract class IterateResultSetListener {

    /**
     * 遍历前的准备.
     */
    protected void init() throws TableDataException {
    }

    /**
     * 读一行之前, 返回false时跳过这一行.
     */
    protected boolean beforeGetValuesbyRowIndex(int columnCount) {
        return true;
    }

    /**
     * 读出一列的值之后.
     */
    protected abstract void afterGetValueByColumnRowIndex(Object value, int index) throws TableDataException;

    /**
     * 读一列出错时.
     */
    protected void exceptionOnGetValueByColumnRowIndex(int index) {
    }

    /**
     * 读完一行之后, 返回true时停止遍历.
     */
    protected abstract boolean afterGetValuesByRowIndex() throws TableDataException;

    /**
     * 每行开始前检查, 返回true时停止遍历.
     */
    protected boolean checkLastAndBreak() {
        return false;
    }

    /**
     * 遍历完之后.
     */
    protected void afterIterator() {
    }

    /**
     * 遍历结果集余下的行.
     */
    public void iterate(ResultSet rs, ColumnInformation[] columns, String originalCharsetName, String newCharsetName,
                        Dialect dialect) throws TableDataException {
        init();
        int columnCount = columns.length;
        try {
            // checkLastAndBreak is tested before rs.next(), so stopping here leaves the cursor on
            // the last row already read instead of consuming one more.
            while (!checkLastAndBreak() && rs.next()) {
                if (!beforeGetValuesbyRowIndex(columnCount)) {
                    // The skip comes after rs.next(), so the skipped row is consumed without any
                    // column hook or afterGetValuesByRowIndex call.
                    continue;
                }
                for (int i = 0; i < columnCount; i++) {
                    try {
                        // JDBC columns are 1-based, hence i + 1, while the hooks receive the
                        // 0-based index i.
                        afterGetValueByColumnRowIndex(DataUtils.getResultSetObject(rs, columns[i].getColumnType(), i + 1,
                                originalCharsetName, newCharsetName, dialect), i);
                    } catch (SQLException e) {
                        exceptionOnGetValueByColumnRowIndex(i);
                    }
                }
                if (afterGetValuesByRowIndex()) {
                    break;
                }
            }
        } catch (SQLException e) {
            throw new TableDataException(e.getMessage(), e);
        }
        afterIterator();
    }
}
