package com.fr.report.core.expand;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.report.CellElement;
import com.fr.report.ResultElementCase;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateElementCase;
import com.fr.report.cellElement.core.ConditionGroup;
import com.fr.report.cellElement.core.CustomGrouper;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.highlight.AbstractHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.parser.Atom;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the cells of a template element case into result cells: links expanded boxes with their
 * neighbors, orders nodes by level and places them into a CellMatrix.
 */
public final class CellExpander extends AbstractExpander {

    private TemplateElementCase elementCase;
    private int count;
    /**
     * Null entries mark grid positions without a node; groupByLevel skips them.
     */
    private ElementNode[][] cellGrid2;
    private LayoutContext layoutContext;
    private static final Object nullMarker;

    //---------------------------------------------------------------
    // Inner types used by the expanding algorithm.
    //---------------------------------------------------------------

    public interface ExpandNode {
        /**
         * Left and up neighbors are what assignLevel follows, so a node is placed only after both
         * have been placed.
         */
        ExpandNode getLeftNeighbor();

        ExpandNode getUpNeighbor();

        ColumnRow getColumnRow();

        ExpandableCell[] getCells();
    }

    /**
     * getIndex2 is treated as 1-based by elementsInRange, which subtracts one before indexing
     * box.elements.
     */
    interface ExpandableCell extends CellElement, ExpandNode {
        void setIndex(int index);

        int getIndex2();

        BoxElement getBox();

        void setBox(BoxElement be);

        Object getValue2();

        boolean isExpandable();

        boolean isLeadCell();
    }

    /**
     * Expanded cells that are placed together on one location of the sheet.
     */
    private static final class CellGroup {
        /**
         * The first addCells call stores the passed array itself; later calls replace it with a
         * longer concatenated array.
         */
        ExpandableCell[] cells;
        // column where the group is placed
        int column;
        // row where the group is placed
        int firstRow;
        // left edge of the layout region
        int lastColumn;
        // top edge of the layout region
        int columnSpan;
        // right edge of the layout region
        int columnSpan2;
        // bottom edge of the layout region
        int columnOffset;

        CellGroup(int x, int y, int w, int h, int columnSpan2, int columnOffset) {
            this.column = x;
            this.firstRow = y;
            this.lastColumn = w;
            this.columnSpan2 = columnSpan2;
            this.columnSpan = h;
            this.columnOffset = columnOffset;
        }

        /**
         * Appends in call order, so cells of earlier boxes come first in a merged cell.
         */
        private void addCells(ExpandableCell[] cells2) {
            if (cells == null) {
                cells = cells2;
            } else {
                ExpandableCell[] cells0 = cells;
                cells = new ExpandableCell[cells0.length + cells2.length];
                System.arraycopy(cells0, 0, cells, 0, cells0.length);
                for (int i = 0; i < cells2.length; i++) {
                    cells[i + cells0.length] = cells2[i];
                }
            }
        }

        /**
         * Reads as count*[column,firstRow] then the four region edges, e.g. 2*[3,4]★[1,2,5,6].
         */
        public String toString() {
            return new StringBuffer().append(cells.length).append("*")
                    .append("[").append(column).append(",").append(firstRow).append("]")
                    .append("★")
                    .append("[").append(lastColumn).append(",")
                    .append(columnSpan).append(",")
                    .append(columnSpan2).append(",").append(columnOffset).append("]")
                    .toString();
        }
    }

    /**
     * A cell that carries the row indexes of its box's data model.
     */
    private static interface IndexedCell extends ExpandableCell {
        /**
         * Row indexes into the data model of the cell's own box; rowIndexesOf reuses them only
         * when the models match.
         */
        int[] getIndexes();

        void setIndexes(int[] indexes);
    }

    //---------------------------------------------------------------
    // Linking expanded structures.
    //---------------------------------------------------------------

    /**
     * Links the expanded results of a box and its descendant boxes with
     * their left and up neighbors.
     */
    private void linkGroups(BoxElement self, Map sizeMap) {
        // maps each box to its expanded results
        final Map boxToCells = new HashMap();
        // The box itself maps to its own expanded copies; expandChildren adds one entry per
        // descendant box.
        boxToCells.put(self, self.elements);

        final int length = self.elements.length;
        // collect the expanded results of all descendant boxes
        self.expandChildren(boxToCells, length, sizeMap);

        for (Iterator iterator = boxToCells.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            BoxElement child = (BoxElement) entry.getKey();
            // either expanded boxes or expanded cells
            Object expandedResult = entry.getValue();

            if (expandedResult instanceof BoxElement[]) {
                BoxElement[] childResult = (BoxElement[]) expandedResult;
                // A box without children only tells its outside neighbors about its copies.
                int m = child.children == null ? 0 : child.children.length;
                for (int i = 0; i < m; i++) {
                    // the expanded results of the i-th child of the box
                    BoxElement[] ith = (BoxElement[]) boxToCells.get(child.children[i]);
                    // 1 when this box is the child's left neighbor, 0 when it is the up neighbor;
                    // it picks which link of the copy is rewritten.
                    int xany = child.children[i].leftNeighbor == child ? 1 : 0;
                    // the first result is the box itself, link the copies only
                    for (int j = 1; j < length; j++) {
                        childResult[j].children[i] = ith[j];
                        if (xany == 0) {
                            ith[j].upNeighbor = childResult[j];
                        } else {
                            ith[j].leftNeighbor = childResult[j];
                        }
                    }
                }
                // let neighbors outside the expanded set know about the copies
                ExpandNode fLeft = child.leftNeighbor;
                // Neighbors that were expanded too are relinked inside the loop; only unexpanded
                // ones need their child replaced by the copies.
                if (fLeft instanceof BoxElement && !boxToCells.containsKey(fLeft)) {
                    ((BoxElement) fLeft).replaceChild(child, childResult);
                }
                ExpandNode fUp = child.upNeighbor;
                if (fUp instanceof BoxElement && !boxToCells.containsKey(fUp)) {
                    ((BoxElement) fUp).replaceChild(child, childResult);
                }
            } else {
                ExpandableCell[] childResult = (ExpandableCell[]) expandedResult;
                int m = child.children == null ? 0 : child.children.length;
                // children of all expanded cells, interleaved per cell
                BoxElement[] columns = new BoxElement[m * length];
                for (int i = 0; i < m; i++) {
                    BoxElement[] ith = (BoxElement[]) boxToCells.get(child.children[i]);
                    int xany = child.children[i].leftNeighbor == child ? 1 : 0;
                    for (int j = 0; j < length; j++) {
                        columns[j * m + i] = ith[j];
                        if (xany == 0) {
                            ith[j].upNeighbor = childResult[j];
                        } else {
                            ith[j].leftNeighbor = childResult[j];
                        }
                    }
                }
                // The template box now holds the children of every expanded cell, not only its
                // own.
                child.children = columns;
            }
        }
    }

    //---------------------------------------------------------------
    // Cell placement.
    //---------------------------------------------------------------

    /**
     * Places expanded cells level by level, so that the left and up
     * neighbors of a node are placed before the node itself.
     */
    private void placeCells(final CellMatrix outputCells) {
        // maps a node to its spanning area
        final Map spans = new HashMap();
        // Level i holds nodes whose left and up chains are at most i deep, so placing levels in
        // order places every neighbor first.
        List[] nodesByLevel = groupByLevel(spans);
        for (int i = 0; i < nodesByLevel.length; i++) {
            placeLists(nodesByLevel[i], spans, outputCells);
        }
    }

    /**
     * Splits the nodes of one level by their expand direction and places
     * each group.
     */
    private void placeLists(List nodes, Map spans, CellMatrix matrix) {
        List rowGrouped = new ArrayList();
        List colGrouped = new ArrayList();
        List cellLeads = new ArrayList();

        int length = nodes.size();
        for (int i = 0; i < length; i++) {
            ElementNode node = (ElementNode) nodes.get(i);

            // Direction 0 expands along rows and 1 along columns; any other value does not expand
            // and is placed as is.
            switch (node.element.getCellExpandAttr().getDirection()) {
                case 0:
                    rowGrouped.add(node);
                    break;
                case 1:
                    colGrouped.add(node);
                    break;
                default:
                    cellLeads.add(node);
                    break;
            }
        }

        // Row-expanding groups are laid out first, then column-expanding ones, then non-expanding
        // cells, all into the same matrix.
        rowLeadHelper.layoutGroups(buildPlacements(rowGrouped, spans, matrix), matrix);
        colLeadHelper.layoutGroups(buildPlacements(colGrouped, spans, matrix), matrix);
        applyPlacements(buildPlacements(cellLeads, spans, matrix), matrix);
    }

    //---------------------------------------------------------------
    // Build cell groups by their starting positions.
    //---------------------------------------------------------------

    private List buildPlacements(List nodes, Map spanMap, CellMatrix outputCells) {
        List result = new ArrayList();
        for (int i = 0; i < nodes.size(); i++) {
            ElementNode node = (ElementNode) nodes.get(i);
            LeadCell lc = getGridCellAt(node.element.getColumn(), node.element.getRow(), false);
            BoxElement[] boxes = lc.getBoxes();
            // groups by their starting positions
            Map areaByStarting = new HashMap();
            CellRange nodeArea = (CellRange) spanMap.get(node);
            for (int j = 0; j < boxes.length; j++) {
                BoxElement box = boxes[j];
                // The start of a box's group is its template column and row run through each
                // helper's findNextIndex against the cells placed so far.
                int cellX = colLeadHelper.findNextIndex(box, node.element.getColumn(), outputCells);
                int cellY = rowLeadHelper.findNextIndex(box, node.element.getRow(), outputCells);
                CellGroup block = (CellGroup) areaByStarting.get(ColumnRow.valueOf(cellX, cellY));
                if (block == null) {
                    // The span region edges go through the same mapping, giving the group's layout
                    // region in output coordinates.
                    int k0 = colLeadHelper.findNextIndex(box, nodeArea.left, outputCells);
                    int k1 = rowLeadHelper.findNextIndex(box, nodeArea.top, outputCells);
                    int k2 = colLeadHelper.findNextIndex(box, nodeArea.right, outputCells);
                    int k3 = rowLeadHelper.findNextIndex(box, nodeArea.bottom, outputCells);
                    block = new CellGroup(cellX, cellY, k0, k1, k2, k3);
                    areaByStarting.put(ColumnRow.valueOf(cellX, cellY), block);
                    result.add(block);
                } else {
                    // The clashing box still adds its cells to the existing group below, so it
                    // ends up in that group's merged cell.
                    System.out.println(new StringBuffer()
                            .append("Warning: ex_cc_floor, duplecate location:")
                            .append(ColumnRow.valueOf(cellX, cellY))
                            .toString());
                }
                block.addCells(box.elements);
            }
        }
        return result;
    }

    private List[] groupByLevel(Map regions) {
        // index i stores all nodes whose rank equals to i
        List ranks = new ArrayList();
        // the rank of each node
        HashMap rankByNodes = new HashMap();

        int length = cellGrid2.length;
        for (int i = 0; i < length; i++) {
            ElementNode[] nodes = cellGrid2[i];
            for (int j = 0; j < nodes.length; j++) {
                ElementNode node = nodes[j];
                if (node != null) {
                    // assignLevel memoizes, so a node already reached through a neighbor is not
                    // ranked or listed twice.
                    assignLevel(node, rankByNodes, ranks);
                    toSpanRegion(node, regions);
                }
            }
        }

        return (List[]) ranks.toArray(new List[ranks.size()]);
    }

    /**
     * Determines the area spanned by this node together with all its
     * descendants.
     */
    private CellRange toSpanRegion(ElementNode node, Map regions) {
        // Memoized: a node shared through several parents is computed once.
        CellRange span = (CellRange) regions.get(node);
        if (span != null) {
            return span;
        } else {
            CellElement ce = node.element;
            // Edges are inclusive; a cell at column 2, row 3 spanning 2 columns and 1 row gives
            // (2,3)-(3,3).
            span = new CellRange(ce.getColumn(), ce.getRow(),
                    ce.getColumn() + ce.getColumnSpan() - 1,
                    ce.getRow() + ce.getRowSpan() - 1);
            List children = node.children;
            int length = children == null ? 0 : children.size();
            for (int i = 0; i < length; i++) {
                ElementNode child = (ElementNode) children.get(i);
                // Widens the region to cover every descendant, so a parent's region holds all
                // cells expanded below it.
                span.union(toSpanRegion(child, regions));
            }
            regions.put(node, span);
            return span;
        }
    }

    /**
     * The level of a node is one more than the highest level of its
     * left and up neighbors.
     */
    private int assignLevel(ElementNode node, Map rankByNodes, List snapshot) {
        Integer rank = (Integer) rankByNodes.get(node);
        if (rank != null) {
            return rank.intValue();
        }

        // A node with no neighbors is level 0; one whose left is level 0 and up is level 2 gets
        // level 3.
        int level = 0;
        if (node.left != null) {
            level = Math.max(level, assignLevel(node.left, rankByNodes, snapshot) + 1);
        }
        if (node.up != null) {
            level = Math.max(level, assignLevel(node.up, rankByNodes, snapshot) + 1);
        }
        rankByNodes.put(node, new Integer(level));
        // Grows the level list so index level exists before the node is added.
        for (; snapshot.size() <= level;) {
            snapshot.add(new ArrayList());
        }
        ((List) snapshot.get(level)).add(node);
        return level;
    }

    //---------------------------------------------------------------
    // Write the placed groups to the output.
    //---------------------------------------------------------------

    private void applyPlacements(List nodes, CellMatrix outputCells) {
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            CellGroup group = (CellGroup) it.next();
            // One cell is placed directly; several cells from one start position become a single
            // merged cell.
            if (group.cells.length == 1) {
                // placeCell and createMergedCell take the row before the column.
                outputCells.placeCell(group.cells[0], group.firstRow, group.column);
            } else {
                outputCells.createMergedCell(group.cells, group.firstRow, group.column);
            }
        }
    }

    //---------------------------------------------------------------
    // Collect the parameters used by the conditions of a cell element
    // and its highlights.
    //---------------------------------------------------------------

    private void collectParameters(TemplateCellElement cellElement,
                                   List collector) {
        collectHighlightParameters(cellElement.getHighlightGroup(), collector);
        collectColumnParameters(cellElement.getValue(), collector);
    }

    private void collectHighlightParameters(HighlightGroup group,
                                            List collector) {
        if (group == null) {
            return;
        }
        int size = group.size();
        for (int i = 0; i < size; i++) {
            Highlight el = group.getHighlight(i);
            if (el instanceof AbstractHighlight) {
                AbstractHighlight ahl = (AbstractHighlight) el;
                // Only AbstractHighlight entries carry a condition; other highlights add no
                // parameters.
                LiteConditionUtils.getAllParameters(ahl.getCondition(), collector);
            }
        }
    }


    private void collectColumnParameters(Object obj, List collector) {
        if (obj instanceof DSColumn) {
            DSColumn dsc = (DSColumn) obj;
            LiteConditionUtils.getAllParameters(dsc.getCondition(), collector);
            // The data column condition has already been scanned; only the custom grouper's
            // conditions still depend on this check.
            if (collector == null) {
                return;
            }
            if (dsc.getGrouper() instanceof CustomGrouper) {
                CustomGrouper cg = (CustomGrouper) dsc.getGrouper();
                ConditionGroup[] conditionGroups = cg.getConditionGroups();
                if (conditionGroups == null) {
                    return;
                }
                for (int i = 0; i < conditionGroups.length; i++) {
                    ConditionGroup child = conditionGroups[i];
                    LiteConditionUtils.getAllParameters(child.getCondition(), collector);
                }
            }
        }
    }

    /**
     * Assign run-time parameter values to the collected parameter
     * instances.
     */
    private void applyParameterValues(List parameters) {
        int size = parameters.size();
        for (int i = 0; i < size; i++) {
            Parameter param = (Parameter) parameters.get(i);
            // A parameter with no value, or a null one, keeps whatever value it already had.
            Object value = this.parameterValues.get(param.getName());
            if (value != null) {
                param.setValue(value);
            }
        }
    }

    //---------------------------------------------------------------
    // Row indexes of a box.
    //---------------------------------------------------------------

    /**
     * Intersects the row indexes of the left and up neighbors of a box.
     */
    private static int[] rowIndexesOf(BoxElement box, DataModel dataModel) {
        // No data model means no rows to select.
        if (dataModel == null) {
            return new int[0];
        }
        int[] a1 = cellRowIndexes((ExpandableCell) box.leftNeighbor, dataModel);
        int[] a2 = cellRowIndexes((ExpandableCell) box.upNeighbor, dataModel);
        // Neither neighbor narrows the rows, so every row of the model is taken via IntList.range
        // over its row count.
        if (a1 == null && a2 == null) {
            try {
                // A failure reading the row count is logged and treated as an empty selection.
                return IntList.range(dataModel.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return new int[0];
            }
        } else {
            // With one side unknown the other is used as is; with both known only rows found in
            // each are kept.
            return a1 == null ? a2 : a2 == null ? a1 : intersectIndexes(a1, a2);
        }
    }

    private static int[] intersectIndexes(int[] a1, int[] a2) {
        // search the shorter array, iterate the longer one
        if (a1.length < a2.length) {
            int[] tmp = a1;
            a1 = a2;
            a2 = tmp;
        }

        // Sorts the shorter array in place so binarySearch works on it.
        Arrays.sort(a2);
        IntList builder = new IntList();
        // The result keeps the longer array's order and duplicates; a1 = {5,2,9,2} and a2 = {9,2}
        // give {2,9,2}.
        for (int i = 0; i < a1.length; i++) {
            int n = a1[i];
            int index = Arrays.binarySearch(a2, n);
            if (index >= 0) {
                builder.add(n);
            }
        }
        return builder.toArray();
    }

    private static int[] cellRowIndexes(ExpandableCell elem, DataModel model) {
        if (elem == null || model == null) {
            return null;
        } else if (!(elem instanceof IndexedCell)) {
            return null;
        } else if (elem.getBox().dataModel == model) {
            return ((IndexedCell) elem).getIndexes();
        } else {
            // A neighbor from another model is followed through its own box's neighbors until one
            // shares this model or none is indexed.
            return rowIndexesOf(elem.getBox(), model);
        }
    }

    //---------------------------------------------------------------
    // Resolving cell references.
    //---------------------------------------------------------------

    private Object resolveReference(AbstractDependencyCalculator evaluator,
                                    Atom atom, String sheetName) {
        if (evaluator == null) {
            return null;
        }
        // An unknown sheet leaves cells null, so the method returns null.
        int positionByName = evaluator.indexOfName(sheetName);
        ExpandableCell[] cells = null;
        if (positionByName > -1) {
            if (!(atom instanceof ColumnRowRange)) {
                return null;
            }
            // The current sheet and already resolved sheets are searched through their expanders.
            if (positionByName == evaluator.indexOfItem(this)) {
                // Current sheet
                cells = elementsInRange((ColumnRowRange) atom);
            } else if (evaluator.isResolved(positionByName)) {
                CellExpander sheet2 = (CellExpander) evaluator.getItem(positionByName);
                cells = sheet2.elementsInRange((ColumnRowRange) atom);
            } else {
                // A sheet not yet resolved is searched through its template and result cases by
                // area.
                int[] tcArea = RangeBounds.areaOf((ColumnRowRange) atom);
                // Integer.MAX_VALUE in the first slot marks a range with no usable area.
                if (tcArea[0] == Integer.MAX_VALUE) {
                    return Primitive.NULL;
                }
                TemplateElementCase tec = evaluator.getTemplateCase(positionByName);
                ResultElementCase rec = evaluator.getResultCase(positionByName);
                cells = elementsInArea(tec, rec, tcArea[0], tcArea[1], tcArea[2], tcArea[3]);
            }
        }
        return cells;
    }

    /**
     * Finds the result cells that were expanded from the template cells
     * inside the given area.
     */
    private ExpandableCell[] elementsInArea(TemplateElementCase tec, ResultElementCase rec,
                                            int x0, int y0, int x1, int y1) {
        Iterator iterator = tec.intersect(x0, y0, x1, y1);

        // Each mapping array gives, for every result row or column, the template row or column it
        // came from.
        int[] offy = rec.getRowMappingArray();
        int[] offx = rec.getColumnMappingArray();

        List ar = new ArrayList();
        while (iterator.hasNext()) {
            CellElement elem = (CellElement) iterator.next();
            if (elem == null) continue;

            int t_yy = elem.getRow();
            int t_xx = elem.getColumn();

            IntList bx = new IntList(128);
            IntList by = new IntList(128);
            int length = offy == null ? 0 : offy.length;
            // Collects every result row expanded from this template row; offy = {0,1,1,2} and
            // template row 1 give rows 1 and 2.
            for (int i = 0; i < length; i++) {
                if (offy[i] == t_yy) by.add(i);
            }
            length = offx == null ? 0 : offx.length;
            for (int i = 0; i < length; i++) {
                if (offx[i] == t_xx) bx.add(i);
            }

            for (int j = 0, lj = by.size(); j < lj; j++) {
                for (int k = 0, lk = bx.size(); k < lk; k++) {
                    CellElement rs_elem = rec.getCellElement(bx.get(k), by.get(j));
                    // Only the cell whose own position matches is kept, so a merged result cell is
                    // added once rather than for each covered slot.
                    if (rs_elem != null
                            && rs_elem.getRow() == by.get(j)
                            && rs_elem.getColumn() == bx.get(k)) {
                        ar.add(rs_elem);
                    }
                }
            }
        }

        return (ExpandableCell[]) ar.toArray(new ExpandableCell[ar.size()]);
    }

    private ExpandableCell[] elementsInRange(ColumnRowRange range) {
        ColumnRowLiteral fromLiteral = range.getFrom(), toLiteral = range.getTo();
        // A single literal is not a range and resolves on its own.
        if (toLiteral == null) {
            return elementsOfLiteral(fromLiteral);
        }

        ColumnRow bound0 = fromLiteral.getTargetColumnRow(),
                bound1 = toLiteral.getTargetColumnRow();

        ExpandableCell[] cells0 = elementsOfLiteral(fromLiteral),
                cells1 = elementsOfLiteral(toLiteral);

        List result = new ArrayList();
        // Both ends name the same template cell, so the range runs from the first to the last
        // matching expanded copy.
        if (ComparatorUtils.equals(bound0, bound1)) {
            // Collect the cell indexes of both ends by box
            Map groups = new HashMap();
            int minimalBoxIndex = Integer.MAX_VALUE, maximalBoxIndex = -1;
            for (int i = 0; i < cells0.length; i++) {
                BoxElement box = cells0[i].getBox();
                minimalBoxIndex = Math.min(minimalBoxIndex, box.getIndex());
                maximalBoxIndex = Math.max(maximalBoxIndex, box.getIndex());
                if (groups.containsKey(box)) {
                    IntList indexes = (IntList) groups.get(box);
                    // Turns the 1-based index into a position in box.elements.
                    indexes.add(cells0[i].getIndex2() - 1);
                } else {
                    IntList indexes = new IntList();
                    groups.put(box, indexes);
                    indexes.add(cells0[i].getIndex2() - 1);
                }
            }
            for (int i = 0; i < cells1.length; i++) {
                BoxElement box = cells1[i].getBox();
                minimalBoxIndex = Math.min(minimalBoxIndex, box.getIndex());
                maximalBoxIndex = Math.max(maximalBoxIndex, box.getIndex());
                if (groups.containsKey(box)) {
                    IntList indexes = (IntList) groups.get(box);
                    indexes.add(cells1[i].getIndex2() - 1);
                } else {
                    IntList indexes = new IntList();
                    groups.put(box, indexes);
                    indexes.add(cells1[i].getIndex2() - 1);
                }
            }
            // Add the cells between both ends
            LeadCell lead = getGridCellAt(bound0.getColumn(), bound0.getRow(), true);
            // No lead cell at the bound means nothing was expanded there.
            if (lead == null) {
                return new ExpandableCell[0];
            }
            BoxElement[] boxes = lead.getBoxes();
            // Boxes between the two ends are taken whole; a box holding end cells contributes from
            // its lowest to its highest matched index.
            for (int i = minimalBoxIndex; i <= maximalBoxIndex; i++) {
                BoxElement box = boxes[i];
                if (groups.containsKey(box)) {
                    IntList indexes = (IntList) groups.get(box);
                    int ll = Integer.MAX_VALUE, rr = -1;
                    for (int j = 0; j < indexes.size(); j++) {
                        ll = Math.min(ll, indexes.get(j));
                        rr = Math.max(rr, indexes.get(j));
                    }
                    for (int j = ll; j <= rr; j++) {
                        result.add(box.elements[j]);
                    }
                } else {
                    result.addAll(Arrays.asList(box.elements));
                }
            }
        } else {
            int left = Math.min(bound0.column, bound1.column);
            int right = Math.max(bound0.column, bound1.column);

            int top = Math.min(bound0.row, bound1.row);
            int bottom = Math.max(bound0.row, bound1.row);

            Map elementByBlock = collectCellMap();
            // A merged template cell covers several positions; the set adds its expansion only
            // once.
            Set set = new HashSet();
            for (int i = left; i <= right; i++) {
                for (int j = top; j <= bottom; j++) {
                    CellElement spanned = elementCase.getCellElement(i, j);
                    if (spanned == null || set.contains(spanned)) {
                        continue;
                    }
                    set.add(spanned);
                    // The end points reuse cells already resolved with their literal's conditions;
                    // inner cells contribute all their expansions.
                    if (i == bound0.getColumn() && j == bound0.getRow()) {
                        result.addAll(Arrays.asList(cells0));
                    } else if (i == bound1.getColumn() && j == bound1.getRow()) {
                        result.addAll(Arrays.asList(cells1));
                    } else {
                        ExpandableCell[] slack = elementsAtCached(ColumnRow.valueOf(i, j), elementByBlock);
                        result.addAll(Arrays.asList(slack));
                    }
                }
            }
        }
        return (ExpandableCell[]) result.toArray(new ExpandableCell[result.size()]);
    }

    private ExpandableCell[] elementsOfLiteral(ColumnRowLiteral literal) {
        // A plain column-row is first looked up within the current node; a null result falls back
        // to a search over all blocks.
        if (literal.isPureColumnRow()) {
            ExpandableCell[] cells0 = findElementsIn(getCurrentNode(), literal.getTargetColumnRow());
            if (cells0 != null) {
                return cells0;
            }
        }
        Map allBlocks = collectCellMap();
        // The fallback applies the literal's left and up locations, condition and start and end to
        // the whole cell map.
        return resolveCellElements(literal.getTargetColumnRow(),
                literal.getLeftLocation(),
                literal.getUpLocation(),
                literal.getCondition(),
                literal.getStart(),
                literal.getEnd(), allBlocks);
    }

    /**
     * Returns the expanded cell elements of the given template location.
     */
    private ExpandableCell[] elementsAt(ColumnRow columnRow) {
        return elementsAtCached(columnRow, collectCellMap());
    }

    private ExpandableCell[] elementsAtCached(ColumnRow columnRow, Map cached) {
        // Resolves with no location, condition or bounds, so every expansion of the template cell
        // is returned.
        return resolveCellElements(columnRow, null, null, null, null, null, cached);
    }

}
