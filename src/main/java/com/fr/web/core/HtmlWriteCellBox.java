package com.fr.web.core;

import com.fr.base.ColumnRow;
import com.fr.report.ResultCellElement;

/**
 * A cell on its way to a td: the cell, the positions its td answers for (null: its own) and
 * whether it was given up for a copy that is written in its place.
 */
public class HtmlWriteCellBox {

    private ResultCellElement cell;
    /**
     * The positions this box's td answers for. While null, the td answers only for the cell's own
     * position.
     */
    private ColumnRow[] htmlID;
    /**
     * Set once by setBoxUSELESS and never cleared, so a box that was given up stays given up.
     */
    private boolean useless = false;

    public HtmlWriteCellBox(ResultCellElement cell) {
        this.cell = cell;
    }

    public ResultCellElement getCell() {
        return cell;
    }

    public ColumnRow[] getHtmlID() {
        return htmlID;
    }

    public void setHtmlID(ColumnRow[] htmlID) {
        this.htmlID = htmlID;
    }

    /**
     * Marks the box given up: a copy of its cell is written instead.
     */
    public void setBoxUSELESS() {
        this.useless = true;
    }

    public boolean isBoxUSELESS() {
        return useless;
    }
}
