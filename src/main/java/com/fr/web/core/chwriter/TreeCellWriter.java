package com.fr.web.core.chwriter;

import com.fr.base.ColumnRow;
import com.fr.base.core.list.IntList;
import com.fr.report.CellElement;
import com.fr.report.WidgetAttrElem;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.impl.form.TreeNodeToogleButton;
import com.fr.web.Repository;

import java.util.HashSet;

/**
 * Writes the cells of a report shown as a collapsible tree: a cell whose widget is a tree node
 * carries the node, and the rows under a node that starts collapsed are collected in
 * tree_dn_rowIndex (columns in tree_dn_columnIndex), so the HTML writer hides them.
 * The son rows of a node are given by its relative index list, as offsets from the node's row.
 */
public class TreeCellWriter extends CellHtmlWriter {

    /**
     * The rows hidden because a node above them starts collapsed, as Integers.
     */
    public HashSet tree_dn_rowIndex;
    /**
     * The columns hidden because a node before them starts collapsed, as Integers.
     */
    public HashSet tree_dn_columnIndex;

    public TreeCellWriter(Repository repository, int reportIndex) {
        super(repository, reportIndex);
    }

    protected Widget getWidgetOfCell(CellElement cell) {
        if (cell instanceof WidgetAttrElem) {
            return ((WidgetAttrElem) cell).getWidget();
        }
        return null;
    }

    protected void processWidget(CellElement cell, Widget widget, Object value, ColumnRow columnRow, Calculator c) {
        // The base class writes the config. The "treenode" class marks the td for the browser.
        super.processWidget(cell, widget, value, columnRow, c);
        if (widget instanceof TreeNodeToogleButton) {
            TreeNodeToogleButton node = (TreeNodeToogleButton) widget;
            resTag.cls("treenode");
            // without the collapsible tree the node has no listener holding its son rows
            if (!node.isInitExpanded() && node.getListener(0) != null) {
                IntList sons = node.getRelativeIndexList();
                if (sons != null) {
                    // The set is made lazily, so null means no row is hidden and readers must
                    // check for it.
                    if (tree_dn_rowIndex == null) {
                        tree_dn_rowIndex = new HashSet();
                    }
                    for (int i = 0; i < sons.size(); i++) {
                        // Only positive offsets count, so the node's own row and the rows above
                        // are never hidden. A node at row 5 with offsets 0, 1, 3 hides rows 6 and
                        // 8.
                        if (sons.get(i) > 0) {
                            tree_dn_rowIndex.add(new Integer(cell.getRow() + sons.get(i)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Forgets the rows and columns collected, once the HTML writer has hidden them.
     */
    public void clearTreeInfo() {
        // Until this is called, rows keep adding up across every cell written.
        tree_dn_rowIndex = null;
        tree_dn_columnIndex = null;
    }
}
