package com.fr.web.core.chwriter;

import com.fr.base.ColumnRow;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.report.AnalyCellElement;
import com.fr.report.CellElement;
import com.fr.report.core.A.BoxBase;
import com.fr.report.core.engine.ElementBox;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.impl.form.TreeNodeToogleButton;
import com.fr.web.Repository;
import com.fr.web.core.HtmlWriteCellBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the cells of the analysis view. On an analysis sheet a cell whose box can be sorted or
 * filtered tells the browser so (its analysis and sort types); tree nodes are collected while the
 * cells are written, and once all are written each node is told the nodes under it.
 */
public class ViewCellWriter extends TreeCellWriter {

    /**
     * Only when true are analysis and sort types written.
     */
    private boolean analysis;
    // the tree nodes written: [Tag, CellElement, TreeNodeToogleButton, id of the td]
    private List treeNodes = new ArrayList();

    public ViewCellWriter(Repository repository, int reportIndex, boolean analysis) {
        super(repository, reportIndex);
        this.analysis = analysis;
    }

    protected void processWidget(CellElement cell, Widget widget, Object value, ColumnRow columnRow, Calculator c) {
        super.processWidget(cell, widget, value, columnRow, c);
        if (widget instanceof TreeNodeToogleButton) {
            // The id must equal the td's id from cell2Tag. getTableID is read now, so the table id
            // must already be set. Hidden cells never reach here.
            treeNodes.add(new Object[]{resTag, cell, widget, columnRow + "-" + reportIndex + "-" + getTableID()});
        }
    }

    protected void processOtherAttributes(HtmlWriteCellBox htmlWriteCell) {
        super.processOtherAttributes(htmlWriteCell);
        // Only cells of an analysis sheet that are AnalyCellElements are considered.
        if (!analysis || !(htmlWriteCell.getCell() instanceof AnalyCellElement)) {
            return;
        }
        ElementBox box = ((AnalyCellElement) htmlWriteCell.getCell()).getBoxElement();
        BoxBase beb = box == null ? null : box.getBEB();
        // A type of 0 or less writes nothing. The sort type is written only together with the
        // analysis type.
        if (beb != null && beb.getAnalysisType() > 0) {
            resTag.attr("analysis", String.valueOf(beb.getAnalysisType()))
                    .attr("sorttype", String.valueOf(beb.getSortType()));
        }
    }

    /**
     * Tells each tree node written the ids of the nodes in its son rows, as the JSON array of
     * its "sonnodes" attribute, and forgets the nodes.
     */
    public void dealWithAllTreeNodeRelation(Calculator c) {
        // Every node is compared with every other, so the cost grows with the square of the node
        // count.
        for (int i = 0; i < treeNodes.size(); i++) {
            Object[] node = (Object[]) treeNodes.get(i);
            CellElement cell = (CellElement) node[1];
            TreeNodeToogleButton button = (TreeNodeToogleButton) node[2];
            // A node without a listener or index list gets no sonnodes, but is still cleared
            // below.
            if (button.getListener(0) == null || button.getRelativeIndexList() == null) {
                continue;
            }
            com.fr.base.core.list.IntList sons = button.getRelativeIndexList();
            JSONArray sonNodes = new JSONArray();
            for (int j = 0; j < treeNodes.size(); j++) {
                Object[] other = (Object[]) treeNodes.get(j);
                CellElement otherCell = (CellElement) other[1];
                // Only nodes in the same column or to the right can be sons. A node at column B,
                // row 2 with offset 1 takes a node at row 3 in column B or C, but not in column A.
                if (otherCell == cell || otherCell.getColumn() < cell.getColumn()) {
                    continue;
                }
                for (int k = 0; k < sons.size(); k++) {
                    if (sons.get(k) > 0 && cell.getRow() + sons.get(k) == otherCell.getRow()) {
                        sonNodes.put(other[3]);
                        break;
                    }
                }
            }
            // A node with no sons found gets no attribute.
            if (sonNodes.length() > 0) {
                ((Tag) node[0]).attr("sonnodes", sonNodes.toString());
            }
        }
        // The tags are changed in place, so this must run after all cells of the table are written
        // and before the tags are written out.
        treeNodes.clear();
    }
}
