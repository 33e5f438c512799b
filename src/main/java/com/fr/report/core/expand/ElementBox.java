package com.fr.report.core.expand;

/**
 * A box of an expanded result: the cells one template cell expanded into under one pair of left
 * and up parent cells.
 */
public abstract class ElementBox extends com.fr.report.core.engine.ElementBox {

    /**
     * The box base of the cell this box belongs to.
     */
    public abstract BoxElementBase getBEB();

    /**
     * The left and up parent cells this box was expanded under.
     */
    public abstract ReportElementLink getLeftNE();

    public abstract ReportElementLink getUpNE();
}
