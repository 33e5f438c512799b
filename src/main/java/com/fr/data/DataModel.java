/*
 * Defines a read-only, index-based view of tabular data: the column count and names, the row count
 * and cell values, each of which can fail with TableDataException, plus release to free resources
 * once reading is done. EMPTY_DATAMODEL is a shared model with no rows and no columns.
 */
package com.fr.data;

/**
 * 数据模型, 由TableData计算得到的二维数据.
 */
public interface DataModel {

    /**
     * 空的数据模型, 没有行也没有列.
     */
    public static final DataModel EMPTY_DATAMODEL = new AbstractDataModel() {
        public int getColumnCount() {
            return 0;
        }

        public String getColumnName(int columnIndex) {
            return null;
        }

        public int getRowCount() {
            return 0;
        }

        // Returns null for any indices instead of failing, since no cell exists.
        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }

        // There is nothing to free, so release can be called any number of times.
        public void release() throws Exception {
        }
    };

    /**
     * 列数
     */
    public int getColumnCount() throws TableDataException;

    /**
     * 第columnIndex列的列名
     */
    public String getColumnName(int columnIndex) throws TableDataException;

    /**
     * 行数
     */
    public int getRowCount() throws TableDataException;

    /**
     * 是否有第rowIndex行
     */
    public boolean hasRow(int rowIndex) throws TableDataException;

    /**
     * 指定行列的值
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * 释放所占资源(连接, 缓存等)
     */
    public void release() throws Exception;
}
