package com.fr.report.write;

/**
 * Raised by a submiter whose condition is not met, so the submiter does nothing.
 */
public class MismatchException extends Exception {

    /**
     * Checked, so a submiter's caller must handle a condition that is not met.
     */
    public MismatchException() {
        super();
    }

    public MismatchException(String message) {
        super(message);
    }
}
