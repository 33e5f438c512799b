package com.fr.report.core.barcode;

/**
 * A value that cannot be encoded in the asked barcode type.
 */
public class BarcodeException extends Exception {

    public BarcodeException(String message) {
        super(message);
    }

    /**
     * The cause keeps the encoder's own exception.
     */
    public BarcodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
