/*
 * Formats any object as its toString, with null as empty text, and parses by taking the rest of
 * the source unchanged; one shared instance is kept, and every TextFormat counts as equal.
 */
package com.fr.base.core;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The "text" format: a value is shown as its plain text and parsed back as that text.
 */
public class TextFormat extends Format {
    private static final long serialVersionUID = -2546226471383936738L;

    private static final TextFormat INSTANCE = new TextFormat();

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    public TextFormat() {
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(obj == null ? "" : obj.toString());
    }

    public Object parseObject(String source, ParsePosition pos) {
        // Takes everything from the parse position on and moves the position to the end, so a
        // parse never fails and leaves nothing unread.
        String text = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return text;
    }

    public boolean equals(Object obj) {
        return obj instanceof TextFormat;
    }

    public int hashCode() {
        return TextFormat.class.hashCode();
    }

    /**
     * Deserialising answers the shared instance rather than a new copy.
     */
    private Object readResolve() {
        return INSTANCE;
    }
}
