/*
 * Pairs a data model with an array of row indexes chosen from it. The array is stored as passed,
 * without a copy, and setRows can replace it.
 */
package com.fr.data.impl;

/**
 * 数据模型与其中选出的行, 放在计算环境里表示当前要计算的行.
 */
public class RowsDataModel {
    private com.fr.data.DataModel dataModel;
    private int[] rows;

    public RowsDataModel(com.fr.data.DataModel dataModel, int[] rows) {
        this.dataModel = dataModel;
        this.rows = rows;
    }

    public com.fr.data.DataModel getDataModel() {
        return dataModel;
    }

    public int[] getRows() {
        return rows;
    }

    public void setRows(int[] rows) {
        this.rows = rows;
    }
}
