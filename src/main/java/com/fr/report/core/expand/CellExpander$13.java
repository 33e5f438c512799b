package com.fr.report.core.expand;

import java.util.List;

class CellExpander$13 extends CellExpander.CellArrayConsumer {

    private final List baseBoxList;

    private final List beforeRectList;

    private final List afterRectList;

    private final CellExpander.ECResultSheet sheet;

    CellExpander$13( CellExpander.ECResultSheet sheet, List baseBoxList, List beforeRectList, List afterRectList ) {
        this.sheet = sheet;
        this.baseBoxList = baseBoxList;
        this.beforeRectList = beforeRectList;
        this.afterRectList = afterRectList;
    }

    /**
     * Only the last cell of each array is collected into the lists given at construction, so cells
     * must not be empty.
     */
    public void handle( CellExpander.ExpandableCell[] cells ) {
        this.sheet.collectExpandCells( cells[cells.length - 1], this.baseBoxList, this.beforeRectList, this.afterRectList,
                true );
    }
}
