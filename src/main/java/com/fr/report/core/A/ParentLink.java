package com.fr.report.core.A;

/**
 * A link of a result cell to the cells it was expanded under: its left parent and its up parent.
 * Either is null when the cell has no parent on that side.
 */
public interface ParentLink {

    /**
     * The left parent cell, or null.
     */
    ParentLink getLeftNE();

    /**
     * The up parent cell, or null.
     */
    ParentLink getUpNE();
}
