package com.fr.schedule.exception;

/**
 * The connection to the database of the schedule could not be made.
 */
public class CreateConnectionException extends Exception {

    /**
     * Checked, so each caller that connects must handle the failure.
     */
    public CreateConnectionException(String message) {
        super(message);
    }
}
