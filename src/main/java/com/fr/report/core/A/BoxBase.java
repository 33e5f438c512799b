package com.fr.report.core.A;

import com.fr.base.xml.XMLReadable;

/**
 * The box base of one template cell: the boxes it expanded into, and the box bases of its parent,
 * lead and child cells, which tell how the expanded result hangs together for analysis.
 */
public abstract class BoxBase implements XMLReadable {

    /**
     * The box base leading the cell across rows (the left lead), or null.
     */
    public abstract BoxBase getLeftLeadBEB();

    /**
     * The box base leading the cell across columns (the up lead), or null.
     */
    public abstract BoxBase getUpLeadBEB();

    /**
     * The box base of the left parent cell, or null.
     */
    public abstract BoxBase getLeftParBEB();

    /**
     * The box base of the up parent cell, or null.
     */
    public abstract BoxBase getUpParBEB();

    /**
     * The boxes of this cell, one per parent combination.
     */
    public abstract CellBox[] getSonBoxElement();

    /**
     * The template column of the cell.
     */
    public abstract int getColumnIndex();

    /**
     * The template row of the cell.
     */
    public abstract int getRowIndex();

    /**
     * What the analysis view may do with the cell's result: 0 nothing, 1 sort and filter the
     * cells that lead their rows or columns, 2 sort and filter cells that follow a parent's
     * lead, 3 sort only (leads on both sides).
     */
    public abstract int getAnalysisType();

    /**
     * The way the cell's result is sorted: 0 its rows, 1 its columns, 2 either, as asked.
     */
    public abstract int getSortType();
}
