/*
 * Shared instance naming the fr_ptrecord table; having no createInsert of its own, it writes no
 * time column, unlike the execute and export records.
 */
package com.fr.log;

/**
 * 打印记录, 存于fr_ptrecord表.
 */
public class PrintRecord extends NTRecord {
    public static final String TABLE_NAME = "fr_ptrecord";

    private static final PrintRecord INSTANCE = new PrintRecord();

    public static PrintRecord getInstance() {
        return INSTANCE;
    }

    private PrintRecord() {
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
