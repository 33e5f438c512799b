package com.fr.base;

/**
 * A report that can shrink its content (row heights and column widths) to fit the content
 * after its values changed.
 */
public interface ShrinkFitable {

    /**
     * This changes the report's row heights and column widths in place.
     */
    void shrinkTOFit();
}
