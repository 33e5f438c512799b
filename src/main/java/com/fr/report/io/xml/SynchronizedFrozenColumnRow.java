package com.fr.report.io.xml;

/**
 * The frozen column/row an older file keeps once for the whole workbook, held for the thread
 * reading the file until it is handed to every report.
 */
public class SynchronizedFrozenColumnRow {
    /**
     * One value per thread, so files read at once on different threads keep their frozen
     * column/row apart.
     */
    private static final ThreadLocal THREAD_COLUMN_ROW = new ThreadLocal();

    private SynchronizedFrozenColumnRow() {
    }

    /**
     * There is no initial value: get gives null on a thread until a value is set there.
     */
    public static ThreadLocal getThreadColumnRowList() {
        return THREAD_COLUMN_ROW;
    }
}
