/*
 * Checked exception for failures while reading table data, with constructors for no arguments, a
 * message, a cause, or both.
 */
package com.fr.data;

/**
 * 数据集取数时的异常.
 */
public class TableDataException extends Exception {

    public TableDataException() {
        super();
    }

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(Throwable cause) {
        super(cause);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
