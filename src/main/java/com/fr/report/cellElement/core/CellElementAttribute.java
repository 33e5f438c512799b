package com.fr.report.cellElement.core;

import java.io.Serializable;

/**
 * Key of an optional attribute of a cell element (widget, hyperlinks, GUI attributes, ...). Each
 * kind of cell (template, page, write, form, analysis) has its own keys; keys of different kinds
 * with the same name stand for the same attribute, so a template's attributes can be carried over
 * to the cells it expands into.
 */
public class CellElementAttribute implements Serializable {
    /**
     * Both fields are final, so a key never changes after it is made.
     */
    private final String kind;
    private final String name;

    /**
     * Equality is by identity, because equals is not overridden.
     */
    protected CellElementAttribute(String kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        // For example, the analysis widget key prints as "Analy.WIDGET".
        return kind + "." + name;
    }
}
