package com.fr.report.core.expand;

class CellExpander$14 extends CellExpander.ExpandableCellVisitor {

    private final boolean delete;

    private final CellExpander.ECResultSheet sheet;

    CellExpander$14( CellExpander.ECResultSheet sheet, boolean delete ) {
        this.sheet = sheet;
        this.delete = delete;
    }

    /**
     * Sets every visited cell's deleted flag to the value given at construction.
     */
    public void visitCell( CellExpander.ExpandableCell cell ) {
        this.sheet.setCellDeleted( cell, this.delete );
    }
}
