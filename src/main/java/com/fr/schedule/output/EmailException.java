package com.fr.schedule.output;

/**
 * The files of a run could not be mailed.
 */
public class EmailException extends Exception {

    public EmailException(String message) {
        super(message);
    }

    public EmailException(Throwable cause) {
        // The message becomes the cause's toString().
        super(cause);
    }
}
