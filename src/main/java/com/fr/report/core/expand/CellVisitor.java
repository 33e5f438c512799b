/*
 * Callback for visitCells; its third argument is the band's last row, and true ends the walk.
 */
package com.fr.report.core.expand;

import java.util.List;

public interface CellVisitor {
    public boolean visit(AbstractCellExpander.ExpandCell cell, List cellList, int height);
}
