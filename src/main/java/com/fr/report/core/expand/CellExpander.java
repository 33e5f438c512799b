/*
 * Turns template cells into expanded result cells and positions them, and answers formula queries
 * against those expansions. linkGroups connects the copies produced for a box and its descendant
 * boxes to their left and up neighbors. placeCells then ranks the template nodes of cellGrid2 so
 * that every node comes after its left and up neighbors. It groups each level's expanded cells by
 * start position and lays them out through the row and column helpers into a CellMatrix. The
 * reference and ReportDataSetFunction methods map cell ranges and data-set calls onto the expanded
 * cells, storing the row indexes used by each box under HASH_MAP_KEY in the calculator.
 * AbstractSheetPager also wraps a finished result sheet along one axis into repeated blocks.
 */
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
import com.fr.data.core.DataUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.DataSetFunction;
import com.fr.report.CellElementCaseHelper;
import com.fr.report.CellHelper;
import com.fr.report.DefaultCellCase;
import com.fr.report.DefaultPageCellElement;
import com.fr.report.PageRWorkSheet;
import com.fr.report.ResultCellElement;
import com.fr.report.TemplateReport;
import com.fr.report.WorkSheetAttr;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.Comparator;

public final class CellExpander extends AbstractExpander {

    /**
     * Template case whose cells elementsInRange walks position by position when a range spans two
     * different template locations.
     */
    private TemplateElementCase elementCase;
    private int count;
    /**
     * Template nodes indexed as [row][column]; groupByLevel skips null slots, and propagateCell
     * finds a box's parent node through the template row and column of its template element.
     */
    private ElementNode[][] cellGrid2;
    private LayoutContext layoutContext;
    private static final Object nullMarker = new Object();

    //---------------------------------------------------------------
    // Inner types used by the expanding algorithm.
    //---------------------------------------------------------------

    public interface ExpandNode {
        /**
         * The left and up neighbor links are what linkGroups rewires when boxes are copied, and
         * what rowIndexesOf follows to narrow the data rows of a box.
         */
        ExpandNode getLeftNeighbor();

        ExpandNode getUpNeighbor();

        ColumnRow getColumnRow();

        ExpandableCell[] getCells();
        ExpandNode getLeftParent();

        ExpandNode getUpParent();
    }

    /**
     * A result cell that also acts as an expand node and belongs to exactly one box, reached
     * through getBox and setBox.
     */
    interface ExpandableCell extends CellElement, ExpandNode {
        void setIndex(int index);

        /**
         * Position of the cell inside its box counted from one; elementsInRange subtracts one
         * before indexing box.elements.
         */
        int getIndex2();

        BoxElement getBox();

        void setBox(BoxElement be);

        Object getValue2();

        boolean isExpandable();

        boolean isLeadCell();
        void setSequence(int sequence);

        int getSequence();

        Object getSourceValue();

        boolean isExpanded();

        boolean isCopied();
    }

    /**
     * Expanded cells that are placed together on one location of the sheet.
     */
    private static final class CellGroup {
        /**
         * Expanded cells of every box that starts at this location, in the order addCells received
         * them; applyPlacements writes one cell directly and several as a merged cell.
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

        /**
         * Arguments arrive as start column, start row, then the region's left, top, right and
         * bottom edges, matching the order buildPlacements computes them in.
         */
        CellGroup(int x, int y, int w, int h, int columnSpan2, int columnOffset) {
            this.column = x;
            this.firstRow = y;
            this.lastColumn = w;
            this.columnSpan2 = columnSpan2;
            this.columnSpan = h;
            this.columnOffset = columnOffset;
        }

        /**
         * The first call keeps the given array itself rather than a copy; each later call
         * allocates a new array holding the old cells followed by cells2, so order of arrival is
         * preserved.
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
         * Renders the cell count, the start position and the four region edges; for three cells at
         * column 2, row 5 it begins with "3*[2,5]". It needs cells to have been set.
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
        // The box itself maps to its own expanded cells, so the loop below treats it like any
        // other entry.
        boxToCells.put(self, self.elements);

        // Every descendant result array is indexed from zero up to length minus one below, so each
        // box that expandChildren adds must carry at least this many results.
        final int length = self.elements.length;
        // collect the expanded results of all descendant boxes
        self.expandChildren(boxToCells, length, sizeMap);

        // Every entry is handled, the root box included; the value type tells whether the box was
        // copied as boxes or expanded into cells.
        for (Iterator iterator = boxToCells.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            BoxElement child = (BoxElement) entry.getKey();
            // either expanded boxes or expanded cells
            Object expandedResult = entry.getValue();

            if (expandedResult instanceof BoxElement[]) {
                BoxElement[] childResult = (BoxElement[]) expandedResult;
                int m = child.children == null ? 0 : child.children.length;
                for (int i = 0; i < m; i++) {
                    // the expanded results of the i-th child of the box
                    BoxElement[] ith = (BoxElement[]) boxToCells.get(child.children[i]);
                    // One when the i-th child names this box as its left neighbor, zero when it
                    // hangs below it; this chooses which neighbor link of the child copies is
                    // pointed at the parent copy.
                    int xany = child.children[i].leftNeighbor == child ? 1 : 0;
                    // the first result is the box itself, link the copies only
                    for (int j = 1; j < length; j++) {
                        // The j-th copy of the parent takes the j-th copy of its i-th child, so
                        // each copy owns its own subtree instead of sharing the original child.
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
                // Neighbors inside the expanded set were already rewired by the loop above; only
                // outside boxes still refer to the original child and are told about all of its
                // copies through replaceChild.
                if (fLeft instanceof BoxElement && !boxToCells.containsKey(fLeft)) {
                    ((BoxElement) fLeft).replaceChild(child, childResult);
                }
                // Same update for the up neighbor, so a box that is both left and up of the child
                // is notified through both links.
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
                        // Children are stored cell by cell: with two children and three cells the
                        // array reads child0 and child1 of cell 0, then of cell 1, then of cell 2,
                        // at index j * m + i.
                        columns[j * m + i] = ith[j];
                        if (xany == 0) {
                            // Each child copy is attached to the expanded cell of the same
                            // position rather than to the box, so later row narrowing starts from
                            // that cell.
                            ith[j].upNeighbor = childResult[j];
                        } else {
                            ith[j].leftNeighbor = childResult[j];
                        }
                    }
                }
                // After this the box lists m * length children, the copies for every expanded
                // cell, in place of its m template children.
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
        // Levels are placed in ascending order, so the left and up neighbors of every node already
        // sit in the matrix when findNextIndex looks up positions for it.
        List[] nodesByLevel = groupByLevel(spans);
        for (int i = 0; i < nodesByLevel.length; i++) {
            // The spans map holds the covered area of each node with its descendants, filled by
            // groupByLevel and read in buildPlacements.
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

            // Direction 0 goes to the row helper, 1 to the column helper, and any other value is
            // written without any span layout.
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

        // Each buildPlacements call runs just before its own layout, so the column groups measure
        // positions against the matrix already changed by the row layout; reordering these calls
        // would change the computed positions.
        rowLeadHelper.layoutGroups(buildPlacements(rowGrouped, spans, matrix), matrix);
        colLeadHelper.layoutGroups(buildPlacements(colGrouped, spans, matrix), matrix);
        // Nodes of other directions get no extra span; their groups go straight into the matrix at
        // their start positions.
        applyPlacements(buildPlacements(cellLeads, spans, matrix), matrix);
    }

    //---------------------------------------------------------------
    // Build cell groups by their starting positions.
    //---------------------------------------------------------------

    private List buildPlacements(List nodes, Map spanMap, CellMatrix outputCells) {
        // Turns the nodes of one level into CellGroups, one per distinct start position of each
        // box expanded from the node's lead cell.
        List result = new ArrayList();
        for (int i = 0; i < nodes.size(); i++) {
            ElementNode node = (ElementNode) nodes.get(i);
            // The lead cell of the template location gives access to every box expanded from it.
            LeadCell lc = getGridCellAt(node.element.getColumn(), node.element.getRow(), false);
            BoxElement[] boxes = lc.getBoxes();
            // groups by their starting positions
            Map areaByStarting = new HashMap();
            CellRange nodeArea = (CellRange) spanMap.get(node);
            for (int j = 0; j < boxes.length; j++) {
                BoxElement box = boxes[j];
                // Translates the template column and row into the current matrix positions for
                // this box, which move once earlier layouts have inserted extra rows or columns.
                int cellX = colLeadHelper.findNextIndex(box, node.element.getColumn(), outputCells);
                int cellY = rowLeadHelper.findNextIndex(box, node.element.getRow(), outputCells);
                // Boxes that land on the same start position share a group, so their cells are
                // appended together after the printed warning.
                CellGroup block = (CellGroup) areaByStarting.get(ColumnRow.valueOf(cellX, cellY));
                if (block == null) {
                    // The region edges are computed only when a group is first created, from the
                    // node's full spanned area translated for the box that created it.
                    int k0 = colLeadHelper.findNextIndex(box, nodeArea.left, outputCells);
                    int k1 = rowLeadHelper.findNextIndex(box, nodeArea.top, outputCells);
                    int k2 = colLeadHelper.findNextIndex(box, nodeArea.right, outputCells);
                    int k3 = rowLeadHelper.findNextIndex(box, nodeArea.bottom, outputCells);
                    block = new CellGroup(cellX, cellY, k0, k1, k2, k3);
                    areaByStarting.put(ColumnRow.valueOf(cellX, cellY), block);
                    result.add(block);
                } else {
                    System.out.println(new StringBuffer()
                            .append("Warning: ex_cc_floor, duplecate location:")
                            .append(ColumnRow.valueOf(cellX, cellY))
                            .toString());
                }
                // Runs for both new and existing groups, so no box's cells are dropped when
                // positions coincide.
                block.addCells(box.elements);
            }
        }
        return result;
    }

    /**
     * Assigns every non-null node in cellGrid2 a level and fills regions with its spanned area;
     * both helpers are memoized, so nodes reached twice through neighbors or children are
     * processed once.
     */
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
                    assignLevel(node, rankByNodes, ranks);
                    toSpanRegion(node, regions);
                }
            }
        }

        // Index i of the returned array holds the nodes of level i.
        return (List[]) ranks.toArray(new List[ranks.size()]);
    }

    /**
     * Determines the area spanned by this node together with all its
     * descendants.
     */
    private CellRange toSpanRegion(ElementNode node, Map regions) {
        // Memoized: a node reached again as someone's child reuses its area instead of recomputing
        // the whole subtree.
        CellRange span = (CellRange) regions.get(node);
        if (span != null) {
            return span;
        } else {
            CellElement ce = node.element;
            // Inclusive bounds: a cell at column 2, row 3 spanning two columns and one row covers
            // columns 2 to 3 on row 3.
            span = new CellRange(ce.getColumn(), ce.getRow(),
                    ce.getColumn() + ce.getColumnSpan() - 1,
                    ce.getRow() + ce.getRowSpan() - 1);
            List children = node.children;
            int length = children == null ? 0 : children.size();
            for (int i = 0; i < length; i++) {
                ElementNode child = (ElementNode) children.get(i);
                // The area grows to cover every child's own area, so the result bounds the node
                // together with all its descendants.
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
        // A stored level means the node is already in its level list; returning early keeps it
        // from being added twice.
        Integer rank = (Integer) rankByNodes.get(node);
        if (rank != null) {
            return rank.intValue();
        }

        // A node with no neighbors stays at level 0; with its left neighbor at level 0 and its up
        // neighbor at level 2 it gets level 3.
        int level = 0;
        if (node.left != null) {
            level = Math.max(level, assignLevel(node.left, rankByNodes, snapshot) + 1);
        }
        if (node.up != null) {
            level = Math.max(level, assignLevel(node.up, rankByNodes, snapshot) + 1);
        }
        rankByNodes.put(node, new Integer(level));
        // Recursion can set a deep level before shallower lists exist, so empty lists are added
        // until index level is valid.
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
            // The matrix is addressed with the row first, then the column, for single and merged
            // cells alike.
            if (group.cells.length == 1) {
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
        // Highlight conditions are collected first, then those of the cell value; both append to
        // the same collector.
        collectHighlightParameters(cellElement.getHighlightGroup(), collector);
        collectColumnParameters(cellElement.getValue(), collector);
    }

    private void collectHighlightParameters(HighlightGroup group,
                                            List collector) {
        // A cell without a highlight group adds no parameters.
        if (group == null) {
            return;
        }
        int size = group.size();
        for (int i = 0; i < size; i++) {
            Highlight el = group.getHighlight(i);
            // Only AbstractHighlight entries expose a condition here; other kinds contribute
            // nothing.
            if (el instanceof AbstractHighlight) {
                AbstractHighlight ahl = (AbstractHighlight) el;
                LiteConditionUtils.getAllParameters(ahl.getCondition(), collector);
            }
        }
    }


    private void collectColumnParameters(Object obj, List collector) {
        // Only data-set column values carry conditions; any other value type adds nothing.
        if (obj instanceof DSColumn) {
            DSColumn dsc = (DSColumn) obj;
            LiteConditionUtils.getAllParameters(dsc.getCondition(), collector);
            // With a null collector only the column condition is passed on and the custom grouper
            // conditions are skipped.
            if (collector == null) {
                return;
            }
            // A custom grouper contributes the condition of each of its condition groups; a null
            // group array ends the search.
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
        // Values are looked up by parameter name in parameterValues; a missing or null value
        // leaves that parameter as it was.
        int size = parameters.size();
        for (int i = 0; i < size; i++) {
            Parameter param = (Parameter) parameters.get(i);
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
        // Without a data model no rows apply, so an empty array is returned rather than null.
        if (dataModel == null) {
            return new int[0];
        }
        // cellRowIndexes gives null for a missing or non-indexed neighbor, meaning that side puts
        // no limit on the rows.
        int[] a1 = cellRowIndexes((ExpandableCell) box.leftNeighbor, dataModel);
        int[] a2 = cellRowIndexes((ExpandableCell) box.upNeighbor, dataModel);
        // When neither neighbor limits the rows, every row of the model is used, via the range
        // IntList.range builds over the row count; a failed count logs and yields no rows.
        if (a1 == null && a2 == null) {
            try {
                return IntList.range(dataModel.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return new int[0];
            }
        } else {
            // One limiting side is used as is; two are intersected, so left rows {1,3,5} and up
            // rows {3,4,5} give {3,5}.
            return a1 == null ? a2 : a2 == null ? a1 : intersectIndexes(a1, a2);
        }
    }

    /**
     * Sorts the shorter array in place with Arrays.sort, so the caller's array is reordered, then
     * keeps each value of the longer array found by binary search, in the longer array's order:
     * {5,1,3,9} against {3,5} gives {5,3}.
     */
    private static int[] intersectIndexes(int[] a1, int[] a2) {
        // search the shorter array, iterate the longer one
        if (a1.length < a2.length) {
            int[] tmp = a1;
            a1 = a2;
            a2 = tmp;
        }

        Arrays.sort(a2);
        IntList builder = new IntList();
        for (int i = 0; i < a1.length; i++) {
            int n = a1[i];
            int index = Arrays.binarySearch(a2, n);
            if (index >= 0) {
                builder.add(n);
            }
        }
        return builder.toArray();
    }

    /**
     * Returns null when there is no cell, no model, or a cell that keeps no indexes.
     */
    private static int[] cellRowIndexes(ExpandableCell elem, DataModel model) {
        if (elem == null || model == null) {
            return null;
        } else if (!(elem instanceof IndexedCell)) {
            return null;
        } else if (elem.getBox().dataModel == model) {
            return ((IndexedCell) elem).getIndexes();
        } else {
            // A box over another model is passed to rowIndexesOf, which walks further up its
            // neighbor chain until it reaches a box over this model or runs out of neighbors.
            return rowIndexesOf(elem.getBox(), model);
        }
    }

    //---------------------------------------------------------------
    // Resolving cell references.
    //---------------------------------------------------------------

    private Object resolveReference(AbstractDependencyCalculator evaluator,
                                    Atom atom, String sheetName) {
        // Without an evaluator there is no sheet to search, so the reference resolves to null.
        if (evaluator == null) {
            return null;
        }
        // An unknown sheet name leaves cells null, and null is returned; on a known sheet only
        // ColumnRowRange atoms are resolved.
        int positionByName = evaluator.indexOfName(sheetName);
        ExpandableCell[] cells = null;
        if (positionByName > -1) {
            if (!(atom instanceof ColumnRowRange)) {
                return null;
            }
            // Three cases: this expander's own sheet, another sheet that is already resolved, or
            // an unresolved sheet read through its template and result cases.
            if (positionByName == evaluator.indexOfItem(this)) {
                // Current sheet
                cells = elementsInRange((ColumnRowRange) atom);
            } else if (evaluator.isResolved(positionByName)) {
                CellExpander sheet2 = (CellExpander) evaluator.getItem(positionByName);
                cells = sheet2.elementsInRange((ColumnRowRange) atom);
            } else {
                int[] tcArea = RangeBounds.areaOf((ColumnRowRange) atom);
                // If RangeBounds.areaOf reports Integer.MAX_VALUE as the first bound,
                // Primitive.NULL is returned instead of cells.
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
        // Each template cell in the rectangle is matched to its result cells through the mapping
        // arrays, where entry i is the template index of result row or column i.
        Iterator iterator = tec.intersect(x0, y0, x1, y1);

        int[] offy = rec.getRowMappingArray();
        int[] offx = rec.getColumnMappingArray();

        List ar = new ArrayList();
        while (iterator.hasNext()) {
            CellElement elem = (CellElement) iterator.next();
            if (elem == null) continue;

            int t_yy = elem.getRow();
            int t_xx = elem.getColumn();

            // Collects every result row mapped to the template row, and likewise for columns: with
            // row mapping {0,1,1,1,2}, template row 1 gives result rows 1, 2 and 3.
            IntList bx = new IntList(128);
            IntList by = new IntList(128);
            int length = offy == null ? 0 : offy.length;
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
                    // Only a cell anchored exactly at this row and column is kept, so a cell
                    // spanning several positions is added once, at its origin.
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
        // A range with no end is just the cells of its start literal.
        if (toLiteral == null) {
            return elementsOfLiteral(fromLiteral);
        }

        ColumnRow bound0 = fromLiteral.getTargetColumnRow(),
                bound1 = toLiteral.getTargetColumnRow();

        ExpandableCell[] cells0 = elementsOfLiteral(fromLiteral),
                cells1 = elementsOfLiteral(toLiteral);

        List result = new ArrayList();
        // When both ends name the same template location, the result runs box by box from the
        // lowest box index touched by either end to the highest.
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
                    // Index2 counts from one, so one is subtracted to index box.elements.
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
            if (lead == null) {
                return new ExpandableCell[0];
            }
            BoxElement[] boxes = lead.getBoxes();
            // A box touched by an end keeps only its elements between the lowest and highest end
            // index, and boxes strictly between contribute every element. Ends in box 1 at index 1
            // and in box 3 at index 0 give elements[1] of box 1, all of box 2 and elements[0] of
            // box 3.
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
            // Different locations mean a rectangle of template positions, normalized so left is at
            // most right and top at most bottom.
            int left = Math.min(bound0.column, bound1.column);
            int right = Math.max(bound0.column, bound1.column);

            int top = Math.min(bound0.row, bound1.row);
            int bottom = Math.max(bound0.row, bound1.row);

            // The cell map is built once for the whole rectangle and reused for every position
            // inside it.
            Map elementByBlock = collectCellMap();
            Set set = new HashSet();
            for (int i = left; i <= right; i++) {
                for (int j = top; j <= bottom; j++) {
                    CellElement spanned = elementCase.getCellElement(i, j);
                    // A template cell covering several positions is met more than once; the set
                    // keeps it from being added twice.
                    if (spanned == null || set.contains(spanned)) {
                        continue;
                    }
                    set.add(spanned);
                    // The two ends reuse their already resolved cells, which carry the literal's
                    // location and condition filters; other positions take every expansion.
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
        // A plain column-row literal is first searched near the current node; only when that gives
        // null does the lookup fall through to the full map with the literal's locations,
        // condition and start and end.
        if (literal.isPureColumnRow()) {
            ExpandableCell[] cells0 = findElementsIn(getCurrentNode(), literal.getTargetColumnRow());
            if (cells0 != null) {
                return cells0;
            }
        }
        Map allBlocks = collectCellMap();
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
        // Builds a new cell map on every call; callers looping over positions use elementsAtCached
        // to share one map.
        return elementsAtCached(columnRow, collectCellMap());
    }

    private ExpandableCell[] elementsAtCached(ColumnRow columnRow, Map cached) {
        // No left or up location, condition or start and end is applied, so every expansion at the
        // location is returned.
        return resolveCellElements(columnRow, null, null, null, null, null, cached);
    }
    private TemplateReport templateReport;
    private int lastColumn;
    /**
     * Factory for the placeholder cells and boxes made during layout, also passed when a function
     * result is built.
     */
    private BaseFactory cellFactory;
    private CellFactory calcContext;
    private BlockRegistry blockRegistry;

    private static final Object listKey = new Object();
    private static final Object HASH_SET_KEY = new Object();
    /**
     * Calculator attribute key whose map ties each box to the row indexes it used, written by both
     * evaluateFunction and resolveColumn.
     */
    private static final Object HASH_MAP_KEY = new Object();
    /**
     * Gives every row of a model regardless of context; used by resolveXFunction and as a fallback
     * in resolveColumn.
     */
    private RowIndexProvider plainRangeProvider = new RowIndexProvider();

    private static class RowIndexProvider {
        /**
         * A failed row count is logged and gives an empty array, so callers never get null.
         */
        public int[] getRowIndexes(DataModel dataModel) {
            try {
                return IntList.range(dataModel.getRowCount());
            } catch (TableDataException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
                return new int[0];
            }
        }
    }

    /**
     * Formula functions over data sets: each call finds the named data model, picks the row
     * indexes, records them against the current box, and returns values built from those rows.
     */
    public class ReportDataSetFunction extends DataSetFunction {
        public Object resolveFunction(String fname, Node[] nodes, char type) {
            // Differs from resolveXFunction only in the row provider: rangeProvider here, every
            // row there.
            return evaluateFunction(fname, nodes, type, rangeProvider);
        }

        public Object resolveXFunction(String fname, Node[] nodes, char type) {
            return evaluateFunction(fname, nodes, type, plainRangeProvider);
        }

        /**
         * Arguments are read by position: nodes[0] the value formula, nodes[1] a filter, nodes[2]
         * the sort direction and nodes[3] a sort key.
         */
        private Object evaluateFunction(String name, Node[] nodes, char type, RowIndexProvider rowIndexProvider) {
            if (nodes.length == 0) {
                return null;
            }
            BoxElement boxContext = getCurrentLead();
            Object[] temp = resolveDataModel(name, boxContext); // 尝试两种方式进行解析
            String label = (String) temp[0];
            DataModel dm = (DataModel) temp[1];
            try {
                // A missing model, or one without columns or rows, returns null before any name
                // space is pushed.
                if (dm == null || dm.getColumnCount() == 0 || dm.getRowCount() == 0) {
                    return null;
                }
            } catch (TableDataException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
                return null;
            }
            getCurrentNode();
            int[] rows = rowIndexProvider.getRowIndexes(dm);
            // This map is read from the calculator and used without a null check whenever there is
            // a current box.
            Map stack = (Map) calculator.getAttribute(HASH_MAP_KEY);

            if (boxContext != null) {
                // 将数据集和索引关联到一起, 以备下次直接访问.
                boxContext.label = label;
                boxContext.dataModel = dm;
                // The unfiltered rows are stored first and replaced after filtering, so the box
                // always ends up with the rows actually used.
                stack.put(boxContext, rows);
            }

            // Pushed so the filter, sort key and value formulas read columns of dm; each later
            // exit removes it again.
            SingleRowNameSpace rns = new SingleRowNameSpace(dm, -1, null);
            calculator.pushNameSpace(rns);

            // 如果过滤条件存在,先过滤
            if (nodes.length > 1) {
                rows = fn_source_filter(nodes[1], rows, rns, calculator);
                if (boxContext != null) {
                    // 将数据集和索引关联到一起, 以备下次直接访问.
                    stack.put(boxContext, rows);
                }
                // A filter that keeps no rows removes the name space and returns null.
                if (rows.length == 0) {
                    calculator.removeNameSpace(rns);
                    return null;
                }
            }

            boolean needSort = false;
            boolean asc = true;

            // 是否需要排序
            if (nodes.length > 2) { // 判断排序方向
                try {
                    // Only a Boolean TRUE result sorts ascending and any other value sorts
                    // descending; an evaluation error is logged and keeps the default ascending.
                    asc = Boolean.TRUE.equals(calculator.evalValue(nodes[2]));
                } catch (UtilEvalError uee) {
                    String message = "error happens at calculate formula\n" + "formula expression is " + nodes[2] + "\n" + "error message is " + uee.getMessage();
                    FRContext.getLogger().error(message, uee);
                }
                needSort = true;
            }

            // A sort key sorts the positions of the rows and clears needSort, so the later value
            // sort is skipped: for rows {4,7,9} and a key order of {2,0,1} the rows become
            // {9,4,7}.
            if (nodes.length > 3) {
                FormulaComparator comparator = new FormulaComparator(new Node[]{nodes[3]}, new boolean[]{asc}, rows, calculator, rns);
                Integer[] is = new Integer[rows.length];
                for (int i = 0; i < is.length; i++) {
                    is[i] = new Integer(i);
                }
                Arrays.sort(is, comparator);
                int[] nrows = new int[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    nrows[i] = rows[is[i].intValue()];
                }
                rows = nrows;
                needSort = false;
            }

            // 执行第一个参数公式
            Object[] values = fn_cc_ex_result(nodes[0], rows, dm, rns, calculator);
            // Removed here because nothing after this point evaluates formulas against dm.
            calculator.removeNameSpace(rns);

            // A direction without a sort key orders rows and values together by the computed
            // values.
            if (needSort) {
                IndexValueComparator flc = new IndexValueComparator(values, asc);
                Integer[] is = new Integer[rows.length];
                for (int i = 0; i < is.length; i++) {
                    is[i] = new Integer(i);
                }
                Arrays.sort(is, flc);
                int[] nrows = new int[rows.length];
                Object[] nvalues = new Object[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    nrows[i] = rows[is[i].intValue()];
                    nvalues[i] = values[is[i].intValue()];
                }

                rows = nrows;
                values = nvalues;
            }

            // Type 'G' passes the paired values and rows to groupByValue; any other type passes
            // them to buildArrayValue.
            if ('G' == type) {
                return groupByValue(values, rows, boxContext, cellFactory);
            } else {
                return buildArrayValue(values, rows, boxContext, cellFactory);
            }

        }

        /**
         * A failed column count is logged and reported as zero.
         */
        public Object resolveColumnCount(String name, Node[] nodes) {
            DataModel dataModel = getDataModel(name);
            try {
                return new Integer(dataModel.getColumnCount());
            } catch (TableDataException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
                return new Integer(0);
            }
        }

        public Object resolveColumnName(String name, Node[] nodes) {
            // A missing argument returns an empty name.
            if (nodes.length == 0 || nodes[0] == null) {
                return "";
            }
            Node node = nodes[0];
            Object columnIdentity = null;
            try {
                columnIdentity = calculator.evalValue(node);
            } catch (UtilEvalError uee) {
                String message = "error happens at calculate formula\n" + "formula expression is " + node + "\n" + "error message is " + uee.getMessage();
                FRContext.getLogger().error(message, uee);
            }

            String resultColumnName = null;
            // A number is a column position counted from one, so 1 gives column 0; an evaluation
            // error leaves no identity.
            if (columnIdentity instanceof Number) { // 如果值为数字类型, 按照数字作为索引分配
                int index = ((Number) columnIdentity).intValue() - 1;
                DataModel dataModel = getDataModel(name);
                try {
                    resultColumnName = dataModel.getColumnName(index);
                } catch (TableDataException ex) {
                    FRContext.getLogger().error(ex.getMessage(), ex);
                }
            }

            // When no name was found, the argument's own expression text is returned.
            if (resultColumnName == null) {
                resultColumnName = node.toString();
            }

            return resultColumnName;
        }

        /**
         * Searches in order: the data source by name, then a model found through the current box
         * for the label, then the default model for the label.
         */
        private Object[] resolveDataModel(String name, BoxElement boxContext) {
            Object[] temp = lookupDataSource(name);
            String label = (String) temp[0];

            if (temp[1] == null) {
                // 如果没找到数据集, 那么试着从单元格中找一下
                temp[1] = findDataModelInCell(boxContext, label);
            }

            if (temp[1] == null) {
                // 如果最终还是没找到, 那么用默认数据集
                temp[1] = findDefaultDataModel(label);
            }
            return temp;
        }

        public Object resolveColumn(String fname, Node[] nodes) {
            if (nodes.length < 1) {
                return null;
            }

            BoxElement boxContext = getCurrentLead();
            Object[] temp = resolveDataModel(fname, boxContext);
            String label = (String) temp[0];
            DataModel dataModel = (DataModel) temp[1];
            // The column is taken from the first argument against the chosen model.
            int col = evalColumnIndex(nodes[0], dataModel, calculator);

            int[] rows;
            ExpandNode node = getCurrentNode();
            // 有可能遇到直接把数据集取出来字段排, 所以这里要处理一下.
            RowsDataModel rm = (RowsDataModel) calculator.getAttribute(RowsDataModel.class);
            if (rm != null && dataModel == rm) {
                rows = rm.getRows();
            } else if (node instanceof ExpandableCell) {
                rows = cellRowIndexes((ExpandableCell) node, dataModel);
                if (rows == null) {
                    rows = dataModel == null ? new int[0] : plainRangeProvider.getRowIndexes(dataModel);
                }
            } else {
                // With no current node every row of the model is used; without a model none are.
                if (node == null) {
                    if (dataModel != null) {
                        try {
                            rows = IntList.range(dataModel.getRowCount());
                        } catch (TableDataException ex) {
                            FRContext.getLogger().error(ex.getMessage(), ex);
                            rows = new int[0];
                        }
                    } else {
                        rows = new int[0];
                    }
                } else {
                    // A box node narrows rows through its left and up neighbors.
                    rows = rowIndexesOf((BoxElement) node, dataModel);
                }
            }

            // 建立数据集和索引关联
            if (boxContext != null) {
                boxContext.label = label;
                boxContext.dataModel = dataModel;
                Map lcHash = (Map) calculator.getAttribute(HASH_MAP_KEY);
                lcHash.put(boxContext, rows);
            }

            Object[] values = new Object[rows.length];
            for (int i = 0; i < values.length; i++) {
                // One value per chosen row, in row order.
                values[i] = DataUtils.getTableDataValue(dataModel, rows[i], col);
            }

            return buildArrayValue(values, rows, boxContext, cellFactory);
        }

        public Object resolveValue(String name, Node[] nodes) {
            // Both a row and a column argument are needed; with fewer, null is returned.
            if (nodes.length < 2) {
                return null;
            }

            DataModel ds = getDataModel(name);

            Node row = nodes[0];
            Node column = nodes[1];

            int rowIndex = Integer.MIN_VALUE;
            try {
                if (row != null) {
                    Object c = calculator.evalValue(row);
                    if (c instanceof Number) {
                        // The row is counted from one; a non-number or failed row expression
                        // leaves Integer.MIN_VALUE, which is passed through unchanged.
                        rowIndex = ((Number) c).intValue() - 1;
                    }
                }
            } catch (UtilEvalError uee) {
                String message = "error happens at calculate formula\n" + "formula expression is " + row + "\n" + "error message is " + uee.getMessage();
                FRContext.getLogger().error(message, uee);
            }
            int columnIndex = evalColumnIndex(column, ds, calculator);
            return DataUtils.getTableDataValue(ds, rowIndex, columnIndex);
        }
    }

    /**
     * Sorts Integer positions by the values stored at those positions; descending order negates
     * the comparison.
     */
    private static final class IndexValueComparator implements Comparator {
        private Object[] values;
        private boolean asc;

        IndexValueComparator(Object[] values, boolean asc) {
            this.values = values;
            this.asc = asc;
        }

        public int compare(Object o1, Object o2) {
            int i1 = ((Integer) o1).intValue();
            int i2 = ((Integer) o2).intValue();
            int rtn = ComparatorUtils.compare(values[i1], values[i2]);
            return asc ? rtn : -rtn;
        }
    }

    /**
     * Per-axis helper: spanCalc gives each group's start and end on the axis and their order,
     * spanIndexHelper maps matrix positions to template indexes, and expandRight picks which
     * neighbor new placeholder boxes hang from.
     */
    private abstract class AbstractSheetPager {
        private CellElementCaseHelper caseHelper;
        private AxisStrategy spanCalc;
        private AxisAccessor spanIndexHelper;
        private CellHelper helper;
        private boolean expandRight;

        AbstractSheetPager(CellHelper helper, CellElementCaseHelper caseHelper,
                AxisStrategy spanCalc,
                AxisAccessor spanIndexHelper, boolean expandRight) {
            this.helper = helper;
            this.caseHelper = caseHelper;
            this.spanCalc = spanCalc;
            this.spanIndexHelper = spanIndexHelper;
            this.expandRight = expandRight;
        }

        /**
         * Supplies the cell of a box that findNextIndex uses as its anchor; null means no anchor
         * exists.
         */
        protected abstract ExpandableCell createCell(BoxElement elementExpander);

        protected abstract ResultCellElement getCellElement2(PageRWorkSheet sheet, int oppoEnd, int oppoPivot);

        /**
         * Sorts the groups by spanCalc's comparator, merges groups whose ranges overlap into
         * clusters, makes room for extra copies, then writes all cells.
         */
        private void layoutGroups(List groups, CellMatrix matrix) {
            if (groups.size() == 0) {
                return;
            }

            CellGroup[] cgs = (CellGroup[]) groups.toArray(new CellGroup[groups.size()]);
            Arrays.sort(cgs, spanCalc.getComparator());

            int i = 0;
            int e = 0;
            int totalSpan = 0;
            List spanIndexes = new ArrayList();
            List appendCells = new ArrayList();
            List groupCells = new ArrayList();
            // A group joins the cluster while its start is at most the running end: ranges [0,1],
            // [1,3] and [5,5] give one cluster ending at 3, then a cluster of [5,5].
            while (i < cgs.length) {
                groupCells.clear();
                CellGroup cg = cgs[i];
                e = spanCalc.getEnd(cg);
                while (spanCalc.getStart(cg) <= e) {
                    e = Math.max(e, spanCalc.getEnd(cg));
                    groupCells.add(cg);
                    i++;
                    if (i >= cgs.length) {
                        break;
                    }
                    cg = cgs[i];
                }
                // totalSpan grows by the room each cluster inserts, so later clusters are offset
                // past it.
                totalSpan += placeGroupCells(groupCells, totalSpan, spanIndexes, appendCells);
            }

            // The inserted indexes are applied before any cell is written, so the row and column
            // values set in placeGroupCells address the enlarged matrix.
            spanIndexHelper.applyIndexes(matrix, spanIndexes);

            // 将当前组内的cell填充到matrix中去
            for (int j = 0; j < cgs.length; j++) {
                CellGroup cg = cgs[j];
                for (int k = 0; k < cg.cells.length; k++) {
                    matrix.cells[cg.cells[k].getRow()][cg.cells[k].getColumn()] = cg.cells[k];
                }
            }
            // Padding cells are written after the groups' own cells.
            for (int j = 0; j < appendCells.size(); j++) {
                ExpandableCell appendCell = (ExpandableCell) appendCells.get(j);
                matrix.cells[appendCell.getRow()][appendCell.getColumn()] = appendCell;
            }
        }

        /**
         * The longest group fixes how many copies of the cluster's range are laid out; each copy i
         * starts newSpan * i past the cluster's start. A range 2 to 4 with a longest group of
         * three cells gives two extra copies, appendSpan 6 and the entry {5, 2, 4, 2}.
         */
        private int placeGroupCells(List groups, int extendCells, List spanIndexes, List appendCells) {
            int startExtend = 0;
            int minStart = Integer.MAX_VALUE;
            int maxEnd = Integer.MIN_VALUE;
            for (int i = 0, size = groups.size(); i < size; i++) {
                CellGroup cg = (CellGroup) groups.get(i);
                startExtend = Math.max(startExtend, cg.cells.length);
                int s = spanCalc.getStart(cg);
                int e = spanCalc.getEnd(cg);
                minStart = Math.min(minStart, s);
                maxEnd = Math.max(maxEnd, e);
            }
            startExtend--;

            int newSpan = maxEnd - minStart + 1;
            int appendSpan = 0;
            if (startExtend > 0) { // 连续指标区域增加伸缩
                appendSpan = (maxEnd - minStart + 1) * startExtend; // 需要增加的额外指标区域
                spanIndexes.add(new int[]{maxEnd + 1, minStart, maxEnd, startExtend});
            }

            for (int i = 0; i <= startExtend; i++) {
                for (int j = 0, size = groups.size(); j < size; j++) {
                    CellGroup cg = (CellGroup) groups.get(j);
                    ExpandableCell cell = null;
                    // A group shorter than the longest is padded with Primitive.NULL cells in its
                    // first cell's box, and those placeholders get child boxes through
                    // propagateCell.
                    if (cg.cells.length > i) {
                        cell = cg.cells[i];
                    } else {
                        if (cg.cells.length > 0) {
                            ExpandableCell template = cg.cells[0];
                            if (template != null) {
                                BoxElement tBox = template.getBox();
                                cell = cellFactory.createElement(Primitive.NULL, tBox);
                                appendCells.add(cell);
                                tBox.addElement(cell);
                                propagateCell(tBox, cell);
                            }
                        }
                    }
                    // The getStartWithOffset result becomes the cell's row and getEndWithOffset
                    // its column.
                    int start = newSpan * i;
                    int column = spanCalc.getStartWithOffset(cg, extendCells, start);
                    int row = spanCalc.getEndWithOffset(cg, extendCells, start);
                    if (cell != null) {
                        cell.setRow(column);
                        cell.setColumn(row);
                    }
                }
            }
            return appendSpan;
        }

        /**
         * For each template child of the parent's template cell, makes a box tied to the new cell
         * and, when the child has a lead cell, puts a Primitive.NULL cell in it and recurses, so
         * the whole descendant tree gets placeholders.
         */
        private void propagateCell(BoxElement parent, ExpandableCell cell) {
            CellElement template = parent.getTemplateElement();
            ElementNode tparent = cellGrid2[template.getRow()][template.getColumn()];
            List children = tparent.children;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    ElementNode child = (ElementNode) children.get(i);
                    BoxElement box;
                    if (expandRight) {
                        box = cellFactory.createBox((ExpandNode) cell, null);
                    } else {
                        box = cellFactory.createBox(null, (ExpandNode) cell);
                    }
                    LeadCell sub = getGridCellAt(child.element.getColumn(), child.element.getRow(), true);
                    if (sub != null) {
                        ExpandableCell grandSon = cellFactory.createElement(Primitive.NULL, box);
                        box.addElement(grandSon);
                        box.group = sub;
                        box.group.addBox(box);
                        propagateCell(box, grandSon);
                    }
                }
            }
        }

        /**
         * Counts how far the cell reaches along the axis, starting at one: slots holding the same
         * cell count, empty slots whose template index lies between extendCells and k are filled
         * with the cell and counted, and anything else stops. A cell at 4 with slot 5 empty and in
         * range and slot 6 taken gives 2.
         */
        public int countSpanCells(ExpandableCell cell, CellMatrix cellMatrix, int extendCells, int k) {
            CellHelper helper = this.helper;
            int[] indexes = spanIndexHelper.getIndexes(cellMatrix);
            int h = 1;
            int opposite = helper.getOppositeIndex(cell);
            ExpandableCell[][] cells = cellMatrix.cells;
            for (int i = helper.getIndex(cell) + 1; i < indexes.length; i++) { // 往下找空白单元格
                if (spanIndexHelper.getCell(cells, i, opposite) == cell) {
                    h++;
                    continue;
                } else if (spanIndexHelper.getCell(cells, i, opposite) == null) { // 隐藏单元格,如果需要的话,加入matrix
                    if (indexes[i] > k || indexes[i] < extendCells) { // 超出当前扩展范围的范围.
                        break;
                    }
                    // 在下方放上一个占位cell
                    spanIndexHelper.setCell(cells, i, opposite, cell);
                    h++;
                } else { // 有其他的cell,停止
                    break;
                }
            }
            return h;
        }

        /**
         * Wraps the units between startIndex and endIndex into blocks of reserved units laid side
         * by side along the opposite axis, each block offset by that axis's unit count.
         */
        public PageRWorkSheet paginate(PageRWorkSheet reportSheet, WorkSheetAttr reportSheetAttr, CellMatrix cellMatrix) {
            int[] indexes = spanIndexHelper.getIndexes(cellMatrix);
            IntList headList = new IntList();
            // Lists one-based template indexes; every matrix position mapped to one of them is a
            // head unit repeated in each block.
            if (reportSheetAttr.getIndexsToCopy().length() > 0) {
                IntList ilist = IntList.toIntListDecimal(reportSheetAttr.getIndexsToCopy(), ',');
                for (int i = 0; i < ilist.size(); i++) {
                    if (ilist.get(i) > 0) {
                        int m = ilist.get(i) - 1;
                        for (int n = m, size = indexes.length; n < size; n++) {
                            if (indexes[n] == ilist.get(i) - 1) {
                                headList.add(n);
                            }
                        }
                    }
                }
            }

            int startIndex = 0;
            int endIndex;
            int reserved = 0; // 每段的单元格数
            int span = 0;
            // A negative start or end in the attributes means the segment runs from 0 or to the
            // last unit.
            if (reportSheetAttr.getStartIndex() > -1) {
                startIndex = spanIndexHelper.computeIndex(cellMatrix, reportSheetAttr.getStartIndex(), true);
            }

            if (reportSheetAttr.getEndIndex() > -1) {
                endIndex = spanIndexHelper.computeIndex(cellMatrix, reportSheetAttr.getEndIndex(), false);
            } else {
                endIndex = caseHelper.getUnitSize(reportSheet) - 1;
            }

            // maxCount gives the block length directly, while count gives the number of blocks:
            // units 0 to 99 with a count of 3 give reserved 34 and span 3.
            if (reportSheetAttr.getMaxCount() > 0) {
                reserved = reportSheetAttr.getMaxCount();
            } else if (reportSheetAttr.getCount() > 0) {
                reserved = (endIndex - startIndex) / reportSheetAttr.getCount() + 1;
            }

            PageRWorkSheet resultSheet = reportSheet;
            // With no block length the original sheet is returned unchanged.
            if (reserved > 0) { // 折行不为0
                span = (endIndex - startIndex) / (reserved) + 1; // 折行数
                int size = caseHelper.getOppoUnitSize(reportSheet);
                try {
                    resultSheet = reportSheet.cloneWithoutCell();
                } catch (CloneNotSupportedException e) {
                    resultSheet = new PageRWorkSheet();
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                resultSheet.setCellCase(new DefaultCellCase());
                // 给多出来的表头赋高度
                DynamicUnitList oldUnitList = caseHelper.getSizeList(reportSheet);
                DynamicUnitList newUnitList = caseHelper.getSizeList(resultSheet);
                // Copies the opposite-axis sizes into each extra block so every block has the same
                // sizes as the first.
                for (int i = 1; i < span; i++) {
                    for (int j = 0; j < size; j++) {
                        newUnitList.set(j + i * size, oldUnitList.get(j));
                    }
                }

                // 对于起始单元格在endIndex之前的单元格,每次循环其高度都要置为原来，对于起始单元格大于endIndex的单元格，每次循环高度自动累加
                Iterator iterator = reportSheet.cellIterator();
                CellHelper helper = this.helper;
                while (iterator.hasNext()) {
                    ResultCellElement te = (ResultCellElement) iterator.next();
                    int column = helper.getIndex(te);
                    int pivot = helper.getOppositeIndex(te);
                    int columnSize = helper.getSpan(te);
                    int pivotSize = helper.getOppositeSpan(te);
                    // Units before the segment stay in place; head units are repeated once per
                    // block.
                    if (column < startIndex) { //  判断在分页位置前的单元格,在表头折叠
                        if (headList.contain(column)) {
                            for (int i = 0; i < span; i++) {
                                CellElement cell = (CellElement) helper.derive(te, pivot + i * size, column);
                                resultSheet.addCellElement((ResultCellElement) cell);
                            }
                        } else {
                            resultSheet.addCellElement(te);
                        }
                    }
                    if (column >= startIndex && column <= endIndex) {
                        // u and v are the blocks holding the cell's first and last unit; with
                        // reserved 10 from 0, a one-unit cell at 23 goes to position 3 of block 2.
                        int u = (column - startIndex) / reserved;
                        int v = (column + columnSize - 1 - startIndex) / reserved;
                        if (u >= v) {
                            resultSheet.addCellElement((ResultCellElement) helper.derive(te, pivot + u * size, startIndex + (column - startIndex) % reserved));
                        } else {
                            // A cell crossing a block boundary is split into pieces, each cut at
                            // its block's end, and index moves to the next block's first unit.
                            for (int m = u, index = column; m <= v; m++) {
                                if (column + columnSize > startIndex + (m + 1) * reserved) {
                                    ResultCellElement cell = (ResultCellElement) helper.derive(te, pivot + m * size, startIndex + (index - startIndex) % reserved, pivotSize, reserved - (index - startIndex) % reserved);
                                    resultSheet.addCellElement((ResultCellElement) cell);
                                    index = startIndex + (m + 1) * reserved;
                                } else {
                                    ResultCellElement cell = (ResultCellElement) helper.derive(te, pivot + m * size, startIndex + (index - startIndex) % reserved, pivotSize, column + columnSize - index);
                                    resultSheet.addCellElement((ResultCellElement) cell);
                                }
                            }
                        }
                    }
                    // Units after the segment move back to follow the first block: with start 0,
                    // end 99 and reserved 34, unit 100 goes to 34.
                    if (column > endIndex) {
                        // 最折叠后面的单元格
                        newUnitList.set(column - endIndex + startIndex - 1 + reserved, oldUnitList.get(column));
                        if (headList.contain(column)) {
                            for (int i = 0; i < span; i++) {
                                ResultCellElement cell1 = (ResultCellElement) helper.derive(te, pivot + i * size, column - endIndex - 1 + startIndex + reserved);
                                resultSheet.addCellElement((ResultCellElement) cell1);
                            }
                        } else {
                            ResultCellElement cell2 = (ResultCellElement) helper.derive(te, pivot, column - endIndex - 1 + startIndex + reserved);
                            resultSheet.addCellElement((ResultCellElement) cell2);
                        }
                    }
                }
                //会有多出一些是空白单元格才添加
                if ((endIndex - startIndex + 1) % reserved != 0 && reportSheetAttr.isShowBlank() == true) {
                    for (int i = 0; i < size; i++) {
                        ResultCellElement cell1;
                        try {
                            CellElement templeteCell = getCellElement2(reportSheet, endIndex, i);
                            if (templeteCell == null) {
                                continue;
                            }
                            cell1 = (ResultCellElement) templeteCell.clone();
                            cell1.setValue(null);
                        } catch (CloneNotSupportedException e) {
                            cell1 = new DefaultPageCellElement();
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                        for (int m = (endIndex - startIndex + 1) % reserved; m < reserved; m++) {
                            CellElement cell = (CellElement) helper.derive(cell1, i + (span - 1) * size, m + startIndex);
                            resultSheet.addCellElement((ResultCellElement) cell);
                        }
                    }
                }
            }
            return resultSheet;
        }

        /**
         * Converts a template index into a matrix position for a box. With no anchor cell it scans
         * forward from the index itself; otherwise it starts from the anchor's position and
         * template index and scans forward or backward, giving index unchanged when nothing
         * matches.
         */
        public int findNextIndex(BoxElement boxElement, int index, CellMatrix matrix) {
            int row = index;
            ExpandableCell c = createCell(boxElement);
            int[] indexes = spanIndexHelper.getIndexes(matrix);
            if (c == null) { // 找不到模板cell
                for (int i = index; i < indexes.length; i++) {
                    if (indexes[i] == index) {
                        row = i;
                        break;
                    }
                }
                return row;
            }
            CellHelper helper = this.helper;
            int r = indexes[helper.getIndex(c)];
            if (index == r) {
                row = helper.getIndex(c);
            } else {
                if (index > r) {
                    // Every template index in between takes at least one matrix position, so the
                    // scan skips that many: an anchor at 7 mapped to 5 and a request for 6 starts
                    // at 8.
                    for (int i = helper.getIndex(c) + (index - r), size = indexes.length; i < size; i++) {
                        if (indexes[i] == index) {
                            row = i;
                            break;
                        }
                    }
                } else if (index < r) {
                    for (int i = helper.getIndex(c) - (r - index); i >= 0; i--) {
                        if (indexes[i] == index) {
                            row = i;
                            break;
                        }
                    }
                }
            }
            return row;
        }

    }

    /**
     * Orders KeyedCells by key; an order of 1 is ascending, any other value reverses it.
     */
    private static final class KeyedCellComparator implements Comparator {
        private int order = 1;

        public KeyedCellComparator(int order) {
            this.order = order;
        }

        public int compare(Object o1, Object o2) {
            KeyedCell kc1 = (KeyedCell) o1;
            KeyedCell kc2 = (KeyedCell) o2;
            int rtn = ComparatorUtils.compare(kc1.key, kc2.key);
            return (order == 1) ? rtn : 0 - rtn;
        }
    }

    private static final class KeyedCell {
        private Object key;
        private ExpandableCell cell;

        public KeyedCell(ExpandableCell cell, Object key) {
            this.cell = cell;
            this.key = key;
        }
    }


    /**
     * Collects the last cell of each array it is handed into the lists given at construction.
     */
    private static final class LastCellCollector extends CellArrayConsumer {

        private final List baseBoxList;

        private final List beforeRectList;

        private final List afterRectList;

        private final ECResultSheet sheet;

        LastCellCollector( ECResultSheet sheet, List baseBoxList, List beforeRectList, List afterRectList ) {
            this.sheet = sheet;
            this.baseBoxList = baseBoxList;
            this.beforeRectList = beforeRectList;
            this.afterRectList = afterRectList;
        }

        /**
         * Passes only the last cell of each array on, so every array must hold at least one cell.
         */
        public void handle( ExpandableCell[] cells ) {
            this.sheet.collectExpandCells( cells[cells.length - 1], this.baseBoxList, this.beforeRectList, this.afterRectList,
                    true );
        }
    }

    /**
     * Sets the deleted flag of every cell it visits.
     */
    private static final class DeletedFlagVisitor extends ExpandableCellVisitor {

        private final boolean delete;

        private final ECResultSheet sheet;

        DeletedFlagVisitor( ECResultSheet sheet, boolean delete ) {
            this.sheet = sheet;
            this.delete = delete;
        }

        /**
         * Every visited cell receives the same flag fixed at construction.
         */
        public void visitCell( ExpandableCell cell ) {
            this.sheet.setCellDeleted( cell, this.delete );
        }
    }
}
