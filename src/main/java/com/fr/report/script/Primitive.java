package com.fr.report.script;

/**
 * The special values of the formula engine: NULL (an empty value, shown as ""), ERROR_NAME (a
 * function called wrongly, shown as #NAME?) and ERROR_VALUE (a value of the wrong kind, shown as
 * #VALUE!).
 */
public final class Primitive implements java.io.Serializable {

    public static final Primitive NULL = new Primitive("NULL", "");
    public static final Primitive ERROR_NAME = new Primitive("ERROR_NAME", "#NAME?");
    public static final Primitive ERROR_VALUE = new Primitive("ERROR_VALUE", "#VALUE!");

    private String name;
    private String text;

    private Primitive(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String toString() {
        return text;
    }

    /**
     * Keeps each value a single instance when read back from a stream.
     */
    private Object readResolve() {
        // Without this, a value read back from a stream would be a new instance that is not == to
        // its constant. Any name that is not recognised becomes ERROR_VALUE.
        if (NULL.name.equals(name)) {
            return NULL;
        } else if (ERROR_NAME.name.equals(name)) {
            return ERROR_NAME;
        }
        return ERROR_VALUE;
    }
}
