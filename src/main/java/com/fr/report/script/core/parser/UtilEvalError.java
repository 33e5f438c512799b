package com.fr.report.script.core.parser;

/**
 * Thrown when a formula cannot be evaluated: it does not parse, calls a function that does not
 * exist, or a function fails.
 */
public class UtilEvalError extends Exception {

    public UtilEvalError() {
        super();
    }

    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }

    public UtilEvalError(Throwable cause) {
        // The message is the cause's getMessage(), not its toString(). A null cause gives a null
        // message.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
