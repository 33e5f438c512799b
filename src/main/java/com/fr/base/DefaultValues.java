package com.fr.base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The defaults of the current env, built anew by FRContext after the env changes.
 */
public class DefaultValues {
    private FRFont frFont = FRFont.getInstance();

    public DefaultValues() {
    }

    /**
     * The font of text that sets none.
     */
    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * The form dates are read and written in when no other is given.
     */
    public DateFormat getDateFormat() {
        // A new instance is made on each call, since SimpleDateFormat is not thread-safe and
        // callers may change it.
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
