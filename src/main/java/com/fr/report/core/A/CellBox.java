package com.fr.report.core.A;

import com.fr.base.xml.XMLReadable;

import java.util.Iterator;

/**
 * One box of an expanded template cell: the result cells made under one pair of left and up
 * parent cells. It belongs to the box base (BoxBase) of its template cell.
 */
public abstract class CellBox implements XMLReadable {

    /**
     * The box base of the template cell this box was expanded from.
     */
    public abstract BoxBase getBEB();

    /**
     * The left parent cell of the box, or null.
     */
    public abstract ParentLink getLeftNE();

    /**
     * The up parent cell of the box, or null.
     */
    public abstract ParentLink getUpNE();

    /**
     * The result cells of the box, in expand order.
     */
    public abstract Iterator getResultBoxIterator();

    /**
     * The number of result cells in the box.
     */
    public abstract int getResultBoxSize();
}
