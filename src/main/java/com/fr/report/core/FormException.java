package com.fr.report.core;

/**
 * Raised when a fill-in (form) report can not be worked on: a cell to append or delete is
 * missing, or submitting the filled-in data fails.
 */
public class FormException extends Exception {

    /**
     * This exception is checked, so callers that append, delete or submit must handle it.
     */
    public FormException() {
        super();
    }

    public FormException(String message) {
        super(message);
    }

    public FormException(String message, Throwable cause) {
        super(message, cause);
    }

    public FormException(Throwable cause) {
        super(cause);
    }
}
