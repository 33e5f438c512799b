package com.fr.web;

/**
 * A reportlet could not make its report.
 */
public class ReportletException extends Exception {

    public ReportletException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so it shows in the logged stack trace.
     */
    public ReportletException(String message, Throwable cause) {
        super(message, cause);
    }
}
