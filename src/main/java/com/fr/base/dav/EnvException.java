package com.fr.base.dav;

/**
 * Thrown when an environment (its folder, its path or the rights of its user) can not be used.
 */
public class EnvException extends Exception {
    /**
     * Fixed so a serialized exception can still be read after the class changes.
     */
    private static final long serialVersionUID = -3349268727467338163L;

    public EnvException() {
        super();
    }

    public EnvException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying failure shows in the stack trace.
     */
    public EnvException(String message, Throwable cause) {
        super(message, cause);
    }
}
