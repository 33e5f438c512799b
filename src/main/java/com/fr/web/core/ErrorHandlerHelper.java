package com.fr.web.core;

import com.fr.web.ErrorHandler;

/**
 * Holds the error handler the services write errors with; the default writes the error page.
 */
public class ErrorHandlerHelper {

    /**
     * Static and shared by every service: a handler set here applies to all later requests.
     */
    private static ErrorHandler errorHandler = new DefaultErrorHandler();

    private ErrorHandlerHelper() {
    }

    public static ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Sets the handler; null brings back the default one.
     */
    public static void setErrorHandler(ErrorHandler handler) {
        // Never null, so callers of getErrorHandler need no check.
        errorHandler = handler == null ? new DefaultErrorHandler() : handler;
    }
}
