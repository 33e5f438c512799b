/*
 * Wraps one iText row together with the Table that holds it, so a height set here is stored by
 * that table against this exact row object.
 */
package com.fr.report.io.rtf;

/**
 * 本包Table中的一行, 用来设行高.
 */
public class Row {

    private Table table;
    private com.lowagie.text.Row row;

    Row(Table table, com.lowagie.text.Row row) {
        this.table = table;
        this.row = row;
    }

    /**
     * 行高, 单位twips(1/20磅); 负数为固定行高, 正数为最小行高.
     */
    public void setHeight(int height) {
        table.setRowHeight(row, height);
    }

    /**
     * iText的行
     */
    public com.lowagie.text.Row getRow() {
        return row;
    }
}
