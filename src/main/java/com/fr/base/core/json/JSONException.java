package com.fr.base.core.json;

/**
 * Thrown when JSON text can't be parsed or a value is missing or of the wrong kind.
 */
public class JSONException extends org.json.JSONException {

    public JSONException(String message) {
        super(message);
    }

    /**
     * The cause must not be null, since its message is read here; that message becomes this
     * exception's own.
     */
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
