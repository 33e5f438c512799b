package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * A constant of a formula: a number, a string, TRUE, FALSE or NULL; it keeps the text it was
 * written with.
 */
public class Literal extends Node {

    private Object value;
    private String text;

    /**
     * Write gives the text, not the value, so a constant is written back as it was typed.
     */
    public Literal(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    /**
     * A literal for a value already computed, written back as a formula constant.
     */
    public static Literal valueOf(Object value) {
        String text;
        if (value instanceof String) {
            text = quote((String) value);
        } else if (value == null || value == com.fr.report.script.Primitive.NULL) {
            text = "NULL";
        } else if (value instanceof Boolean) {
            text = ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
        } else {
            // Any other value is written by toString, e.g. Integer 3 as 3.
            text = value.toString();
        }
        return new Literal(value, text);
    }

    /**
     * The string in double quotes, with quotes and backslashes escaped.
     */
    public static String quote(String s) {
        StringBuffer sb = new StringBuffer("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // E.g. a"b\ becomes "a\"b\\".
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    public Object getValue() {
        return value;
    }

    public Object eval(Calculator calculator) {
        // The calculator is not used; a literal always gives the same value.
        return value;
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        sb.append(text);
    }
}
